package com.synelix.sdk.net;

import com.synelix.sdk.exception.CCPException;

/**
 * Result of an asynchronous REST request, delivered on the main thread.
 */
public interface InnerRequestListener {

    void onComplete(String response);

    void onECRequestException(CCPException e);
}
