package com.synelix.sdk.im;

import android.os.Parcelable;

/**
 * Content of an ECMessage (text, file, voice); each kind writes itself to a Parcel.
 */
public abstract class ECMessageBody implements Parcelable {

    public ECMessageBody() {
    }
}
