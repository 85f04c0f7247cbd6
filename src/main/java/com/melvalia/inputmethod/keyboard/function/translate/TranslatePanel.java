/*
 * Runs the translation sub-panel: it shows the source text, a language spinner, the translated
 * result and a progress bar, and commits the result when tapped. translate(String) first loads an
 * ad; on first use it then fetches the languages, picks English or else the first entry, fills the
 * spinner and translates. Later calls translate straight into the selected language. Results are
 * cached in memory by text and language, and currentKey lets only the latest request update the
 * views. A guide hint appears once, after a successful network reply to a translate(String) call.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvalia.inputmethod.keyboard.function.FunctionActionListener;
import com.melvalia.inputmethod.keyboard.function.FunctionSubPanel;
import com.melvalia.inputmethod.keyboard.function.FunctionThemeProvider;
import com.melvalia.inputmethod.settings.data.Callback2;
import com.melvalia.inputmethod.util.LogUtils;
import com.hitap.inputmethod.R;
import com.daldarel.adhub.NativeAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatePanel implements View.OnClickListener, AdapterView.OnItemClickListener, FunctionSubPanel {
    private static final String TAG = "c";
    private final Context context;
    private final View rootView;
    /**
     * Replaced by the constructor's listener; NO_OP only covers the time before that assignment.
     */
    private FunctionActionListener featureCallback = FunctionActionListener.NO_OP;

    private TextView originalText;
    private TextView translatedText;
    private View guideView;

    private View closeButton;
    private ProgressBar progressBar;

    private Spinner languageSpinner;
    private SupportLanguage.Language selectedLanguage;

    private ViewGroup adContainer;

    private TranslateApi api;

    private List<SupportLanguage.Language> languages;

    /**
     * Maps cacheKey(text, language) to translated text; it is filled on every successful reply,
     * including replies no longer current.
     */
    private Map<String, String> translationCache;

    /**
     * cacheKey of the most recent translate(String, String) call; only its reply is shown.
     */
    private String currentKey;

    boolean shouldShowGuide = false;

    public TranslatePanel(View view, FunctionActionListener listener) {
        context = view.getContext();
        rootView = view;
        featureCallback = listener;
        translationCache = new HashMap<>();
        api = new TranslateApi(context);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.translate_progress);
        languageSpinner = view.findViewById(R.id.language_spinner);
        originalText = view.findViewById(R.id.original_text);
        translatedText = view.findViewById(R.id.translated_text);
        languageSpinner.setOnItemClickListener(this);
        translatedText.setOnClickListener(this);
        guideView = view.findViewById(R.id.guide);
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keeps the spinner popup's minimum height tied to the panel; for example, panel
                // 800, spinner 100 and 60dp at density 3 give 800-100-180 = 520 px.
                languageSpinner.setHeight((bottom - top) - languageSpinner.getHeight() - SizeUtils.dp2px(60));
            }
        });

        initAdContainer();
    }

    private void initAdContainer() {
        // The container id comes from the ads library's resources, not this app's.
        adContainer = rootView.findViewById(com.facebook.ads.R.id.ad_container);
    }

    private void loadAd() {
        // Ads load only in portrait; in other orientations logError empties and hides the
        // container.
        if (context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT) {
            logError("cant load ad");
            return;
        }
        NativeAd.loadAd(
                context,
                R.layout.ad_translate_keyboard_a,
                adContainer,
                null,
                null);
    }

    private void logError(String msg) {
        LogUtils.log(TAG, "onError-msg:" + msg);
        // Besides logging, clears and hides the ad container so no earlier ad stays on screen.
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void collapse() {
        featureCallback.onClipboardAction(20, null, 1);
    }

    @Override
    public void reset() {
        releaseResources();
    }

    @Override
    public void destroy() {
        reset();
    }

    public void translate(final String text, final String language) {
        final String key = cacheKey(text, language);
        // currentKey is set before the cache lookup, so a pending reply for an earlier key is
        // ignored even when this request is served from cache.
        currentKey = key;
        String cached = translationCache.get(key);
        // A cache hit sends no request and never shows the guide.
        if (cached != null) {
            translatedText.setText(cached);
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // Clears the previous result while the new one loads.
        translatedText.setText("");
        progressBar.setVisibility(View.VISIBLE);
        api.translateText(text, language, new Callback2<String>() {
            @Override
            public void onSuccess(String data) {
                // Cached before the currency check, so a late reply still saves a request if the
                // same text and language are asked for again.
                translationCache.put(key, data);
                // For example, picking French and then German quickly sets currentKey to the
                // German key; the French reply is cached but not shown.
                if (!key.equals(currentKey)) {
                    return;
                }
                translatedText.setText(data);
                progressBar.setVisibility(View.INVISIBLE);
                // The guide is shown once and hidden 3000 ms later through the guide view's
                // handler.
                if (shouldShowGuide) {
                    shouldShowGuide = false;//仅第一次展示
                    guideView.setVisibility(View.VISIBLE);
                    guideView.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            guideView.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Late errors are ignored, so the toast only reports the current request.
                if (!key.equals(currentKey)) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                ToastUtils.showShort(context.getResources().getString(R.string.translate_fail));
            }
        });
    }

    @NonNull
    private String cacheKey(String text, String language) {
        // For example, "hello" with "fr" gives "hello-fr".
        return text + "-" + language;
    }

    public void translate(String text) {
        // An ad load is attempted on every call, before any translation work.
        loadAd();
        shouldShowGuide = true;
        originalText.setText(text);
        // languages stays null until a load succeeds, so each call retries the language load until
        // then.
        if (languages == null) {
            loadLanguages(text);
        } else {
            // selectedLanguage is set in the same success callback that sets languages, so it is
            // non-null here.
            translate(text, selectedLanguage.language);
        }
    }

    private void loadLanguages(final String text) {
        api.loadLanguages(new Callback2<List<SupportLanguage.Language>>() {
            @Override
            public void onSuccess(List<SupportLanguage.Language> data) {
                languages = data;
                // Prefers English; TranslateApi only reports success for a non-empty list, so the
                // fallback data.get(0) always exists.
                for (int i = 0; i < data.size(); i++) {
                    SupportLanguage.Language lang = data.get(i);
                    if (lang.language.equals("en")) {
                        selectedLanguage = lang;
                        // The spinner stores this position even before it has an adapter, and
                        // setAdapter below applies it.
                        languageSpinner.setSelectedPosition(i);
                        break;
                    }
                }
                if (selectedLanguage == null) {
                    selectedLanguage = data.get(0);
                    languageSpinner.setSelectedPosition(0);
                }
                LanguageListAdapter adapter = new LanguageListAdapter(context, data);
                languageSpinner.setVisibility(View.VISIBLE);
                languageSpinner.setAdapter(adapter);
                // Translates the text captured when the load began.
                translate(text, selectedLanguage.language);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure languages stays null, so the next translate(String) call tries the
                // load again.
                ToastUtils.showShort(context.getResources().getString(R.string.translate_fail));
            }
        });
    }

    private void onCloseClicked() {
        // Closing is handed to the listener as a back action.
        featureCallback.handleBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                onCloseClicked();
                break;
            case R.id.translated_text:
                // Commits the shown translation, trimmed, as typed text.
                featureCallback.onTextCommit(translatedText.getText().toString().trim());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedLanguage = (SupportLanguage.Language) parent.getAdapter().getItem(position);
        // Goes through translate(String), which reloads the ad and sets shouldShowGuide; clearing
        // the flag right after, before any reply arrives, keeps the guide from showing when the
        // language changes.
        translate(originalText.getText().toString().trim());
        shouldShowGuide = false;
    }

    private void releaseResources() {
    }

    @Override
    public void applyTheme(@NonNull FunctionThemeProvider themeProvider) {

    }
}
