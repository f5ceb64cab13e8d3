/*
 * Callback a host implements so a fragment can report interactions by type string.
 */
package com.mitenia.parentclient.base;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(String type);
}
