/*
 * Defers a fragment's content setup until the fragment is first visible, then forwards lifecycle
 * callbacks to lazy hooks. onInitView loads at once when the fragment is visible at creation or
 * when an argument turns lazy loading off. Otherwise it installs an empty FrameLayout as the root
 * and keeps the saved Bundle, and a later setUserVisibleHint(true) runs onLazyLoad with that
 * Bundle. While lazy, inflateLayout and setRootView put the real content inside that attached
 * placeholder. The final lifecycle overrides reach onLazyStart/Stop/Resume/Pause/Destroy only
 * after a load, and onDestroyView clears dataLoaded so a recreated view loads again.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends BaseFragment {

    /**
     * True once onLazyLoad has run for the current view; it gates every lazy hook and is cleared
     * in onDestroyView.
     */
    private boolean dataLoaded = false;

    private volatile boolean viewDestroyed = false;

    private boolean lazyLoad = true;

    /**
     * Records whether onLazyStart was the last visibility hook sent, so onStart, onStop and
     * setUserVisibleHint never send start or stop twice in a row.
     */
    private boolean visibleToUser = false;

    /**
     * Kept so a deferred onLazyLoad gets the same saved state it would have had at creation.
     */
    private Bundle savedBundle;

    private FrameLayout placeholder;

    @Override
    @Deprecated
    protected final void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);


        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments can switch lazy loading off; the default is true.
            lazyLoad = arguments.getBoolean("intent_boolean_lazyLoad", lazyLoad);
        }
        if (lazyLoad) {
            if (getUserVisibleHint() && !dataLoaded) {
                dataLoaded = true;
                this.savedBundle = savedInstanceState;
                onLazyLoad(savedInstanceState);
            } else {
                this.savedBundle = savedInstanceState;
                //先创建滑空的容器
                placeholder = new FrameLayout(getAppContext());
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                placeholder.setLayoutParams(lp);
                // Calls BaseFragment's version directly, skipping the placeholder redirect in this
                // class's setRootView.
                super.setRootView(placeholder);

            }
        } else {
            dataLoaded = true;
            onLazyLoad(savedInstanceState);
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Subclasses must call super so viewDestroyed is cleared for the new view.
     */
    protected void onLazyLoad(Bundle savedInstanceState) {
        viewDestroyed = false;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads on the first visible hint after a root exists, then calls onLazyResume, which
        // onResume skips while dataLoaded is false.
        if (isVisibleToUser && !dataLoaded && getRootView() != null) {
            dataLoaded = true;
            onLazyLoad(savedBundle);
            onLazyResume();
        }
        if (dataLoaded && getRootView() != null) {
            if (isVisibleToUser) {
                visibleToUser = true;
                onLazyStart();
            } else {
                visibleToUser = false;
                onLazyStop();
            }
        }
    }

    @Override
    @Deprecated
    public final void onStart() {
        super.onStart();
        if (dataLoaded && !visibleToUser && getUserVisibleHint()) {
            visibleToUser = true;
            onLazyStart();
        }
    }

    @Override
    @Deprecated
    public final void onStop() {
        super.onStop();
        if (dataLoaded && visibleToUser && getUserVisibleHint()) {
            visibleToUser = false;
            onLazyStop();
        }
    }

    @Override
    public void inflateLayout(int layout) {
        // Once the root is attached to a parent, new content replaces the placeholder's children
        // instead of swapping the root view.
        if (lazyLoad && getRootView() != null && getRootView().getParent() != null){
            if (placeholder != null){
                placeholder.removeAllViews();
                View innerView = inflater.inflate(layout, placeholder, false);
                placeholder.addView(innerView);
            }
        }else {
            super.inflateLayout(layout);
        }
    }

    @Override
    public void setRootView(View rootView) {
        if (lazyLoad && getRootView() != null && getRootView().getParent() != null){
            if (placeholder != null){
                placeholder.removeAllViews();
                placeholder.addView(rootView);
            }
        }else {
            super.setRootView(rootView);
        }
    }

    @Override
    @Deprecated
    public final void onResume() {
        super.onResume();
        if (dataLoaded) {
            onLazyResume();
        }
    }

    @Override
    @Deprecated
    public final void onPause() {
        super.onPause();
        if (dataLoaded) {
            onLazyPause();
        }
    }

    @Override
    @Deprecated
    public final void onDestroyView() {
        super.onDestroyView();
        if (dataLoaded) {
            // viewDestroyed is volatile so other threads polling isViewDestroyed see this write.
            viewDestroyed = true;
            onLazyDestroy();
        }
        // Cleared in every case so the next onInitView or visible hint loads again.
        dataLoaded = false;
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public void onViewReady(View rootView) {

    }

    protected void onLazyStart() {
        //默认空实现
    }

    public void onViewUpdated(View rootView) {

    }

    protected void onLazyStop() {
        //默认空实现
    }

    public void onFirstShow() {

    }

    public void onShow() {

    }

    protected void onLazyDestroy() {
    }

    public void onHide() {

    }

    public void onRefresh() {

    }

    protected void onLazyResume() {

    }

    protected void onLazyPause() {

    }
}
