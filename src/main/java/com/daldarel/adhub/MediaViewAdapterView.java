/*
 * Adds a child media view to this FrameLayout, sized from the layout params the container already
 * has; each method requires those params to be set before it is called. The AdMob and Facebook
 * methods both create the same Facebook MediaView, while showDaldaRelImageView adds an
 * aspect-ratio image view.
 */
package com.daldarel.adhub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.MediaView;
import com.daldarel.adhub.widget.AspectRatioImageView;
import com.daldarel.util.ScreenUtils2;

/**
 * Container that hosts the media view of the shown ad
 */
public class MediaViewAdapterView extends FrameLayout {

    public MediaViewAdapterView(@NonNull Context context) {
        super(context);
    }

    public MediaViewAdapterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView showAdmobMediaView() {

        MediaView adMobMediaView = new MediaView(getContext());
        adMobMediaView.setLayoutParams(new ViewGroup.LayoutParams(getLayoutParams().width, getLayoutParams().height));
        // Each call adds another child; the old ones are not removed.
        addView(adMobMediaView);
        return adMobMediaView;
    }

    public MediaView showFBMediaView() {

        MediaView mediaView = new MediaView(getContext());
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(getLayoutParams().width, getLayoutParams().height));
        addView(mediaView);
        return mediaView;
    }

    public ImageView showDaldaRelImageView() {

        AspectRatioImageView imageView = new AspectRatioImageView(getContext());
        int width = getLayoutParams().width;
        // With wrap_content width, the width becomes the screen width and the view's fixed aspect
        // ratio sets its height.
        if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {

            width = ScreenUtils2.getScreenWidth();
            imageView.setAspectRatio(0.5233333F);
        } else if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {

            // With a fixed width and wrap_content height, the same ratio derives the height from
            // the width.
            imageView.setAspectRatio(0.5233333F);
        }
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, getLayoutParams().height));
        // CENTER_CROP fills the view and trims whatever part of the image falls outside it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
        return imageView;
    }
}
