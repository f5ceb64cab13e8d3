/*
 * Describes a sub account in public string fields, with no logic of its own.
 */
package com.synelix.sdk.core.setup;

import com.synelix.sdk.core.Response;

/**
 * A sub account as the server describes it.
 */
public class SubAccount extends Response {

    public String accountSid;
    public String appId;
    public String authToken;
    public String dateCreated;
    public String friendlyName;
    public String parentAccountSid;
    public String sipCode;
    public String sipPwd;
    public String status;
    public String type;
    public String uri;

    /**
     * These fields are static, so one value of each is shared by the whole process rather than
     * held per account.
     */
    public static class SubresourceUris {
        public static String calls;
        public static String conferences;
        public static String smsMessages;
    }
}
