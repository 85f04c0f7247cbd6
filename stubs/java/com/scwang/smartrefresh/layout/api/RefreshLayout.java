// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), not served on Maven
// Central for the support library: the members the app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishLoadmore();

    RefreshLayout finishLoadmore(boolean success);

    RefreshLayout setEnableLoadmore(boolean enabled);

    RefreshLayout setLoadmoreFinished(boolean finished);
}
