/*
 * Shows a popup over the keyboard that lets the user pick one of two keyboard layouts for a
 * locale. The choice is stored through ThemeManager2 and then reported to a listener. The
 * constructor builds the inner view and the PopupWindow once. show() first refreshes which option
 * is highlighted from the stored choice, then sizes the window to the keyboard height and places
 * it at the bottom of the anchor's window. Tapping the background dismisses the popup; tapping an
 * option stores index 1 or 2, dismisses, then calls the listener.
 */
package com.melvalia.inputmethod.keyboard.old;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.Locale;

public class HindiModePopup {
    private Context context;
    private View anchorView;
    private PopupWindow popupWindow;
    private HindiModeView contentView;
    private static final String TAG = "i";
    private KeyboardLayoutParams layoutParams;
    public HindiModePopup(Context context, View anchorView, Locale locale,LocalKeyboardChangeListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        contentView = new HindiModeView(context, locale,listener);
        // The window starts at MATCH_PARENT in both directions, but show() replaces the height on
        // every display, so only the width stays full-size.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // PopupWindow needs a non-null background to react to outside touches, so an empty
        // BitmapDrawable is set before enabling outside touch.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    // 设置输入法布局参数
    public void setLayoutParams2(KeyboardLayoutParams layoutParams) {
        // Optional; when it is never set, show() sizes the popup from the full screen height
        // instead.
        this.layoutParams = layoutParams;
    }

    public void show() {
        if (isShowing())
            return;

        // showAtLocation needs an attached, visible anchor with a window token, so the popup
        // quietly stays hidden until the anchor is on screen.
        if (popupWindow == null || anchorView == null || context == null || !anchorView.isShown() || anchorView.getWindowToken() == null)
            return;
        else {
            // Re-read the stored selection on every show, because the highlight can be stale after
            // a choice made elsewhere or in an earlier display.
            contentView.updateSelection();
            try {
                int keybHeight;
                if (layoutParams == null) {
                    // 没输入法布局参数，取整个屏幕高度
                    keybHeight = context.getResources().getDisplayMetrics().heightPixels;
                } else {
                    // 根据输入法布局参数计算高度
                    keybHeight = layoutParams.keyboardHeight + layoutParams.keyboardFastHeight + layoutParams.keyboardMenuHeight;
                }
                // A gap is always added: portraitGap when it is non-zero, otherwise ratioBase. For
                // example, keyboard 600 + fast 100 + menu 80 with portraitGap 0 and ratioBase 20
                // gives a height of 800 px.
                keybHeight += KeyboardSize.portraitGap == 0 ? KeyboardSize.ratioBase : KeyboardSize.portraitGap;
                popupWindow.setHeight(keybHeight);
                // Bottom gravity with a y offset equal to the navigation bar height keeps the
                // popup's lower edge above the navigation bar.
                popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, DisplayUtils.getNavigationBarHeight(context));
            } catch (Exception e) {
                // Any failure while showing is only logged, and the popup stays hidden.
                e.printStackTrace();
            }
        }
    }

    // 判断是否正在显示菜单
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Closes the window only while it is showing and logs any exception instead of throwing, so
     * the option handlers can call it without checking state first.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-static inner class, so its handlers call the outer dismiss() directly. It inflates the
     * dialog layout into itself, sizes the centered panel and wires the two option rows.
     */
    private class HindiModeView extends RelativeLayout implements View.OnClickListener{
        private ImageView hindiBackground;
        private ImageView qwertyBackground;
        /**
         * Despite its name, this holds the keyboard height from KeyboardLayout. The panel uses it
         * as its width, and its height is 3/5 of it.
         */
        private final int width = KeyboardLayout.getInstance().getKeyboardHeight();
        private Context context;
        private View hindiRow;
        private View qwertyRow;
        private Locale locale;
        private LocalKeyboardChangeListener listener;
        public HindiModeView(Context context,Locale locale,LocalKeyboardChangeListener listener) {
            super(context);
            this.context = context;
            this.locale = locale;
            this.listener = listener;
            initViews();
        }

        private void initViews() {
            View root=LayoutInflater.from(context).inflate(R.layout.switch_hindi_mode_dialog,this);
            // Taps on the background view close the popup without changing the selection.
            root.findViewById(R.id.rl_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // For example, a keyboard height of 500 px gives a 500 x 300 panel; the float product
            // is truncated to int.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width
                    , (int) (width *3 / 5.0f));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            root.findViewById(R.id.ll).setLayoutParams(params);

            hindiRow = root.findViewById(R.id.rl_hindi);
            hindiRow.setOnClickListener(this);
            qwertyRow = root.findViewById(R.id.rl_hindi_qwert);
            qwertyRow.setOnClickListener(this);

            hindiBackground = (ImageView) root.findViewById(R.id.iv_hindi_bg);
            qwertyBackground = (ImageView) root.findViewById(R.id.iv_hindi_qwerty_bg);
        }

        public void updateSelection() {
            // Index 1 highlights the first row and 2 the second. Any other value, such as no
            // stored choice, leaves both backgrounds as they were.
            int index = ThemeManager2.getInstance().getSelectedKeyboard("hi_IN");
            switch (index) {
                case 1:
                    hindiBackground.setSelected(true);
                    qwertyBackground.setSelected(false);
                    break;
                case 2:
                    hindiBackground.setSelected(false);
                    qwertyBackground.setSelected(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Each option stores its 1-based index under the locale string, closes the popup and
            // only then notifies the listener, so the listener already sees the new choice stored.
            switch (view.getId()){
                case R.id.rl_hindi:
                    ThemeManager2.getInstance().setSelectedKeyboard(com.android.inputmethod.latin.common.LocaleUtils.getLocaleString(locale), 1);
                    dismiss();
                    listener.onLocalKeyboardChange();
                    break;
                case R.id.rl_hindi_qwert:
                    ThemeManager2.getInstance().setSelectedKeyboard(com.android.inputmethod.latin.common.LocaleUtils.getLocaleString(locale), 2);
                    dismiss();
                    listener.onLocalKeyboardChange();
                    break;
            }
        }
    }

    /**
     * Called after a layout choice has been stored and the popup closed.
     */
    public interface LocalKeyboardChangeListener {
        void onLocalKeyboardChange();
    }
}
