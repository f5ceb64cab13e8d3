package com.selmero.okhttp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class string {
        /**
         * The application name
         */
        public static final int app_name = 2131689526;
    }
}
