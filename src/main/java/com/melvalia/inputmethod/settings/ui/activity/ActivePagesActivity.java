/*
 * Shows a banner's page in a WebView and lets that page call back into the app through a
 * JavaScript bridge. onCreate reads the ThemeBanner extra, stores the device id under the page key
 * prefix, wires the views and WebView, and loads banner.goUrl, going through a background task
 * first when showAd is set. PageWebViewClient shows a loading animation while each page loads and
 * clears history once the banner's own URL finishes. While the WebView has history, a back press
 * reloads goUrl instead of stepping back one page. The bridge, exposed to scripts as "control",
 * records statistics and reads or writes prefixed string preferences, and onDestroy tears the
 * WebView down before the activity ends.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.preferences.property.StringProperty;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBanner;
import com.melvalia.inputmethod.stats.cache.PvStatistics;
import com.melvalia.inputmethod.stats.cache.VoteStatistics;
import com.melvalia.inputmethod.util.BackgroundExecutor2;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.lang.reflect.Field;

public class ActivePagesActivity extends BaseActivity {
    // The pages' values are kept apart from the app's own settings under this key prefix.
    private static final String PAGE_KEY_PREFIX = "page_";

    private Context context;
    /**
     * Read from the intent in onCreate; later steps use banner.goUrl without a null check, so the
     * activity finishes early when this is missing.
     */
    private ThemeBanner banner;
    private View loadingView;
    private WebView webView;
    /**
     * Created on the UI thread in onCreate, so runnables posted to it run on the main thread,
     * where WebView calls are made.
     */
    private Handler handler;
    private WebSettings webSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.active_pages);

        context = getApplicationContext();
        handler = new Handler();

        // 初始化页面数据
        banner = (ThemeBanner) getIntent().getSerializableExtra("banner");

        // This runs before the null-banner check, so the device id is saved even when the activity
        // finishes at once; a page can read it back through the bridge as getValue("terminalId"),
        // because the bridge adds the same prefix.
        new StringProperty(MyPreferencesManager.GROUP_DEFAULT, PAGE_KEY_PREFIX + "terminalId", "").setValueAndApply(DeviceUtils.getDeviceId2());

        if (banner == null) {
            finish();
            return;
        }

        bindViews();
        setupWebView();

        // Both branches end in loadUrl; the ad branch only delays it by a hop through the
        // background executor and back to the UI thread.
        if (banner.showAd) {
            loadUrlAsync(banner.goUrl);
        } else {
            loadUrl(banner.goUrl);
        }
    }

    private void loadUrlAsync(final String url) {
        // The background task does no work of its own beyond posting to handler, so the WebView
        // load itself runs on the UI thread.
        if (banner == null) {
            return;
        }

        BackgroundExecutor2.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl(url);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void bindViews() {
        loadingView = findViewById(R.id.loading);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void setupWebView() {
        webSettings = webView.getSettings();
        // Needed both for the page's own scripts and for the bridge registered next to be
        // callable.
        webSettings.setJavaScriptEnabled(true);

        // Page scripts reach the bridge as control.methodName(...); on current platform levels
        // only methods marked @JavascriptInterface are visible to them.
        webView.addJavascriptInterface(new ActivityJsBridge(), "control");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageWebViewClient());
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Clearing history once the landing URL loads makes it the root page, so canGoBack
            // turns false and the next back press finishes. The match is by exact string, so a
            // redirected or reformatted URL won't clear history.
            if (banner.goUrl.equals(url)) {
                webView.clearHistory();
            }

            hideLoading();
        }
    }

    private void goBackOrFinish() {
        // Any back press with history jumps straight to goUrl instead of the previous page; once
        // that load finishes and history is cleared, the next press finishes the activity.
        if (webView != null && webView.canGoBack()) {
            loadUrl(banner.goUrl);
        } else {
            finish();
        }
    }

    private void loadUrl(String url) {
        // A null or empty URL, or a WebView that was never bound, is ignored, so callers need not
        // check either.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // The cast expects the iv_loding background to be an AnimationDrawable; any other drawable
        // type would throw ClassCastException.
        AnimationDrawable backgroud = (AnimationDrawable) loadingView.findViewById(R.id.iv_loding).getBackground();
        if (backgroud != null) {
            backgroud.start();
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable backgroud = (AnimationDrawable) loadingView.findViewById(R.id.iv_loding).getBackground();
        if (backgroud != null) {
            backgroud.stop();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped, hidden, emptied and freed of the static callback before destroy,
        // because it can't be used after destroy.
        if (webView != null) {
            hideLoading();
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();

            clearWebViewCallbacks();

            webView.destroy();
            onWebViewReleased();
        }

        super.onDestroy();
    }

    /**
     * Empty hook called right after the WebView is destroyed; a subclass can override it.
     */
    public void onWebViewReleased() {

    }

    // Clears the static sConfigCallback reference that otherwise keeps the WebView alive
    private void clearWebViewCallbacks() {
        // Below JELLY_BEAN the field is reached by following the types of WebView's mWebViewCore
        // and mBrowserFrame fields; from JELLY_BEAN on, BrowserFrame is looked up by name. It is
        // static, so set(null, null) needs no instance, and missing classes or fields leave this
        // as a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field field = WebView.class.getDeclaredField("mWebViewCore");
                field = field.getType().getDeclaredField("mBrowserFrame");
                field = field.getType().getDeclaredField("sConfigCallback");
                field.setAccessible(true);
                field.set(null, null);

            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        } else {
            try {
                Field sConfigCallback = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback");
                if (sConfigCallback != null) {
                    sConfigCallback.setAccessible(true);
                    sConfigCallback.set(null, null);
                }

            } catch (ClassNotFoundException e) {

            } catch (NoSuchFieldException e) {

            } catch (IllegalAccessException e) {

            }

        }
    }

    /**
     * The WebView calls these methods on a background thread, not the UI thread, which is why
     * loadAd hops to runOnUiThread while the statistics and preference calls run directly.
     */
    public class ActivityJsBridge {
        @JavascriptInterface
        public void loadAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrlAsync(null);
                }
            });
        }

        // 返回页面PV
        @JavascriptInterface
        public void activityPV(int type, int viewId) {
            PvStatistics.getInstance().recordPv(type, viewId);
        }

        // 返回vote页面PV
        @JavascriptInterface
        public void votePV(int theme_id, int banner_id) {
            VoteStatistics.getInstance().recordVote(theme_id, banner_id);
        }

        // 获取共享属性
        @JavascriptInterface
        public String getValue(String name) {
            // Every name gets the page_ prefix in the default group, so getValue("terminalId")
            // reads page_terminalId; a key that was never set returns the empty default.
            return new StringProperty(MyPreferencesManager.GROUP_DEFAULT, PAGE_KEY_PREFIX + name, "").getValue();
        }

        @JavascriptInterface
        public void setValue(String name, String value) {
            new StringProperty(MyPreferencesManager.GROUP_DEFAULT, PAGE_KEY_PREFIX + name, "").setValueAndApply(value);
        }

        @JavascriptInterface
        public void finish() {
            // Qualified with the outer class because this bridge method is itself named finish.
            ActivePagesActivity.this.finish();
        }
    }
}
