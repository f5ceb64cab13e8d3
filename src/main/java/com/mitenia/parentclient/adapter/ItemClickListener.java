/*
 * Lets a grid adapter report clicks, with one overload for plain items and one for Section
 * headers.
 */
package com.mitenia.parentclient.adapter;

import com.mitenia.parentclient.entry.Section;

public interface ItemClickListener {
    void itemClicked(Object item);
    void itemClicked(Section section);
}
