/*
 * Builds CloopenReason values, each a pair of ints, and puts one into a new Bundle under
 * ECGlobalConstants.CLOOPEN_REASON.
 */
package com.synelix.sdk.core;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Wraps a call failure code (and the ECDevice.Reason value it maps to) for the Bundle of a call
 * event, under ECGlobalConstants.CLOOPEN_REASON.
 */
public class ECCloopenReasonParser {

    /**
     * Serializable so that Bundle.putSerializable can carry it.
     */
    public static class CloopenReason implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int reasonCode;
        private final int reasonValue;

        public CloopenReason(int reasonCode, int reasonValue) {
            this.reasonCode = reasonCode;
            this.reasonValue = reasonValue;
        }

        public int getReasonCode() {
            return reasonCode;
        }

        public int getReasonValue() {
            return reasonValue;
        }

        /**
         * A reason code of 0 means no error; any other code counts as one.
         */
        public boolean isError() {
            return reasonCode != 0;
        }
    }

    /**
     * The one-argument form sets the reason value to 0.
     */
    public static CloopenReason getCloopenReason(int reasonCode) {
        return new CloopenReason(reasonCode, 0);
    }

    public static CloopenReason getCloopenReason(int reasonCode, int reasonValue) {
        return new CloopenReason(reasonCode, reasonValue);
    }

    /**
     * Each call makes a new Bundle that holds only this one entry.
     */
    public static Bundle getCloopenReasonBundle(CloopenReason reason) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ECGlobalConstants.CLOOPEN_REASON, reason);
        return bundle;
    }
}
