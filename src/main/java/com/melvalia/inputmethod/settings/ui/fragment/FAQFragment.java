/*
 * Settings page that shows a web FAQ page in a WebView created in code, with a loading animation
 * laid over it while a page loads. onCreateView inflates a FrameLayout container, and
 * onViewCreated adds the WebView and the loading overlay and then starts the load. PageClient
 * shows the overlay when a page starts and hides it when the page finishes. The page reloads each
 * time the fragment becomes visible, loading stops when it is hidden, and the WebView is destroyed
 * in onDestroy.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class FAQFragment extends BaseManagerFragment {

    /**
     * Public and non-final, so the address can be replaced before loadPage runs.
     */
    public static String FAQ_URL ="http://www.keyboard-app.example/page/faq.html";

    private Context appContext;
    private FrameLayout container;
    private LayoutInflater inflater;
    private WebView webView;
    private PageClient pageClient;
    private View loadingView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        // Inflater from the application context; both page layouts use this one, not the inflater
        // passed to onCreateView.
        inflater = LayoutInflater.from(appContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container passed in.
        this.container = (FrameLayout) this.inflater.inflate(R.layout.faq_fragment, null, false);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadPage();
    }

    private void setupViews()  {
        loadingView = inflater.inflate(R.layout.loading_layout, null, false);
        // The WebView is added first so that the loading overlay, added after it, is drawn on top
        // of it.
        webView = new WebView(appContext);
        container.addView(webView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // 底部留出56dp
        layoutParams.setMargins(0, 0, 0, DisplayUtils.dpToPx(appContext, 56.0F));
        container.addView(loadingView, layoutParams);
    }

    private void loadPage(){
        // One client is created and reused for every load, including each reload triggered from
        // onBecomeVisible.
        if (pageClient == null) {
            pageClient = new PageClient();
        }
        if(webView != null) {
            webView.loadUrl(FAQ_URL);
            webView.setWebViewClient(pageClient);
        }
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        loadPage();
    }

    @Override
    protected void onBecomeHidden() {
        super.onBecomeHidden();
        if(webView != null) {
            webView.stopLoading();
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        View iv = loadingView.findViewById(R.id.iv_loding);
        // The loading image's background must be an AnimationDrawable for this cast to work; a
        // null background skips starting the animation.
        AnimationDrawable background = (AnimationDrawable) iv.getBackground();
        if (background != null) {
            background.start();
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        View iv = loadingView.findViewById(R.id.iv_loding);
        AnimationDrawable background = (AnimationDrawable) iv.getBackground();
        if (background != null) {
            background.stop();
        }
    }


    @Override
    public void onDestroy() {
        if(webView != null) {
            // hideLoading stops the overlay animation before the WebView's child views are removed
            // and the WebView is destroyed.
            hideLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    private class PageClient  extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
        }
    }
}
