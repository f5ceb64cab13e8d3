/*
 * Declares three callbacks that each take a DemandMedia: one starts playing it, two close.
 */
package com.mitenia.parentclient.widget;

import com.mitenia.parentclient.entry.DemandMedia;

public interface OnDemandMediaControl {
    void startPlayMedia(DemandMedia media);
    void closeFormatMedia(DemandMedia media);
    void closeOtherFormatMedia(DemandMedia media);
}
