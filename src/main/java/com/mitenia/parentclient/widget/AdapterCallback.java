/*
 * Callback an adapter invokes with an item index and a motion code.
 */
package com.mitenia.parentclient.widget;

public interface AdapterCallback {

    void callBack(int index, int motion);
}
