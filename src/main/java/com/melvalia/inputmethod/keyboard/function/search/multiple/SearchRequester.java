/*
 * Builds and queues paged search requests through Volley, and keeps the query, the start index and
 * a generation counter between calls. setQuery starts a new search at index 1. Each request reads
 * the current index, and a successful non-empty reply advances it by pageSize. Replies carry the
 * generation they were issued under, so a success that arrives after a reset is dropped.
 */
package com.melvalia.inputmethod.keyboard.function.search.multiple;

import com.android.volley.VolleyError;
import com.android.volley.Response;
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

public class SearchRequester {

    private String query;

    /**
     * A 1-based start index for the next page rather than a page number: with pageSize 10 it runs
     * 1, then 11, then 21.
     */
    private int page = 1;
    private int pageSize = 10;

    // Bumped whenever the query restarts, so replies to earlier queries can be told apart.
    private int generation = 0;

    public void setQuery(String query) {
        // Resetting first bumps the generation before the new query is stored.
        reset();

        this.query = query;
    }

    public void reset() {
        page = 1;
        generation++;

        query = null;
    }

    public BaseRequest request(final ResponseCallback<List<SearchResponse.SearchItem>> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key", SearchApiKeys.googleApiKey);
        params.put("cx", "YOUR_SEARCH_ENGINE_ID");
        params.put("q", query);
        params.put("count", pageSize + "");
        params.put("start", page + "");

        String url = UrlBuilder.build(SearchApiKeys.apiUrl("https://www.googleapis.com/customsearch/v1"), params);
        // Any start other than 1 marks the request as a later page, which the callback uses to
        // choose between footer handling and error handling.
        final boolean isLoadMore = page != 1;
        final int requestGeneration = generation;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Drop the reply if reset ran after this request was issued.
                        if (requestGeneration != generation) {
                            return;
                        }
                        SearchResponse searchResponse = ResponseParser.parseMultipleSearchResult(response);

                        List<SearchResponse.SearchItem> items = searchResponse.items;
                        callback.onSuccess(items, isLoadMore);

                        // Move the start index forward to the next page.
                        if (items != null && items.size() > 0) {
                            page += pageSize;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors carry the same later-page flag; the index is not advanced, so the next
                // request asks for the same page.
                callback.onError(error, isLoadMore);
            }
        });
        RequestManager.getInstance().addRequest(jsonRequest);
        return null;
    }

}
