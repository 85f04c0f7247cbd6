/*
 * Decodes the response bytes with the charset named in the response headers, logs the URL and
 * body, and parses the JSON with a per-request Gson instance. A parse failure becomes a Volley
 * error for the error listener. A successful result is passed to the listener when Volley delivers
 * it.
 */
package com.melvalia.inputmethod.keyboard.function.search;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.blankj.utilcode.util.LogUtils;
import com.melvalia.inputmethod.settings.data.BaseRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * GET request whose response body Gson parses into responseType. It can also be cancelled as a
 * BaseRequest.
 */
public class GsonRequest<T> extends com.android.volley.Request<T> implements BaseRequest {
    private static final String TAG = "c";
    private final Gson gson = new Gson();
    private final Type responseType;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;

    public GsonRequest(String url, Type responseType, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.responseType = responseType;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Supplied headers replace Volley's defaults entirely; only a null map falls back to them.
        return this.headers != null ? this.headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return super.getBody();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            LogUtils.d(TAG, getUrl() + "\n" + json);
            // The cache entry built from the response headers lets Volley's cache follow the
            // server's freshness rules.
            return Response.success(gson.fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

}
