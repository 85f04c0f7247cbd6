/*
 * Builds paged search requests from the current query and start index, sends them through the
 * shared request queue and reports parsed app items to a callback. setQuery is expected before
 * request, since it resets paging and stores the query. Each successful non-empty response
 * advances the start index for the next call, and every callback is told whether it answers a
 * later page.
 */
package com.melvalia.inputmethod.keyboard.function.search.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvalia.inputmethod.net.UrlBuilder;
import com.melvalia.inputmethod.keyboard.function.search.ResponseCallback;
import com.melvalia.inputmethod.keyboard.function.search.SearchApiKeys;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.data.BaseRequest;
import com.melvalia.inputmethod.settings.data.ResponseParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppSearchLoader {

    //////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////       Fields        //////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    private int page = 1;
    /**
     * Results per request, and also the step by which the start index advances.
     */
    private int pageSize = 10;

    private String query;

    //////////////////////////////////////////////////////////////////////////////
    //////////////////////////      Instance Methods       ///////////////////////
    //////////////////////////////////////////////////////////////////////////////

    public void setQuery(String query) {
        reset();
        this.query = query;
    }

    public void reset() {
        page = 1;
        query = null;
    }

    public BaseRequest request(final ResponseCallback<List<AppSearchResult.AppItem>> callback) {
        // A start other than 1 marks a load-more request; query and page are captured so the
        // response can tell whether setQuery or reset ran in the meantime.
        final boolean fromLoadMore = (page != 1);
        final String requestQuery = query;
        final int requestPage = page;
        JsonObjectRequest request = new JsonObjectRequest(buildUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<AppSearchResult.AppItem> items = ResponseParser.parseAppSearchResult(response).items;
                        callback.onSuccess(items, fromLoadMore);

                        // Advance only after a non-empty page and only if the query object and
                        // page are unchanged since sending, so a stale response cannot move a
                        // newer search forward; with pageSize 10 the start goes 1, 11, 21.
                        if (items != null && items.size() > 0 && query == requestQuery && page == requestPage) {
                            page += pageSize;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error, fromLoadMore);
                    }
                });

        RequestManager.getInstance().addRequest(request);
        return null;
    }

    private String buildUrl() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key", SearchApiKeys.googleApiKey);
        params.put("cx", "YOUR_SEARCH_ENGINE_ID");
        params.put("q", query);
        params.put("count", pageSize+"");
        // start is the 1-based index of the first result, not a page number.
        params.put("start", page+"");
        return UrlBuilder.build(SearchApiKeys.apiUrl("https://www.googleapis.com/customsearch/v1"), params);
    }

}
