package com.synelix.sdk.core;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.core.setup.UserAgentConfig;

/**
 * SDK-wide state: the REST server address, the logged-in account (UserAgentConfig) and the line
 * state reported by the engine.
 */
public class Constants {

    /** REST server of the SDK; its host name is resolved by the hosts file in tests. */
    public static final String REST_SERVER = "http://rest.ecsdk.example:8881/rest";

    private static UserAgentConfig sUserAgentConfig;
    private static volatile ECDevice.ECDeviceState sDeviceLineState = ECDevice.ECDeviceState.OFFLINE;

    public static void setUserAgentConfig(UserAgentConfig config) {
        sUserAgentConfig = config;
    }

    public static UserAgentConfig getUserAgentConfig() {
        return sUserAgentConfig;
    }

    /**
     * state 0 is the engine's "connected"; any other value is a disconnect reason.
     */
    public static void setDeviceLineState(int state) {
        sDeviceLineState = state == 0 ? ECDevice.ECDeviceState.ONLINE : ECDevice.ECDeviceState.OFFLINE;
    }

    public static ECDevice.ECDeviceState getDeviceLineState() {
        return sDeviceLineState;
    }

    /**
     * REST_SERVER/{resource}, e.g. .../Switchs.
     */
    public static StringBuilder buildMatrixUrl(String resource) {
        return new StringBuilder(REST_SERVER).append('/').append(trimSlash(resource));
    }

    /**
     * REST_SERVER/SubAccounts/{sub account id}/{path}; needs a logged-in account.
     */
    public static StringBuilder buildSubAccountAuthUrl(String path) {
        UserAgentConfig config = sUserAgentConfig;
        if (config == null) {
            throw new IllegalArgumentException("You must call ECDevice.login() befare");
        }
        return new StringBuilder(REST_SERVER).append("/SubAccounts/")
                .append(config.getSubaccountid()).append('/').append(trimSlash(path));
    }

    private static String trimSlash(String s) {
        return s.startsWith("/") ? s.substring(1) : s;
    }
}
