/*
 * Only passes the built okhttp3 Request to BaseRequest, which sends it.
 */
package com.selmero.okhttp.requests;

import okhttp3.Request;

public class DeleteRequest extends BaseRequest {

    public DeleteRequest(Request request) {
        super(request);
    }
}
