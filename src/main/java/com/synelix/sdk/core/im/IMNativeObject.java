package com.synelix.sdk.core.im;

import java.util.UUID;

/**
 * IM helpers of the engine: ids for locally created messages.
 */
public class IMNativeObject {

    private static volatile boolean sInitialized;

    public static void initIMNative() {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /**
     * A new id, unique to this device, for a message created here.
     */
    public static String getUniqueID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
