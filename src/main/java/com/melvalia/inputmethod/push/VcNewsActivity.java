/*
 * Shows a news page in a WebView and ties the screen to the ad placement "vs_news_cancel_ad".
 * onCreate records the notification statistic, asks AdManager to load a native ad for that
 * placement when none is cached, and then builds the views. The adPending flag is shared by
 * exitWithAd and showFullScreenAd, so within one activity instance the cached ad is shown at most
 * once: either as a dialog when leaving, or as a full-screen activity when the user returns to
 * this screen. The WebViewClient drives the loading animation, and the "more" button hands a fixed
 * news address to any installed browser.
 */
package com.melvalia.inputmethod.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.melvalia.ad.AdManager;
import com.melvalia.ad.adUi.AdFragmentDialog;
import com.melvalia.ad.adUi.FullScreenAdActivity;
import com.melvalia.ad.NativeAdHelper;
import com.melvalia.inputmethod.stats.cache.DailyStatistics;
import com.melvalia.inputmethod.stats2.NotificationStat;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.hitap.inputmethod.R;

import java.util.HashMap;
import java.util.List;

/**
 * 今日热点
 */
public class VcNewsActivity extends BaseActivity implements View.OnClickListener, AdListener {

    /**
     * Holds the application context; it is used to request the native ad and to build the
     * full-screen ad intent.
     */
    private Context context;
    /**
     * 当前打开的webview地址
     */
    private String newsUrl;
    private String browserPackage = "com.vc.browser";

    /**
     * Starts true and is cleared only when an ad is actually shown; once false, exitWithAd
     * finishes at once and showFullScreenAd does nothing.
     */
    private boolean adPending = true;
    private String onelinkUrl = "https://go.onelink.me/APP_ID_PLACEHOLDER?pid=partner";
    private String hotNewsUrl = "http://news.example/hwnews/index.html?channel=partner";

    private RelativeLayout headView;
    private Button moreButton;
    private WebView newsWebView;
    private ImageView loadingView;

    private NativeAdHelper nativeAdHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vc_news_layout);
        context = getApplicationContext();

        Intent data = getIntent();
        // May be null when the extra is absent; initViews loads it only if isWebUrl accepts it.
        newsUrl = data.getStringExtra("vc_news_url");
        String noticeType = data.getStringExtra("noticeType");
        // The statistic is recorded only when the launcher supplied a notice type.
        if (!TextUtils.isEmpty(noticeType)) {
            NotificationStat.getInstance().setNotice(noticeType, "1");
        }
        /**
         * 原生广告加载
         */
        loadNativeAd("vs_news_cancel_ad");

        // Creates loadingView, which stopLoading and showFullScreenAd use later, so views must
        // exist before any restart.
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back after the activity was stopped, for example after "more"
        // opened the browser; the cached ad is then shown full screen if still pending.
        showFullScreenAd("vs_news_cancel_ad");
    }

    /**
     * Skips empty placements and placements AdManager already holds, so re-creating the activity
     * does not request the same ad again; otherwise it registers a new helper with AdManager and
     * asks for one native ad under the same placement name that hasAd later checks.
     */
    private void loadNativeAd(String placement){
        if (!TextUtils.isEmpty(placement)){
            if (!AdManager.getInstance().hasAd(placement)) {
                nativeAdHelper = new NativeAdHelper();

                AdManager.getInstance().addAdHelper(nativeAdHelper);

                nativeAdHelper.setAdListener(this);
                HashMap<String, String> placements = new HashMap<>();

                /**
                 * key是广告位，value是native ad 类型，格式为“.NATIVE_AD"
                 */
                placements.put(placement, ".NATIVE_AD");
                nativeAdHelper.loadAds(context, placements);
            }
        }
    }



    /**
     * The listener callbacks do nothing; readiness is checked on demand through AdManager.hasAd
     * instead.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * 全屏广告
     * @param placement
     */
    private void showFullScreenAd(String placement){
        // The spinner is hidden whenever an ad is still pending, even if no ad is ready; only a
        // ready ad clears the flag and starts FullScreenAdActivity with the placement inside a
        // nested "args" bundle.
        if (adPending) {
            stopLoading();
            if (AdManager.getInstance().hasAd(placement)) {
                adPending = false;
                Intent intent = new Intent(context, FullScreenAdActivity.class);
                Bundle args = new Bundle();
                args.putString("placement", placement);
                intent.putExtra("args", args);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }




    private void initViews() {

        // Right-to-left languages inflate the mirrored header stub; both headers are looked up by
        // the same ids tv_title and mrl_back.
        if (DeviceUtils.isRtlLanguage()) {
            ViewStub headStub = (ViewStub) findViewById(R.id.headview_ar);
            headView = (RelativeLayout) headStub.inflate();
        } else {
            ViewStub headStub = (ViewStub) findViewById(R.id.headview);
            headView = (RelativeLayout) headStub.inflate();
        }

        TextView title = (TextView) headView.findViewById(R.id.tv_title);
        loadingView = (ImageView) findViewById(R.id.iv_loding);
        title.setText("Hot News");

        headView.findViewById(R.id.mrl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAd("vs_news_cancel_ad");

            }
        });

        moreButton = (Button) findViewById(R.id.btn_more);

        moreButton.setText("Read more hot news");

        assert moreButton != null;
        moreButton.setOnClickListener(this);

        newsWebView = (WebView) findViewById(R.id.wb_news);


        assert newsWebView != null;

        // Only http and https addresses are loaded; a missing or other-scheme address leaves the
        // page blank.
        if (isWebUrl(newsUrl)) {
            newsWebView.loadUrl(newsUrl);
        }
        // With a client set, links tapped in the page open inside this WebView rather than in
        // another app.
        newsWebView.setWebViewClient(new WebClient());
        WebSettings settings = newsWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);

        settings.setDisplayZoomControls(false);

        settings.setSupportZoom(true);
        settings.setAllowFileAccess(false);
        settings.setDomStorageEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 禁止加载Http与Https混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Three outcomes: ad already shown, so close now; ad ready, so show it as a dialog and close
     * afterwards; no ad, so close now. Every path closes with the same slide-down animation.
     */
    private void exitWithAd(final String placement){
        if (!adPending) {
            finish();
            overridePendingTransition(0, R.anim.activity_down_out);
            return;
        }
        if (AdManager.getInstance().hasAd(placement)) {
            adPending = false;
            // The activity is not finished here; closing is left to the Runnable passed to the
            // dialog.
            AdFragmentDialog.show(this, placement, new Runnable() {
                @Override
                public void run() {
                    finish();
                    overridePendingTransition(0, R.anim.activity_down_out);
                }
            });
        } else {
            finish();
            overridePendingTransition(0, R.anim.activity_down_out);
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            stopLoading();
        }

    }

    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // Assumes the loading view's background is an AnimationDrawable or absent; the null check
        // covers the absent case.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    private void stopLoading() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed so the system does not close the activity before exitWithAd
        // decides whether to show the ad.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitWithAd("vs_news_cancel_ad");
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Returns true if at least one activity can open "http://" links.
     */
    private boolean isBrowserAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent.setData(Uri.parse("http://"));
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
        int numResolvers = resolveInfoList == null ? 0 : resolveInfoList.size();
        return numResolvers > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                // Opens hotNewsUrl, not the address shown in the WebView; when no browser
                // resolves, the click does nothing and event 40 is not recorded.
                String referUrl = hotNewsUrl;
                if (isBrowserAvailable(this)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referUrl));
                    startActivity(intent);

                    DailyStatistics.getInstance().recordEvent(40);
                }
                break;
        }
    }
}
