/*
 * Shows a popup over the keyboard area that offers to download a lexicon for the current language
 * or to cancel. The popup's height is worked out in show() from the current KeyboardLayoutParams,
 * which setKeyboardParams can replace, plus a portrait gap. The popup is anchored to the bottom,
 * raised by the bottom inset. Either button goes through dismissAndRecord, which closes the popup
 * and adds the current language to the persisted ShowedNoLexiconPopup list once. The download
 * button first starts HitapSettingsActivity with that language as an extra.
 */
package com.melvalia.inputmethod.guide;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import java.util.List;

/**
 * 当词库为空的时候触发Popup
 */
public class NoLexiconPopup {
    private static final String TAG = "g";
    private Context context;
    private View anchorView;
    private PopupWindow popup;
    private NoLexiconDialogView content;
    private KeyboardLayoutParams keyboardParams;

    /**
     * constructor of NoLexiconPopup
     *
     * @param anchor            展示窗口的位置 view的子孙节点
     */
    public NoLexiconPopup(FunnyIME context, View anchor, KeyboardLayoutParams params) {
        this.context = context;
        anchorView = anchor;
        keyboardParams = params;
        content = new NoLexiconDialogView(context);
        // The popup starts as MATCH_PARENT in both directions; show() replaces the height on every
        // call, while the width stays full.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setAnimationStyle(R.style.PopupAlphaAnimation);
    }


    public void show() {
        // Nothing happens if the popup is already showing, or if the anchor has no window token,
        // since showAtLocation needs an attached window.
        if (popup != null && !popup.isShowing()) {
            if (anchorView != null && anchorView.getWindowToken() != null) {
                int keyboardHeight;
                int suggestionStripHeight;
                int menuHeight;
                // Without layout params, the popup falls back to the full display height and zero
                // strip and menu heights.
                if (keyboardParams == null) {
                    keyboardHeight = context.getResources().getDisplayMetrics().heightPixels;
                    suggestionStripHeight = menuHeight = 0;
                } else {
                    keyboardHeight = keyboardParams.keyboardHeight;
                    suggestionStripHeight = keyboardParams.keyboardFastHeight;
                    menuHeight = keyboardParams.keyboardMenuHeight;
                }
                // Example: keyboard 600, strip 100 and menu 80 give 780, and the portrait gap is
                // then added to that.
                int popupHeight = keyboardHeight + suggestionStripHeight + menuHeight;
                // A zero portraitGap is replaced by ratioBase, so the added gap is not zero unless
                // ratioBase is.
                int portraitGap = KeyboardSize.portraitGap == 0 ? KeyboardSize.ratioBase : KeyboardSize.portraitGap;
                popupHeight += portraitGap;
                popup.setHeight(popupHeight);
                // The y offset with BOTTOM gravity lifts the popup's bottom edge above the bottom
                // inset.
                popup.showAtLocation(anchorView, Gravity.BOTTOM, 0, DisplayUtils.getBottomInset(context));
            }
        }
    }

    /**
     * The language is recorded even when the popup was not showing, because the dismiss step is
     * skipped but the rest still runs.
     */
    private void dismissAndRecord() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        List<String> listValue = KeyboardProperties.ShowedNoLexiconPopup.getListValue();
        String curLanguage = KeyboardProperties.CurLanguage.getValue();
        // The contains check keeps each language in the list at most once, and the list is written
        // back only when it changed.
        if (!listValue.contains(curLanguage)) {
            listValue.add(curLanguage);
            KeyboardProperties.ShowedNoLexiconPopup.setValueAndApply(listValue);
        }
    }

    private class NoLexiconDialogView extends FrameLayout implements View.OnClickListener {
        private Context context;

        public NoLexiconDialogView(Context context) {
            super(context);
            this.context = context;
            setupViews(context);
        }

        private void setupViews(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.no_lexicon_dialog, this);
            view.findViewById(R.id.download_lexicon).setOnClickListener(this);
            view.findViewById(R.id.cancel).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismissAndRecord();
                    break;
                case R.id.download_lexicon:
                    String curLanguage = KeyboardProperties.CurLanguage.getValue();
                    Intent intent = new Intent(context, HitapSettingsActivity.class);
                    intent.putExtra("tag", "lan");
                    intent.putExtra("downloadlexicon", curLanguage);
                    // Starting an activity from a context that is not an Activity, such as the
                    // input method service, requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The popup is closed and the language recorded only after the settings screen
                    // has been launched.
                    dismissAndRecord();
                    break;
            }
        }
    }

    /**
     * New params are used on the next show(); a popup that is already showing keeps its old
     * height.
     */
    public void setKeyboardParams(KeyboardLayoutParams params) {
        keyboardParams = params;
    }
}
