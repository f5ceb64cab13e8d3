/*
 * Lets callers obtain the Activity that implements this interface.
 */
package com.mitenia.parentclient.base;

import android.app.Activity;

public interface ActivityHandlerInterface {
    Activity getCurrentActivity();
}
