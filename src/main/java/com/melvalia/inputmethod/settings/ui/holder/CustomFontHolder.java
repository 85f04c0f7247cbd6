/*
 * Binds one custom-font row in a store list. The constructor inflates the row and picks the RTL or
 * LTR download stub. bindItem() needs a usable context and a CustomFontBean; it resets the reused
 * views, fills the preview by fontType, sets the progress text and state icon by state, and shows
 * the name. Selection of a downloaded row comes from selectedPosition, which the caller sets
 * through setSelectedPosition(), with the bean's isUsed flag as the fallback.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.settings.ui.bean.NormalCustomFontItem;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFontHolder extends BaseStoreHolder<NormalCustomFontItem> {
    /**
     * Four color drawables, loaded once when the class is first used and shared by all instances;
     * getPlaceholder() cycles through them by position.
     */
    private static List<Drawable> placeholders = new ArrayList<>();

    static {
        loadPlaceholders();
    }

    private static void loadPlaceholders() {
        Resources res = HitapApp.initConfig().getResources();
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_1)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_2)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_3)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_4)));
    }

    /**
     * -1 means no position has been chosen, so bindItem() falls back to bean.isUsed; any value
     * from 0 up marks only that row as selected.
     */
    private int selectedPosition = -1;

    public CustomFontHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.custom_font_item_layout);
        setupViews();
    }

    @SuppressLint("WrongViewCast") private void setupViews() {
        boolean isRtl = DeviceUtils.isRtlLanguage();
        itemView.setSoundEffectsEnabled(false);
        // ll_down is cast to ViewStub, so the layout must declare it as one. A stub can be
        // inflated only once, which is why this happens in the constructor and not in bindItem().
        View down = findView(R.id.ll_down);
        ((ViewStub) down).setLayoutResource(
                isRtl ? R.layout.new_custom_font_item_down_ar : R.layout.new_custom_font_item_down);
        ((ViewStub) down).inflate();
    }

    @Override
    public void updateItem(int position, NormalCustomFontItem data) {
        super.updateItem(position, data);
    }

    @Override
    public void bindItem(int position, NormalCustomFontItem data) {
        super.bindItem(position, data);
        Context context = getContext();
        if (context == null) {
            return;
        }

        CustomFontBean bean = data.getCustomFontBean();
        if (bean == null) {
            return;
        }
        TextView prgress = findView(R.id.tv_prgress);
        ImageView imageState = findView(R.id.iv_state);
        ImageView logo = findView(R.id.iv_bg);
        TextView bgIcon = findView(R.id.tv_bg);
        TextView name = findView(R.id.tv_name);
        findView(R.id.select_icon);
        findView(R.id.select_bg);
        // Cancels any pending Glide load into this reused logo and blanks it, so an image
        // requested for an earlier item cannot show up here.
        Glide.clear(logo);
        logo.setImageBitmap(null);
        // These are defaults for a row that is not downloading; the state switch below overrides
        // them.
        imageState.setVisibility(View.VISIBLE);
        prgress.setVisibility(View.GONE);
        prgress.setText("0%");

        switch (bean.fontType) {
            case CustomFontBean.FONT_DEFAULT_TYPE:
                logo.setVisibility(View.GONE);
                bgIcon.setVisibility(View.VISIBLE);
                bgIcon.setTypeface(Typeface.DEFAULT);
                float density = context.getResources().getDisplayMetrics().density;
                // The size is set in pixels as 16 times the density, e.g. 32 px at density 2.0.
                bgIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * density);

                // On large screens at medium density or lower, the size is raised to 36 times the
                // density, e.g. 36 px at density 1.0.
                if (DeviceUtils.isLargeScreen() && context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
                    bgIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * density * 2);
                }
                break;

            case CustomFontBean.FONT_SYSTEM_TYPE:
                logo.setVisibility(View.VISIBLE);
                bgIcon.setVisibility(View.GONE);
                logo.setImageResource(R.drawable.font_default_bg);
                break;

            default:
                logo.setVisibility(View.VISIBLE);
                bgIcon.setVisibility(View.GONE);
                // Any other fontType loads logoUrl, and the same position-based color is both the
                // placeholder and the error image.
                Glide.with(context).load(bean.logoUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(getPlaceholder(position))
                        .error(getPlaceholder(position)).into(logo);
                break;
        }

        switch (bean.state) {
            case CustomFontBean.DOWNLOADING:
                prgress.setVisibility(View.VISIBLE);
                prgress.setText(formatProgress(bean));
                imageState.setVisibility(View.GONE);
                break;

            case CustomFontBean.INQUEUE:
                prgress.setVisibility(View.VISIBLE);
                prgress.setText("...");
                imageState.setVisibility(View.GONE);
                break;

            case CustomFontBean.DOWNLOADED:
                imageState.setImageResource(R.drawable.sound_choose_selector);

                // An explicit selectedPosition wins: with selectedPosition 3, row 3 is selected
                // and every other row is not, even one whose bean is in use.
                if (selectedPosition >= 0 && selectedPosition == position) {
                    imageState.setSelected(true);
                } else if (selectedPosition < 0 && bean.isUsed) {
                    imageState.setSelected(true);
                } else {
                    imageState.setSelected(false);
                }
                break;

            default:
                break;
        }

        // Every state other than DOWNLOADED, including unknown ones, gets the download icon; in
        // DOWNLOADING and INQUEUE it is set but hidden.
        if (bean.state != CustomFontBean.DOWNLOADED) {
            imageState.setImageResource(R.drawable.icon_down);
        }

        name.setText(bean.showName);
    }

    private String formatProgress(CustomFontBean bean) {
        // Rounds progress/max to a whole percent: progress 37 with max 200 gives 18.5 + 0.5, which
        // truncates to 19, so "19%".
        return (int) (bean.progress * 100.0f / bean.max + 0.5f) + "%";
    }

    /**
     * 设置已选项的位置
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    private Drawable getPlaceholder(int index) {
        // Wraps the position onto the four colors, e.g. position 6 gives 6 % 4 = 2, the third
        // color.
        return placeholders.get(index % placeholders.size());
    }
}
