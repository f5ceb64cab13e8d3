/*
 * Only passes the built okhttp3 Request to BaseRequest, which sends it.
 */
package com.selmero.okhttp.requests;

import okhttp3.Request;

public class GetTestRequest extends BaseRequest {

    public GetTestRequest(Request request) {
        super(request);
    }
}
