/*
 * Success and error callbacks for a typed result, each carrying a caller-set fromLoadMore flag.
 */
package com.melvalia.inputmethod.keyboard.function.search;

import com.android.volley.VolleyError;

public abstract class ResponseCallback<T> {
    public abstract void onSuccess(T result, boolean fromLoadMore);
    public abstract void onError(VolleyError error, boolean fromLoadMore);
}
