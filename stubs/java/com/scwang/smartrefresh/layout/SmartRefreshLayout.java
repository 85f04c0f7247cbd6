// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), not served on Maven
// Central for the support library. Only "load more" is kept: a vertical layout of the content
// and an optional footer (a child that is a RefreshFooter); when the content (a RecyclerView or
// AbsListView) is scrolled to its end, the footer shows and the OnLoadmoreListener is called
// until finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private OnLoadmoreListener loadmoreListener;
    private boolean enableLoadmore = true;
    private boolean loadmoreFinished;
    private boolean loading;
    private View footer;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshFooter) {
                footer = child;
                footer.setVisibility(GONE);
            } else if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            autoLoadmore();
                        }
                    }
                });
            } else if (child instanceof AbsListView) {
                ((AbsListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        if (total > 0 && first + visible >= total) {
                            autoLoadmore();
                        }
                    }
                });
            }
        }
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    /** Starts loading more, as scrolling to the end does, unless disabled, finished or already loading. */
    public boolean autoLoadmore() {
        if (!enableLoadmore || loadmoreFinished || loading || loadmoreListener == null) {
            return false;
        }
        loading = true;
        if (footer != null) {
            footer.setVisibility(VISIBLE);
        }
        loadmoreListener.onLoadmore(this);
        return true;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public SmartRefreshLayout finishLoadmore() {
        return finishLoadmore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadmore(boolean success) {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadmore(boolean enabled) {
        enableLoadmore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        loadmoreFinished = finished;
        return this;
    }

    public boolean isEnableLoadmore() {
        return enableLoadmore;
    }

    public boolean isLoadmoreFinished() {
        return loadmoreFinished;
    }
}
