/*
 * Base fragment that lets subclasses supply their root view from onInitView, since onCreateView is
 * final here. onCreateView stores the inflater and container, calls onInitView, and returns the
 * root set there through inflateLayout or setRootView. If no root was set, it returns the base
 * Fragment result. The stored inflater, container and root are dropped in onDestroyView.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    protected LayoutInflater inflater;
    private ViewGroup container;
    private View rootView;
    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onInitView(savedInstanceState);

        // A subclass that sets no root in onInitView gets whatever the base Fragment
        // implementation returns.
        return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
    }


    /**
     * called by onCreateView(); 当我们需要在inflate layout之前，去完成一些前置处理的时候，即可使用这个方法
     */
    protected void onInitView(Bundle savedInstanceState) {
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the root cleared, findViewById returns null between onDestroyView and the next
        // onCreateView.
        rootView = null;
        container = null;
        inflater = null;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void inflateLayout(int layoutRes){
        // Outside onCreateView there may be no stored inflater, so one is made from the
        // application context. If no activity is attached and onCreate has not run, the method
        // returns without inflating. The container is whatever was last stored, possibly null, and
        // the layout's root must be a ViewGroup.
        if(inflater == null) {
            if(appContext == null) {
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                appContext = activity.getApplicationContext();
            }
            inflater = LayoutInflater.from(appContext);
        }
        ViewGroup root = (ViewGroup)inflater.inflate(layoutRes, container, false);
        setRootView(root);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    @Nullable
    public View findViewById(int id){
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * Clears the support library's child fragment manager through reflection.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looks the field up by name. If it does not exist or cannot be set, the exception is
            // rethrown as a RuntimeException during detach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
