/*
 * A theme row in a store list, built on BaseStoreHolder. bindItem() needs a usable context. It
 * then either loads the theme's preview into the poster and sets its tag flags and title, or
 * resets all three when the theme or its previewUrl is missing.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.settings.ui.bean.NormalThemeItem;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.TagImageView;
import com.hitap.inputmethod.R;

public class ThemeListHolder extends BaseStoreHolder<NormalThemeItem> {

    public ThemeListHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.theme_store_list_item_card2);
    }

    @Override
    public void bindItem(int position, NormalThemeItem data) {
        super.bindItem(position, data);
        Context context = getContext();
        if (context == null) {
            return;
        }

        // theme may be null; the branch below handles that before any of its fields is read.
        ThemeBean theme = data.getThemeBean();
        TagImageView posterView = findView(R.id.poster);
        TextView titleView = findView(R.id.theme_title);
        // Without a preview URL the poster, tags and title are reset, so a reused view shows nothing
        // of its earlier item.
        if (theme == null || TextUtils.isEmpty(theme.previewUrl)) {
            // Loading a null model replaces any earlier request on this view. Since the
            // placeholder and error are the same drawable, theme_preview_image is shown either
            // way.
            Glide.with(context).load((String) null).dontAnimate()
                    .placeholder(R.drawable.theme_preview_image).error(R.drawable.theme_preview_image).into(posterView);
            posterView.setTags(0);
            titleView.setText("");
            return;
        }

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
        Glide.with(context).load(theme.previewUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .placeholder(R.drawable.theme_preview_image).error(R.drawable.theme_preview_image).into(posterView);

        posterView.setTags(parseTagFlags(theme.tags, false));
        titleView.setText(theme.showName);
    }

    /**
     * Same flags as the theme card: "sound" sets 8, "new" 2 and "hot" 4, e.g. "hot,sound" gives
     * 12. Empty tokens are skipped, and only "sound" counts when isSoundTab is true.
     */
    private int parseTagFlags(String tags, boolean isSoundTab) {
        if (TextUtils.isEmpty(tags)) {
            return 0;
        }

        int flags = 0;
        String[] flagArr = tags.split(",");
        for (String flag : flagArr) {
            if (TextUtils.isEmpty(flag)) {
                continue;
            }
            flag = flag.trim();
            if (isSoundTab) {
                if ("sound".equals(flag)) {
                    flags |= 8;
                }
            } else {
                if ("sound".equals(flag)) {
                    flags |= 8;
                }
                if ("new".equals(flag)) {
                    flags |= 2;
                } else if ("hot".equals(flag)) {
                    flags |= 4;
                }
            }
        }

        return flags;
    }
}
