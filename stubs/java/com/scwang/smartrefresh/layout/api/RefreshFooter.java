// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): a footer view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
