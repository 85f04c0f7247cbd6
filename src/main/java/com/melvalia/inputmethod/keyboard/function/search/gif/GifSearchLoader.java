/*
 * Builds paged Giphy search requests for the current query and tracks the page number. Each
 * request asks for pageSize results at offset (page - 1) * pageSize and is queued on the shared
 * RequestManager. The page counter moves forward only after a response with at least one result,
 * so an empty or failed page is asked for again at the same offset. setQuery resets paging and is
 * meant to run before the first search of a new query.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvalia.inputmethod.keyboard.function.search.GsonRequest;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.keyboard.function.search.SearchApiKeys;
import com.melvalia.inputmethod.settings.data.BaseRequest;
import com.melvalia.inputmethod.settings.request.RequestManager;

public class GifSearchLoader {
    private String query;
    private int pageSize = 10;
    private int page = 1;

    public void setQuery(String query) {
        reset();
        this.query = query;
    }

    public BaseRequest search(final ResponseCallback<GifSearchResult> callback) {
        // For example, page 3 with pageSize 10 gives offset 20.
        int offset = (page - 1) * pageSize;
        Uri uri = Uri.parse(SearchApiKeys.apiUrl("https://api.giphy.com/v1/gifs/search"));
        uri = uri.buildUpon().appendQueryParameter("api_key", "YOUR_GIPHY_API_KEY")
                .appendQueryParameter("limit", String.valueOf(pageSize))
                .appendQueryParameter("offset", String.valueOf(offset))
                .appendQueryParameter("lang", "en")
                .appendQueryParameter("q", query).build();

        // Captured when the request is built, so the callbacks report whether this was a follow-up
        // page whatever page holds later.
        final boolean append = (page != 1);
        GsonRequest<GifSearchResult> request = new GsonRequest<>(
                uri.toString(),
                GifSearchResult.class,
                null,
                new Response.Listener<GifSearchResult>() {
                    @Override
                    public void onResponse(GifSearchResult gifSearchResult) {
                        // The callback runs first, and page advances afterwards, only for a
                        // non-empty data list.
                        callback.onSuccess(gifSearchResult, append);
                        if (gifSearchResult.data != null && gifSearchResult.data.size() > 0) {
                            page++;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(volleyError, append);
                    }

                });
        RequestManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Returns paging to the first page and clears the query.
     */
    public void reset() {
        page = 1;
        query = null;
    }
}
