/*
 * Declares one permission name as a string constant, nested so that code refers to it as
 * Manifest.permission.MIPUSH_RECEIVE.
 */
package com.mitenia.parentclient;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.mitenia.parentclient.permission.MIPUSH_RECEIVE";
    }
}
