// Stand-in for com.facebook.ads.MediaView (Facebook Audience Network, 4.x API): shows the native
// ad's title as plain text in place of its picture or video.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        removeAllViews();
        TextView media = new TextView(getContext());
        media.setText(nativeAd.getAdTitle());
        addView(media);
    }
}
