/*
 * Shows a seek bar for the key-sound volume in a full-width popup placed over an anchor view.
 * Constructing the popup builds VolumeAdjustView, whose init sets the static popupOffset from an
 * icon's height plus 5.5dp. setAnchorView must be called before show(). show() re-inflates the
 * panel each time, so it picks up the current text direction and the stored volume, then shows the
 * popup as a drop-down shifted upward. Dragging plays a preview sound at the chosen level.
 * Releasing the bar saves the level, from 0 to 8, in DefaultProperties.voice_volume and calls
 * soundManager.loadVolumes().
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.melvalia.inputmethod.keyboard.customtheme.customsound.CustomSoundBean;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class VolumeAdjustPopup {
    private static final String TAG = "b";
    private Context context;
    private View anchorView;
    private PopupWindow popupWindow;
    private VolumeAdjustView volumeView;
    /**
     * This public static field is shared by all instances and is recomputed every time a
     * VolumeAdjustView is built.
     */
    public static int popupOffset;
    private SoundManager soundManager;

    public VolumeAdjustPopup(Context context) {
        this.context = context;
        soundManager = SoundManager.getInstance();
        volumeView = new VolumeAdjustView(context);
        popupWindow = new PopupWindow(volumeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void show() {
        // Without an anchor, or with one that is hidden or has no window token, show() does
        // nothing.
        if (!isShowing() && anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
            volumeView.inflatePanel();
            // showAsDropDown places the popup below the anchor's bottom edge, and the negative y
            // offset lifts it back up. For example, with portraitGap 0, an anchor 150px tall and
            // popupOffset 60, the offset is -210. The popup's top then sits 60px above the
            // anchor's top.
            int popupHeight = KeyboardSize.portraitGap <= 0 ? anchorView.getHeight() : KeyboardSize.portraitGap;
            popupHeight += popupOffset;
            popupWindow.showAsDropDown(anchorView, 0, - popupHeight);
        }
    }

    public boolean isShowing() {
        // No null check is needed, because popupWindow is always created in the constructor.
        return popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private class VolumeAdjustView extends RelativeLayout {
        private SeekBar seekBar;
        private Context context;
        private boolean isRtl;

        public VolumeAdjustView(Context context) {
            super(context);
            this.context = context;
            init();
        }

        private void init() {
            setGravity(Gravity.CENTER);
            // The offset is the icon's intrinsic height plus 5.5dp converted to pixels.
            VolumeAdjustPopup.popupOffset = getResources().getDrawable(R.drawable.icon_voice_raise).getIntrinsicHeight();
            VolumeAdjustPopup.popupOffset += DisplayUtils.dpToPx(5.5f);
        }

        public void inflatePanel() {
            isRtl = DeviceUtils.isRtlLanguage();
            // The panel is inflated without attaching it, and is then swapped in with
            // removeAllViews and addView. Repeated show() calls therefore replace the panel
            // instead of stacking copies.
            View root = LayoutInflater.from(context).inflate(isRtl ? R.layout.adjust_sound_panel_layout_ar : R.layout.adjust_sound_panel_layout, this, false);
            seekBar = (SeekBar) root.findViewById(R.id.sb_adjust_sound);
            // A maximum of 8 gives nine steps, 0 to 8. The value 8 is also the divisor used for
            // the volume in onProgressChanged.
            seekBar.setMax(8);

            int progress = DefaultProperties.voice_volume.getValue();
            // In right-to-left languages the stored value and the bar position are mirrored: a
            // stored 2 puts the bar at 6.
            progress = isRtl ? seekBar.getMax() - progress : progress;
            setProgress(progress);
            // The listener is attached after the initial setProgress, so building the panel does
            // not play a preview sound.
            seekBar.setOnSeekBarChangeListener(seekListener);
            removeAllViews();
            addView(root);
        }

        public void setProgress(int progress) {
            seekBar.setProgress(progress);
        }

        private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar position is mapped back to the stored scale and divided by 8. For
                // example, in right-to-left mode a bar at 2 becomes 6, which gives a volume of
                // 0.75.
                progress = isRtl? seekBar.getMax() - progress : progress;
                float volume = (float) progress / 8;

                CustomSoundBean bean = soundManager.getSoundBean();
                // When there is no custom sound bean, the default sound is played; otherwise the
                // bean's named sound directory is played at the preview volume.
                if (bean == null) {
                    soundManager.playDefaultSound(volume);
                } else {
                    soundManager.playNamedSound(bean.soundDir, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is saved only when the drag ends, so preview sounds played during the
                // drag do not change the stored setting. loadVolumes() runs after the save, so the
                // sound manager sees the new value.
                int progress = seekBar.getProgress();
                progress = isRtl ? seekBar.getMax() - progress : progress;
                DefaultProperties.voice_volume.setValueAndApply(progress);
                soundManager.loadVolumes();
            }
        };
    }
}
