/*
 * Queries the YouTube Data API search endpoint for videos that match a query, ten per page, and
 * passes each page's items to a ResponseCallback together with whether it was a follow-up page.
 * The pageToken field carries paging state between calls. setQuery and reset clear it, a
 * successful response stores the next token, and the following search sends that token so the
 * results continue. Requests are queued through RequestManager and also returned, so the caller
 * keeps a handle to them.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.LogUtils;
import com.melvalia.inputmethod.keyboard.function.search.GsonRequest;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.keyboard.function.search.SearchApiKeys;
import com.melvalia.inputmethod.settings.data.BaseRequest;
import com.melvalia.inputmethod.settings.request.RequestManager;

import java.util.List;

public class VideoSearcher {
    private static final int SEARCH_MAX_RESULTS = 10;
    private int maxResults = SEARCH_MAX_RESULTS;
    private String query;
    private String pageToken;

    /**
     * Clears the page token first, so the next search starts from the first page of the new query.
     */
    public void setQuery(String query) {
        reset();
        this.query = query;
    }

    /**
     * Appends the id, unencoded, to the fixed watch-page prefix.
     */
    public static String buildWatchUrl(String videoId) {
        return "https://youtube.com/watch?v=".concat(videoId);
    }

    public BaseRequest search(final ResponseCallback<List<VideoSearchResult.Video>>
                                                         responseCallback) {
        Uri.Builder builder = Uri.parse(SearchApiKeys.apiUrl("https://www.googleapis.com/youtube/v3/search"))
                .buildUpon()
                .appendQueryParameter("key", SearchApiKeys.googleApiKey)
                .appendQueryParameter("part", "snippet")
                .appendQueryParameter("type", "video")
                .appendQueryParameter("maxResults", String.valueOf(maxResults))
                .appendQueryParameter("q", query);
        if (pageToken != null) builder.appendQueryParameter("pageToken", pageToken);
        // Captured before the request runs, so the callbacks report the page type the request was
        // built for even if pageToken changes in the meantime.
        final boolean isLoadMore = pageToken != null;
        GsonRequest<VideoSearchResult> gsonRequest = new GsonRequest<>(builder.build().toString(),
                VideoSearchResult.class, null,
                new Response.Listener<VideoSearchResult>() {
                    @Override
                    public void onResponse(VideoSearchResult videoSearchResult) {
                        LogUtils.d(videoSearchResult);
                        responseCallback.onSuccess(videoSearchResult.items, isLoadMore);
                        // cache the page token only when the response has items
                        if (videoSearchResult.items != null) {
                            pageToken = videoSearchResult.nextPageToken;
                        }
                        // After the last page an empty load-more page follows, which ends the
                        // list's paging until the next query.
                        if (videoSearchResult.nextPageToken == null) responseCallback.onSuccess(null, true);
                    }
                },
                new Response.ErrorListener()

                {
                    @Override
                    public void onErrorResponse(VolleyError
                                           volleyError) {
                        // Errors carry the same load-more flag as successes, so the caller can
                        // tell a failed first page from a failed follow-up page.
                        responseCallback.onError(volleyError, isLoadMore);
                    }
                }

        );
        RequestManager.getInstance().addRequest(gsonRequest);
        return gsonRequest;
    }

    public void reset() {
        pageToken = null;
        query = null;
    }
}
