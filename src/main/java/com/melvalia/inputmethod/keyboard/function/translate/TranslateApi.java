/*
 * Calls the public cloud translation v2 REST service, either to translate one string into a target
 * language or to list the supported languages. Each method builds a query URL with the API key and
 * its parameters, then hands a GsonRequest to the shared RequestManager. A reply with no data or
 * an empty list becomes VolleyError("fail"), so callers handle one error path for transport errors
 * and empty answers.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvalia.inputmethod.keyboard.function.search.GsonRequest;
import com.melvalia.inputmethod.keyboard.function.search.SearchApiKeys;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.settings.data.Callback2;

import java.util.List;

public class TranslateApi {
    private static final String TAG = "d";

    /**
     * The context is not kept; the constructor does nothing.
     */
    public TranslateApi(Context context) {
    }

    public void translateText(String text, String targetLanguage, final Callback2<String> callback) {
        // appendQueryParameter percent-encodes the source text, so spaces and punctuation fit into
        // the query.
        Uri uri = Uri.parse(SearchApiKeys.apiUrl("https://translation.googleapis.com/language/translate/v2")).buildUpon()
                .appendQueryParameter("key", SearchApiKeys.googleApiKey)
                .appendQueryParameter("q", text)
                .appendQueryParameter("target", targetLanguage)
                .build();
        GsonRequest<Translation> request = new GsonRequest<>(uri.toString(),
                Translation.class,
                null,
                new Response.Listener<Translation>() {
                    @Override
                    public void onResponse(Translation response) {
                        // A reply without data, or with no translations, is reported as an error
                        // instead of success.
                        if (response.data == null || response.data.translations.size() <= 0) {
                            callback.onError(new VolleyError("fail"));
                            return;
                        }
                        // Only the first translation's text is passed on; detectedSourceLanguage
                        // is not used.
                        callback.onSuccess(response.data.translations.get(0).translatedText);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures are passed on unchanged.
                callback.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(request);
    }

    public void loadLanguages(final Callback2<List<SupportLanguage.Language>> listener) {
        Uri uri = Uri.parse(SearchApiKeys.apiUrl("https://translation.googleapis.com/language/translate/v2/languages")).buildUpon()
                .appendQueryParameter("key", SearchApiKeys.googleApiKey)
                .appendQueryParameter("target", "en")
                .appendQueryParameter("model", "base")
                .build();
        GsonRequest<SupportLanguage> request = new GsonRequest<>(uri.toString(),
                SupportLanguage.class,
                null,
                new Response.Listener<SupportLanguage>() {
                    @Override
                    public void onResponse(SupportLanguage response) {
                        if (response.data == null || response.data.languages.size() <= 0) {
                            listener.onError(new VolleyError("fail"));
                            return;
                        }
                        // The list is passed on in the service's order; TranslatePanel relies on
                        // that order for positions.
                        listener.onSuccess(response.data.languages);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        });
        RequestManager.getInstance().addRequest(request);
    }
}
