package com.synelix.sdk.core.im;

/**
 * Constants of the SDK's AMR voice files.
 */
public class CCPAudioRecorder {

    /** Header of an AMR-NB file. */
    public static final byte[] AMR_HEAD = "#!AMR\n".getBytes();

    /**
     * 11-byte mark that ends a chunk-uploaded voice file; a download without it is incomplete.
     */
    public static final byte[] AMR_STOP = "#!AMR-STOP\n".getBytes();
}
