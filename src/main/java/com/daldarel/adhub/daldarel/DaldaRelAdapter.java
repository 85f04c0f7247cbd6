package com.daldarel.adhub.daldarel;

import android.content.Context;

import com.daldarel.adhub.loader.AdChainAdapter;

/**
 * DaldaRel's own ad server in the waterfall. AdHub builds it only when Sdk.okHttpClient is set,
 * which nothing does; the server's reply format is not known, so every request goes on to the
 * next network.
 */
public class DaldaRelAdapter extends AdChainAdapter {
    private final Context context;
    private final String appAdSource;
    private final String videoAdSource;

    public DaldaRelAdapter(Context context, String appAdSource, String videoAdSource) {
        this.context = context;
        this.appAdSource = appAdSource;
        this.videoAdSource = videoAdSource;
    }
}
