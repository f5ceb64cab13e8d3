package com.synelix.sdk.core.im;

/**
 * One item of the recording queue: a block of recorded bytes, or the end of the recording.
 */
public class RecordProduct {

    public enum RecordProductType {
        ProductData,
        ProductEnd
    }

    public RecordProductType productType;
    public byte[] data;

    public RecordProduct(RecordProductType productType, byte[] data) {
        this.productType = productType;
        this.data = data;
    }
}
