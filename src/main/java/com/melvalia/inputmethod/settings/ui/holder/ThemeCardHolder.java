/*
 * A theme card in a store grid, built on BaseItemHolder. createView() picks the RTL or LTR card
 * layout, caches its views and fixes the poster height. bind() takes a ThemeBean as params[0] and
 * hides the card when the theme or its previewUrl is missing. Otherwise it loads the preview over
 * a tinted background, sets tag flags on the poster and shows the title. getClickView() exposes
 * the click area for the caller to wire.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.settings.ui.bean.ThemeBean;
import com.melvalia.inputmethod.settings.ui.widget.TagImageView;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.GradientColorUtils;
import com.balysv.materialripple.MaterialRippleLayout;
import com.hitap.inputmethod.R;

public class ThemeCardHolder extends BaseItemHolder {
    /**
     * Computed once when the class loads, by KeyboardLayout's scaleWidth applied to 365, and
     * shared by every card.
     */
    protected static final int posterHeight = KeyboardLayout.getInstance().scaleWidth
            (365);
    protected TagImageView posterView;
    protected TextView titleView;
    protected ImageView downloadIcon;
    private MaterialRippleLayout cardView;
    private RelativeLayout clickView;

    public ThemeCardHolder(Context c, ViewGroup p) {
        super(c,p);
    }

    @Override
    protected View createView() {
        int layoutRes;
        if (DeviceUtils.isRtlLanguage()) {
            layoutRes = R.layout.theme_store_list_item_card_ar;
        } else {
            layoutRes = R.layout.theme_store_list_item_card;
        }

        View root = inflater.inflate(layoutRes, parent, false);
        cardView = root.findViewById(R.id.theme_card_view);
        clickView = root.findViewById(R.id.click_view);
        posterView = cardView.findViewById(R.id.poster);
        // Set before the view is laid out, so every poster gets this fixed height whatever image
        // is loaded.
        posterView.getLayoutParams().height = posterHeight;
        titleView = cardView.findViewById(R.id.theme_title);
        downloadIcon = cardView.findViewById(R.id.theme_download);
        return root;
    }

    @Override
    public void bind(Object... params) {
        ThemeBean item = (ThemeBean) params[0];
        // INVISIBLE rather than GONE keeps the card's space, so neighbouring cards in the grid do
        // not shift.
        if (item == null || TextUtils.isEmpty(item.previewUrl)) {
            rootView.setVisibility(View.INVISIBLE);
            return;
        }

        // Needed because a reused card may have been hidden by an earlier bind.
        rootView.setVisibility(View.VISIBLE);
        // request preview
        Resources res = context.getResources();
        // The resource must be a GradientDrawable, or the cast throws. applyPaletteColor tints it
        // by previewPosition, and the result is both the placeholder and the error image.
        GradientDrawable background = (GradientDrawable) res.getDrawable(R.drawable
                .theme_preview_image_bg);
        Drawable drawable = GradientColorUtils.applyPaletteColor(background, item.previewPosition);
        Glide.with(context).load(item.previewUrl).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .placeholder(drawable).error(drawable).into(posterView);
        posterView.setTags(parseTagFlags(item.tags, false));

        titleView.setText(item.showName);
    }


    /**
     * Builds a bit set from comma-separated tags: "sound" sets 8, "new" 2 and "hot" 4, e.g. "new,
     * sound" gives 2 | 8 = 10. With isSoundTab true, only "sound" counts.
     */
    private int parseTagFlags(String tags, boolean isSoundTab) {
        if (TextUtils.isEmpty(tags)) {
            return 0;
        }

        int flags = 0;
        String[] flagArr = tags.split(",");
        for (String flag : flagArr) {
            // Empty tokens, as in "new,,hot", are skipped; a blank token trims to "" and matches
            // nothing.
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
                // Within one token "new" and "hot" exclude each other, but separate tokens
                // combine, e.g. "new,hot" gives 6.
                if ("new".equals(flag)) {
                    flags |= 2;
                } else if ("hot".equals(flag)) {
                    flags |= 4;
                }
            }
        }

        return flags;
    }

    public View getClickView() {
        return clickView;
    }
}
