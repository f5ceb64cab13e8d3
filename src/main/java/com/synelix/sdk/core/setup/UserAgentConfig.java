/*
 * Reads the login account from a string map once, in the constructor, into final fields that only
 * getters expose. A missing key leaves its field null without an error; only a null map is
 * refused.
 */
package com.synelix.sdk.core.setup;

import java.util.Map;

/**
 * Account of the logged-in user, read from the login parameter map (ECInitialize): the VoIP
 * account (sid, password), the sub account (subaccountid, subpassword), an optional private
 * cloud id and its validate code.
 */
public class UserAgentConfig {

    /**
     * These constants are the map keys that the constructor reads.
     */
    public static final String KEY_SID = "sid";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_SUBACCOUNTID = "subaccountid";
    public static final String KEY_SUBPASSWORD = "subpassword";
    public static final String KEY_PRIVATE_CLOUD = "privateCloud";
    public static final String KEY_VALIDATE = "validate";

    private final String sid;
    private final String password;
    private final String subaccountid;
    private final String subpassword;
    private final String privateCloud;
    private final String validate;

    public UserAgentConfig(Map<String, String> params) {
        // A null map throws IllegalArgumentException; an empty map gives an object whose getters
        // all return null.
        if (params == null) {
            throw new IllegalArgumentException("ECInitialize has no initialize params");
        }
        sid = params.get(KEY_SID);
        password = params.get(KEY_PASSWORD);
        subaccountid = params.get(KEY_SUBACCOUNTID);
        subpassword = params.get(KEY_SUBPASSWORD);
        privateCloud = params.get(KEY_PRIVATE_CLOUD);
        validate = params.get(KEY_VALIDATE);
    }

    public String getSid() {
        return sid;
    }

    public String getPassword() {
        return password;
    }

    public String getSubaccountid() {
        return subaccountid;
    }

    public String getSubpassword() {
        return subpassword;
    }

    public String getPrivateCloud() {
        return privateCloud;
    }

    public String getValidate() {
        return validate;
    }
}
