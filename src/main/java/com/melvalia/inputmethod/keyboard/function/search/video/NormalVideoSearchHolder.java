/*
 * Binds one video search result to its row. It sizes the preview to the high-quality thumbnail's
 * width/height ratio and loads that thumbnail with Glide, showing a loading icon until the image
 * arrives and a play icon after. It then fills title, date and description, and registers the
 * input and info buttons for child clicks, which VideoSearchController handles.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import android.content.Context;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.melvalia.inputmethod.keyboard.function.search.MyBaseViewHolder;
import com.melvalia.inputmethod.view.AspectRatioBasedHeightImageView;
import com.hitap.inputmethod.R;

public class NormalVideoSearchHolder extends MyBaseViewHolder<VideoItem> {

    public NormalVideoSearchHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.video_search_item_layout);
    }

    @Override
    public void bindPosition(int position, VideoItem item) {
        super.bindPosition(position,item);
        Context context = getContext();
        if (context == null) {
            return;
        }
        VideoSearchResult.Video video = item.getVideo();
        AspectRatioBasedHeightImageView preview = (AspectRatioBasedHeightImageView) getView(R.id.preview);
        // Float division gives the ratio, e.g. 480 by 360 gives about 1.33, so the view derives
        // its height from its width.
        preview.setAspectRatio((float)video.snippet.thumbnails.high.width/video.snippet.thumbnails.high.height);
        setImageResource(R.id.indicator, R.drawable.icon_loading);
        Glide.with(context)
                .load(video.snippet.thumbnails.high.url)
                .into(new GlideDrawableImageViewTarget(preview) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // The base call puts the drawable into the preview; only then does the
                        // indicator change to the play icon.
                        super.onResourceReady(resource, glideAnimation);
                        setImageResource(R.id.indicator, R.drawable.icon_play);
                    }
                });
        setText(R.id.title, video.snippet.title);
        // Keeps only the text before the first T, so a timestamp of the form date T time shows
        // just its date; a value without a T is shown whole.
        setText(R.id.date, video.snippet.publishedAt.split("T")[0]);
        setText(R.id.description, video.snippet.description);
        addOnClickListener(R.id.input);
        addOnClickListener(R.id.info);

    }
}
