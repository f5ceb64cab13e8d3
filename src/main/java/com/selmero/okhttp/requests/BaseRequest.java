package com.selmero.okhttp.requests;

import com.selmero.okhttp.OkHttpUtils;
import com.selmero.okhttp.callbacks.OkHttpCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the built okhttp3 Request asynchronously on the shared client of OkHttpUtils.getInstance().
 * Both callbacks run on OkHttp's worker thread, so the callback may read the body there.
 */
abstract class BaseRequest implements IRequest {

    protected final Request mRequest;

    BaseRequest(Request request) {
        this.mRequest = request;
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    public void request(final Class<?> clazz, final OkHttpCallback callback) {
        if (mRequest == null) {
            // A builder with nothing to send (e.g. no file path) gives no request and no call.
            if (callback != null) {
                callback.onError(null, new Exception("request is null"));
            }
            return;
        }
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(mRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    callback.onResponse(clazz, response, call);
                } else if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
}
