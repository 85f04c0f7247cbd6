/*
 * Fetches a JSON object through Volley for one URL, reporting to a Callback2. When caching is on,
 * a copy from RequestManager.fetchCachedJson is handed to onCacheLoaded before the network request
 * is queued. A network response then reaches onSuccess only if it differs from that copy, and an
 * error reaches onError only when there was no copy. A data change cancels the request in flight.
 */
package com.melvalia.inputmethod.settings.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvalia.inputmethod.settings.request.RequestManager;

import org.json.JSONObject;

public class CachedJsonRequest implements Response.ErrorListener,
        Response.Listener<JSONObject>, DataChangeListener {

    private final String url;
    private final boolean useCache;

    private Callback2<JSONObject> callback = Callback2.EMPTY;
    private JsonObjectRequest request;
    private JSONObject cachedResponse;

    public CachedJsonRequest(String url, boolean useCache) {
        super();
        this.url = url;
        this.useCache = useCache;
    }

    public CachedJsonRequest(String url) {
        this(url, true);
    }

    public void fetch(Callback2<JSONObject> callback) {
        if (callback == null) {
            callback = Callback2.EMPTY;
        }
        this.callback = callback;

        request = new JsonObjectRequest(url, null, this, this);

        if (useCache) {
            cachedResponse = RequestManager.fetchCachedJson(request);
            if (cachedResponse != null) {
                callback.onCacheLoaded(cachedResponse);
            }
        }

        RequestManager.getInstance().addRequest(request);
    }

    @Override
    public void onResponse(JSONObject response) {
        // With a cached copy, a null response or one whose JSON text equals the cached text is
        // dropped, so onSuccess fires only for new content; without a copy every response, even
        // null, is passed on.
        if (cachedResponse != null && (response == null || cachedResponse.toString().equals(response.toString()))) {
            return;
        }
        callback.onSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Once cached data was delivered, a network error is not reported, and the caller keeps
        // the cached result.
        if (cachedResponse != null) {
            return;
        }
        callback.onError(error);
    }

    @Override
    public void onDataChanged() {
        if (request != null) {
            request.cancel();
        }
    }

}
