/*
 * Base class for search result panels that share one RecyclerView and container; a subclass
 * supplies loadResults and may keep its pending request in `request` so cancel() can abort it.
 * search() works out whether the reload must be forced, signals loading through the listener and
 * then hands off to loadResults. The listener is never null, because it falls back to NO_OP.
 * onInit runs at the end of construction, and release() forgets the last query.
 */
package com.melvalia.inputmethod.keyboard.function.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.melvalia.inputmethod.settings.data.BaseRequest;

public abstract class BaseSearchPanel<T> {

    protected final Context context;
    /**
     * Read once from the Configuration at construction; onOrientationChanged here does not update
     * it.
     */
    protected final int orientation;
    protected FrameLayout container;
    protected RecyclerView recyclerView;
    /**
     * Null when nothing is pending; cancel() cancels it and then clears it.
     */
    protected BaseRequest request;

    @NonNull
    protected SearchCallback listener = SearchCallback.NO_OP;
    private String query;

    protected BaseSearchPanel(@NonNull Context context,
                              @NonNull RecyclerView recyclerView,
                              @NonNull FrameLayout container) {
        this.context = context;
        this.container = container;
        this.recyclerView = recyclerView;
        orientation = context.getResources().getConfiguration().orientation;
        // Runs inside this constructor, so an override executes before the subclass's own field
        // initializers and constructor body.
        onInit();
    }

    /**
     * A null listener resets to NO_OP, so the show, hide and error methods can call it without
     * checks.
     */
    public void setListener(SearchCallback listener) {
        if (null != listener) {
            this.listener = listener;
        }else {
            this.listener = SearchCallback.NO_OP;
        }
    }

    public final void search(String query, boolean force) {
        // Forced when the caller asks or the query differs from the last one; e.g. last "cat", new
        // "cats" gives true, while "cat" again with force false gives false. After construction or
        // release the stored query is null, so any non-null query is forced.
        boolean forceRefresh = (force || (!TextUtils.equals(this.query, query)));
        this.query = query;
        showLoading();
        loadResults(query, forceRefresh);
    }

    public void cancel() {
        // Safe to call twice, because the request is dropped after the first cancel.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    protected void showLoading() {
        listener.onLoadingShow();
    }

    protected void hideLoading() {
        listener.onLoadingHide();
    }

    protected void showError() {
        listener.onError();
    }

    protected void onInit(){

    }

    public void onOrientationChanged(int orientation){

    }

    /**
     * Called right after showLoading; force carries the forceRefresh value computed by search.
     */
    protected abstract void loadResults(String query, boolean force);

    /**
     * Clearing the query means the next search counts as a new query and is forced.
     */
    public void release() {
        onRelease();
        query = null;
    }

    public void onRelease() {

    }
}
