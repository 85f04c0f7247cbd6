/*
 * Adapter base that guards binding: if the library's bind throws, the exception is printed and
 * ordinary data rows are passed to convertFallback with a header-adjusted position. convert throws
 * unless it is overridden, so a subclass that implements only convertFallback binds every data row
 * through that path. bindToRecyclerView and detachRecyclerView only set or clear the library's
 * recycler view reference through reflection.
 */
package com.melvalia.inputmethod.keyboard.function.search;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public abstract class MyBaseQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K>{

    public MyBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public MyBaseQuickAdapter(List<T> data) {
        super(data);
    }

    @Override
    public void bindToRecyclerView(RecyclerView recyclerView) {
        // Does not call super; the only effect is recording the recycler view through
        // attachRecyclerView.
        attachRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        try {
            super.onBindViewHolder(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
            int itemViewType = holder.getItemViewType();
            // Empty, header, footer and loading rows have no data item, so they get no fallback.
            if (!(itemViewType == BaseQuickAdapter.EMPTY_VIEW || itemViewType == BaseQuickAdapter.HEADER_VIEW || itemViewType == BaseQuickAdapter.FOOTER_VIEW || itemViewType == BaseQuickAdapter.LOADING_VIEW)){
                // Turns the adapter position into a data index, e.g. with one header, position 3
                // becomes item 2.
                position = position - getHeaderLayoutCount();
                convertFallback(holder, getItem(position), position);
            }
        }
    }

    @Override
    protected void convert(K helper, T item) {
        // The exception thrown here is caught by onBindViewHolder, which sends data rows to
        // convertFallback.
        throw new RuntimeException("subclass not overwrite");
    }

    protected void convertFallback(K helper, T item, int position){

    }

    public void detachRecyclerView() {
        // Null clears the adapter's reference to its RecyclerView.
        attachRecyclerView(null);
    }

    // The library keeps setRecyclerView private, so it is reached through reflection.
    private void attachRecyclerView(RecyclerView recyclerView) {
        try {
            // Any reflection failure is only printed, so the adapter keeps its previous reference.
            Method setRecyclerView = BaseQuickAdapter.class.getDeclaredMethod("setRecyclerView", RecyclerView.class);
            setRecyclerView.setAccessible(true);
            setRecyclerView.invoke(this, recyclerView);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
