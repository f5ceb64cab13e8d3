package com.synelix.sdk.core.im;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands recorded blocks from the recorder to the uploader; consume waits for the next block.
 */
public class RecordBlockingQueue {

    private static final RecordBlockingQueue sInstance = new RecordBlockingQueue();

    private final LinkedBlockingQueue<RecordProduct> mQueue = new LinkedBlockingQueue<RecordProduct>();

    public static RecordBlockingQueue getInstance() {
        return sInstance;
    }

    public void produce(RecordProduct product) {
        mQueue.offer(product);
    }

    /**
     * The next product; an interrupted wait gives the end product so the consumer stops.
     */
    public RecordProduct consume() {
        try {
            return mQueue.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new RecordProduct(RecordProduct.RecordProductType.ProductEnd, null);
        }
    }

    public void clear() {
        mQueue.clear();
    }
}
