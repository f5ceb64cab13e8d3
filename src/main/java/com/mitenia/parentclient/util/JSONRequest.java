/*
 * A Volley request that decodes the response body as UTF-8 JSON and passes it to one listener. GET
 * is the default method.
 */
package com.mitenia.parentclient.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    public JSONRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public JSONRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /**
     * Always decodes as UTF-8, whatever charset the headers give. If decoding or parsing throws,
     * the trace is printed and a success carrying null is still returned, so the listener can
     * receive null. Cache headers come from HttpHeaderParser.
     */
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject json = null;
        try {
            String cr = new String(response.data,"UTF-8");

            json = new JSONObject(cr);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * Volley calls this on delivery; it passes the parsed object to the constructor's listener.
     */
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
