/*
 * Callback base for network results: subclasses must implement onSuccess and onError,
 * onCacheLoaded is optional and empty by default, and EMPTY is a shared instance that ignores
 * every call.
 */
package com.melvalia.inputmethod.settings.data;

import com.android.volley.VolleyError;

public abstract class Callback2<T> {

    public static final Callback2 EMPTY = new Callback2() {
        @Override
        public void onSuccess(Object response) {
            // Nothing
        }

        @Override
        public void onError(VolleyError error) {
            // Nothing
        }
    };

    public abstract void onSuccess(T response);

    public abstract void onError(VolleyError error);

    public void onCacheLoaded(T response) { }

}
