/*
 * Only passes the built okhttp3 Request to BaseRequest, which sends it.
 */
package com.selmero.okhttp.requests;

import okhttp3.Request;

public class GetRequest extends BaseRequest {

    public GetRequest(Request request) {
        super(request);
    }
}
