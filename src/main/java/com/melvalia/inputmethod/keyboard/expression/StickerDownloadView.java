/*
 * Shows a placeholder for the sticker panel, scaled to the keyboard width, whose label opens the
 * settings activity with store and sticker extras. The constructor stores the keyboard width and
 * resizes the container and label at once, so createView must already have set those views.
 * bindStickerButton applies the themed tip color and wires the label's click.
 */
package com.melvalia.inputmethod.keyboard.expression;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.holder.BaseItemHolder;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.hitap.inputmethod.R;

public class StickerDownloadView extends BaseItemHolder {
    private TextView tipView;
    private RelativeLayout containerLayout;
    private TextView stickerLabel;


    /**
     * Keyboard width in pixels, the only input to the sizing in resizeViews.
     */
    private int baseSize;

    public StickerDownloadView(Context context, int keyboardWidth, ViewGroup parent) {
        super(context, parent);
        baseSize=keyboardWidth;
        resizeViews();
    }

    @Override
    protected View createView() {
        View rootView = inflater.inflate(R.layout.download_third_layout, parent, false);
        tipView = (TextView) rootView.findViewById(R.id.emoji_tip);
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.sticker_download_container);
        stickerLabel  = (TextView) rootView.findViewById(R.id.tv_sticker);
        return rootView;
    }
    private void resizeViews(){
        // Sizes come from a layout drawn for a 1080-pixel portrait or 1920-pixel landscape width.
        // In portrait with a width of 720, integer division makes the container 828*720/1080 = 552
        // by 345*552/828 = 230, and the label 500*552/828 = 333 by 96*552/828 = 64.
        int resized_container_w;
        // Orientation is read from the application's resources, not from this view's context.
        if (HitapApp.initConfig().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            resized_container_w=828*baseSize/1920;
        }else{
            resized_container_w=828*baseSize/1080;
        }


        int resized_container_h=345*resized_container_w/828;

        int resized_sticker_image_width  = resized_container_w;
        int resized_sticker_image_height = resized_container_h;

        containerLayout.getLayoutParams().width = resized_sticker_image_width;
        containerLayout.getLayoutParams().height = resized_sticker_image_height;

        // The label size scales with the container width, keeping its 500:96 proportion.
        int resized_label_w=500*resized_container_w/828;
        int resized_label_h=96*resized_container_w/828;

        stickerLabel.getLayoutParams().width  = resized_label_w;
        stickerLabel.getLayoutParams().height = resized_label_h;
    }

    @Override
    public void bind(Object... data) {

    }

    public void bindStickerButton() {
        int textColor = ThemeColorCache.getInstance().getColor("dialog_text_color");
        // Integer.MIN_VALUE means no themed color, so the layout's own tip color stays.
        if (textColor != Integer.MIN_VALUE) {
            tipView.setTextColor(textColor);
        }

        stickerLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // NEW_TASK lets the activity start from a context that is not an activity, such as
                // the keyboard's.
                Intent intent = new Intent(context, HitapSettingsActivity.class);
                intent.putExtra("tag", "store");
                intent.putExtra("press_one_back", true);
                intent.putExtra("call_from", 1004);
                intent.putExtra("goWhere", "goToSticker");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

}
