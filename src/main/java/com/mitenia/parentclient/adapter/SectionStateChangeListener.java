/*
 * Callback for a Section that opens or closes; isOpen gives its new state.
 */
package com.mitenia.parentclient.adapter;

import com.mitenia.parentclient.entry.Section;

public interface SectionStateChangeListener {
    void onSectionStateChanged(Section section, boolean isOpen);
}
