/*
 * Abstract list-row holder: the constructor stores the context and parent, builds an inflater,
 * then keeps createView()'s result as rootView for bind() to fill.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基类：ViewHolder接口
 * 动态创建View
 * 绑定数据
 */
public abstract class BaseItemHolder<T> {
    public Context context;
    public ViewGroup parent;
    public View    rootView;

    protected LayoutInflater inflater;

    protected abstract View createView();

    public BaseItemHolder(Context c, ViewGroup p) {
        context = c;
        parent = p;
        inflater = LayoutInflater.from(context);
        // createView() runs before any subclass field initializer, so a subclass field set in
        // createView() must have no initializer of its own, or the initializer overwrites it
        // afterwards.
        rootView = createView();
    }

    /** 配置相关的参数 */
    public abstract void bind(T... params);

    /** 获取rootView */
    public View getRootView() {
        return rootView;
    }
}
