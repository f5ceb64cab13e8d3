/*
 * Contract for a page that can narrow what it shows by a tag.
 */
package com.mitenia.parentclient.fragments;

public interface DemandFilterable {
    void filter(String tag);
}
