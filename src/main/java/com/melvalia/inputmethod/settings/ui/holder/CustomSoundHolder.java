/*
 * Binds one custom-sound row in a store list, with the same flow as the font row. The constructor
 * picks the RTL or LTR download stub. bindItem() needs a usable context and a CustomSoundBean; it
 * loads previewUrl into the icon, then sets the progress text, state icon and selection from the
 * bean's state and selectedPosition. The static initializer also measures a line height and the
 * width a "100%" label needs at 16sp, once per class load.
 */
package com.melvalia.inputmethod.settings.ui.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.settings.ui.bean.NormalCustomSoundItem;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSoundHolder extends BaseStoreHolder<NormalCustomSoundItem> {
    private static List<Drawable> placeholders = new ArrayList<>();
    /**
     * Pixel sizes measured once in the static block, at a text size of 16sp.
     */
    private static int progressWidth;
    private static int lineHeight;

    static {
        progressWidth = measureProgressWidth();
        lineHeight = measureLineHeight();
        loadPlaceholders();
    }

    private static void loadPlaceholders() {
        Resources res = HitapApp.initConfig().getResources();
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_1)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_2)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_3)));
        placeholders.add(new ColorDrawable(res.getColor(R.color.loding_color_4)));
    }

    private static int measureLineHeight() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtils.spToPx(HitapApp.initConfig(), 16f));
        // The height of a 16sp line, as DisplayUtils.getFontHeight() reports it for this paint.
        return DisplayUtils.getFontHeight(textPaint);
    }

    private static int measureProgressWidth() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DisplayUtils.spToPx(HitapApp.initConfig(), 16f));
        float width = textPaint.measureText("100%");
        // The width of "100%" at 16sp, rounded to whole pixels, plus 5dp; e.g. a measured 35.6 px
        // becomes 36 px plus 5dp in pixels.
        return (int) (width + 0.5f) + DisplayUtils.dpToPx(HitapApp.initConfig(), 5f);
    }

    /**
     * -1 means none chosen, and bindItem() then falls back to bean.isUsed.
     */
    private int selectedPosition = -1;

    public CustomSoundHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.custom_sound_item_layout);
        setupViews();
    }

    @SuppressLint("WrongViewCast") private void setupViews() {
        boolean isRtl = DeviceUtils.isRtlLanguage();
        // Click sounds are turned off on both the row and its content view.
        itemView.setSoundEffectsEnabled(false);
        View content = findView(R.id.rl_content);
        content.setSoundEffectsEnabled(false);
        // The stub is inflated once, here, because a ViewStub replaces itself on inflate and
        // cannot be inflated again on rebind.
        View down = findView(R.id.ll_down);
        ((ViewStub) down).setLayoutResource(
                isRtl ? R.layout.new_custom_sound_item_down_ar : R.layout.new_custom_sound_item_down);
        ((ViewStub) down).inflate();
    }

    @Override
    public void bindItem(int position, NormalCustomSoundItem data) {
        super.bindItem(position, data);
        Context context = getContext();
        if (context == null) {
            return;
        }

        CustomSoundBean bean = data.getCustomSoundBean();
        if (bean == null) {
            return;
        }
        ImageView logo = findView(R.id.iv_icon);
        TextView prgress = findView(R.id.tv_prgress);
        ImageView imageState = findView(R.id.iv_state);
        TextView name = findView(R.id.tv_name);
        findView(R.id.rl_content);

        // These reset values left over from a previously bound item, since the holder's views are
        // reused.
        name.setText("");
        imageState.setVisibility(View.VISIBLE);
        prgress.setVisibility(View.GONE);
        prgress.setText("0%");

        // The position-based color is the placeholder, and the error image is always icon_sound.
        Glide.with(getContext()).load(bean.previewUrl).placeholder(getPlaceholder(position)).error(R.drawable.icon_sound)
                .into(logo);

        switch (bean.state) {
            case CustomSoundBean.DOWNLOADING:
                prgress.setVisibility(View.VISIBLE);
                prgress.setText(formatProgress(bean));
                imageState.setVisibility(View.GONE);
                break;

            case CustomSoundBean.INQUEUE:
                prgress.setVisibility(View.VISIBLE);
                prgress.setText("...");
                imageState.setVisibility(View.GONE);
                break;

            case CustomSoundBean.DOWNLOADED:
                imageState.setImageResource(R.drawable.sound_choose_selector);
                if (selectedPosition >= 0 && position == selectedPosition) {
                    imageState.setSelected(true);
                } else if (selectedPosition == -1 && bean.isUsed) {
                    imageState.setSelected(true);
                } else {
                    imageState.setSelected(false);
                }
                break;

            default:
                break;
        }

        // Any state other than DOWNLOADED shows the download icon, which stays hidden while
        // downloading or queued.
        if (bean.state != CustomSoundBean.DOWNLOADED) {
            imageState.setImageResource(R.drawable.icon_down);
        }
        // Rows whose audioId is MORE are enabled again; other rows keep whatever enabled state the
        // view already had.
        if (bean.audioId == CustomSoundBean.MORE) {
            itemView.setEnabled(true);
        }
        name.setText(bean.showName);
    }

    private String formatProgress(CustomSoundBean bean) {
        // e.g. progress 50 with max 80 gives 62.5 + 0.5 = 63, so "63%".
        return (int) (bean.progress * 100.0f / bean.max + 0.5f) + "%";
    }

    private Drawable getPlaceholder(int index) {
        // Cycles the four shared colors by position: position 5 uses 5 % 4 = 1, the second color.
        return placeholders.get(index % placeholders.size());
    }

    /**
     * 设置已选项的位置
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
