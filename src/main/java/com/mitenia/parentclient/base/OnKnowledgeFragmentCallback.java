/*
 * Contract a host implements for a knowledge fragment, exposing navigation calls, the selected
 * module and unit lists, lesson and learn type strings, and a module check.
 */
package com.mitenia.parentclient.base;

import com.mitenia.parentclient.entry.TaskListUnitCourseModel;

import java.util.List;

public interface OnKnowledgeFragmentCallback {
    void reback();
    void changeActivityFragment(Object obj, int function);
    List<TaskListUnitCourseModel> getSelectModelList();
    List<TaskListUnitCourseModel> getSelectUnitList();
    String getLessonType();
    String getLearnType();
    boolean hasModule();
}
