/*
 * Shows a full-width popup at the bottom of the anchor's window with a text editing panel. The
 * panel's buttons call an InputController to move the cursor with arrow keys, select to start, end
 * or all, copy, cut, paste, delete, press enter, or close the popup. A select mode holds shift
 * down so arrow keys extend the selection; it is turned off on dismiss and whenever a DismissEvent
 * arrives through EventBus. The constructor registers with EventBus, so destroy must be called to
 * unregister; after destroy the popup can no longer be shown.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting.textedit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalia.inputmethod.event.DismissEvent;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.EmuiDetector;
import com.hitap.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextEditPopup {

    private static final String TAG = "b";
    private PopupWindow popupWindow;
    /**
     * Height of the popup window and of its content view; also the numerator when scaling text
     * size.
     */
    private int popupHeight;
    /**
     * Reference keyboard height that text size is scaled against; fixed in the constructor.
     */
    private int availableHeight;
    private TextEditContentView contentView;
    /**
     * Subtracted from availableHeight before scaling text.
     */
    private float edgeMargin = KeyboardLayout.getInstance().scaleWidth(5) * KeyboardSize.getHeightRatio();
    private InputController inputController;

    private Context context;
    private View anchorView;

    public TextEditPopup(Context context, View anchor, int popupHeight) {
        // Registration is undone only in destroy.
        EventBus.getDefault().register(this);
        this.anchorView = anchor;
        this.context = context;
        this.popupHeight = popupHeight;
        int defaultKeyboardHeight = ResourceUtils.getDefaultKeyboardHeight(context.getResources());
        this.availableHeight = defaultKeyboardHeight + DisplayUtils.getExtraHeight(defaultKeyboardHeight);

        contentView = new TextEditContentView(this.context, popupHeight);
        // Full width and the given height; the content view is built before the window so both
        // share popupHeight.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    public void setInputController(InputController inputController) {
        this.inputController = inputController;
    }

    public TextEditPopup(Context context, View anchor, KeyboardLayoutParams info) {
        this(context, anchor, getPopupHeight(info));
    }

    /**
     * Without layout info falls back to the default keyboard height; otherwise stacks the
     * keyboard, fast-input and menu heights, so 600 + 80 + 100 gives 780.
     */
    private static int getPopupHeight(KeyboardLayoutParams info) {
        if (info == null)
            return DisplayUtils.getDefaultKeyboardHeight();

        return info.keyboardHeight + info.keyboardFastHeight + info.keyboardMenuHeight;
    }


    /**
     * Shows only when the anchor is on screen and has a window token, which showAtLocation needs;
     * a repeated call while showing does nothing.
     */
    public void show() {
        if (!isShowing() && popupWindow != null && anchorView != null
                && anchorView.isShown() && anchorView.getWindowToken() != null) {
            try {
                if (contentView != null) {
                    contentView.updateBackground();
                }

                int yoff = 0;
                // Lifts the popup above a visible navigation bar, except on EMUI where no offset
                // is added.
                if(DisplayUtils.isNavigationBarSupported() && DisplayUtils.isNavigationBarVisible(context) && !EmuiDetector.isEmui())
                    yoff = DisplayUtils.getNavigationBarOffset(context);
                popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, yoff);
                popupWindow.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        // Select mode is cleared before dismissing so the held shift state is released along with
        // the panel.
        if(popupWindow != null && popupWindow.isShowing()) {
            if (contentView != null)
                contentView.setSelectMode(false);
            popupWindow.dismiss();
        }
    }

    /**
     * Delivered on the main thread; only leaves select mode and does not hide the popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusChangeEvent(DismissEvent event) {
        if (contentView != null)
            contentView.setSelectMode(false);
    }

    /**
     * After this, show and dismiss do nothing and isShowing returns false because popupWindow is
     * null.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        if (popupWindow != null) {
            popupWindow.setContentView(null);
            popupWindow = null;
        }
        contentView = null;
        anchorView = null;
    }

    /**
     * Inner class, so it reads the outer inputController, availableHeight and edgeMargin and can
     * call the outer dismiss.
     */
    class TextEditContentView extends FrameLayout implements View.OnClickListener {

        private int height;
        private Context context;

        private ClipboardManager clipboard;

        private ViewGroup contentGroup;

        /**
         * Base label size, raised to 20 on large screens and then scaled by popup height.
         */
        private int textSizeSp = 14;

        public TextEditContentView(Context context, int height) {
            super(context);
            this.height = height;
            this.context = context;
            clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);

            if(DeviceUtils.isLargeScreen())
                textSizeSp = 20;

            this.inflateViews();
        }

        /**
         * Integer.MIN_VALUE from the cache is treated as no theme color, falling back to white.
         */
        public void updateBackground() {
            int dialogbgColor = ThemeColorCache.getInstance().getColor("dialog_bg_color");
            if (contentGroup != null) {
                if (dialogbgColor != Integer.MIN_VALUE) {
                    contentGroup.setBackgroundColor(dialogbgColor);
                } else {
                    contentGroup.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        }

        private void inflateViews() {

            // Inflated without attaching so the background can be set first; addView at the end
            // adds it to this frame.
            contentGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_text_edit_view,
                    this, false);
            int dialogbgColor = ThemeColorCache.getInstance().getColor("dialog_bg_color");
            if (dialogbgColor != Integer.MIN_VALUE) {
                contentGroup.setBackgroundColor(dialogbgColor);
            } else {
                contentGroup.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            int textColor = ThemeColorCache.getInstance().getColor("dialog_text_color");
            if (textColor == Integer.MIN_VALUE) {
                textColor = context.getResources().getColor(R.color.symbol_text_color);
            }

            // Example: availableHeight 800 with edgeMargin 10 gives 790; a popup height of 790
            // keeps 14, while 395 gives 7.
            int availableHeight = (int) (TextEditPopup.this.availableHeight - edgeMargin + 0.5f);
            // Passed to the single-argument setTextSize, so the result is in sp.
            float textSize = textSizeSp * TextEditContentView.this.height / (availableHeight * 1.0f);

            TextView first = (TextView) contentGroup.findViewById(R.id.tv_first);
            first.setTextColor(textColor);
            first.setTextSize(textSize);
            first.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView selectAll = (TextView) contentGroup.findViewById(R.id.tv_select_all);
            selectAll.setTextColor(textColor);
            selectAll.setTextSize(textSize);
            selectAll.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView last = (TextView) contentGroup.findViewById(R.id.tv_last);
            last.setTextColor(textColor);
            last.setTextSize(textSize);
            last.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView cut = (TextView) contentGroup.findViewById(R.id.tv_cut);
            cut.setTextColor(textColor);
            cut.setTextSize(textSize);
            cut.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView tv_del = (TextView) contentGroup.findViewById(R.id.tv_del);
            tv_del.setTextColor(textColor);
            tv_del.setTextSize(textSize);
            tv_del.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView copy = (TextView) contentGroup.findViewById(R.id.tv_copy);
            copy.setTextColor(textColor);
            copy.setTextSize(textSize);
            copy.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView enter = (TextView) contentGroup.findViewById(R.id.tv_enter);
            enter.setTextColor(textColor);
            enter.setTextSize(textSize);
            enter.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView paste = (TextView) contentGroup.findViewById(R.id.tv_paste);
            paste.setTextColor(textColor);
            paste.setTextSize(textSize);
            paste.setTypeface(TypefaceManager.getInstance().getTypeface());

            TextView back = (TextView) contentGroup.findViewById(R.id.tv_back);
            back.setTextColor(textColor);
            back.setTextSize(textSize);
            back.setTypeface(TypefaceManager.getInstance().getTypeface());

            // Every button routes to onClick below, which dispatches on the view id.
            contentGroup.findViewById(R.id.iv_switch_select).setOnClickListener(this);
            contentGroup.findViewById(R.id.iv_left).setOnClickListener(this);
            contentGroup.findViewById(R.id.iv_right).setOnClickListener(this);
            contentGroup.findViewById(R.id.iv_up).setOnClickListener(this);
            contentGroup.findViewById(R.id.iv_down).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_first).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_select_all).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_last).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_copy).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_del).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_cut).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_enter).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_paste).setOnClickListener(this);
            contentGroup.findViewById(R.id.ll_back).setOnClickListener(this);

            addView(contentGroup);
        }


        /**
         * Key feedback plays before the controller check, so a tap sounds even when there is no
         * controller.
         */
        @Override
        public void onClick(View view) {
            if (context == null)
                return;
            SoundManager.getInstance().playKeyFeedback(KeyEvent.KEYCODE_UNKNOWN, null);
            if (inputController == null)
                return;
            switch (view.getId()) {

                // Toggles select mode from the field's current value.
                case R.id.iv_switch_select: {
                    setSelectMode(!selectMode);
                    break;
                }

                case R.id.iv_up:
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case R.id.iv_right:
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case R.id.iv_left:
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case R.id.iv_down:
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case R.id.ll_first:
                    selectToStart();
                    break;
                case R.id.ll_select_all:
                    selectAll();
                    break;
                case R.id.ll_last:
                    selectToEnd();
                    break;
                case R.id.ll_cut:
                    copyOrCut(true);
                    break;
                case R.id.ll_del:
                    sendKeyCode(KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.ll_copy:
                    copyOrCut(false);
                    break;
                case R.id.ll_enter:
                    sendKeyCode(KeyEvent.KEYCODE_ENTER);
                    break;
                case R.id.ll_paste:
                    pasteText();
                    break;
                case R.id.ll_back:
                    // Calls the outer dismiss, which also leaves select mode.
                    dismiss();
                    break;

            }
        }

        /**
         * Local record of whether shift is held; set even when no controller exists.
         */
        private boolean selectMode = false;

        /**
         * Entering sends only a shift key-down, leaving shift held; leaving clears the shift meta
         * state.
         */
        public void setSelectMode(boolean select) {
            selectMode = select;
            if (inputController == null)
                return;
            if (select) {
                inputController.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            } else {
                inputController.clearMetaKeyStates(KeyEvent.META_SHIFT_MASK);
            }
        }

        /**
         * Callers reach this only from onClick after its controller null check.
         */
        private void sendKeyCode(int keyCode) {
            inputController.sendKeyCode(keyCode);
        }

        /**
         * Uses only the first clip item, coerced to text; newCursorPosition 1 places the cursor
         * after the pasted text.
         */
        private void pasteText() {
            if (clipboard.hasPrimaryClip()) {
                ClipData clip = clipboard.getPrimaryClip();
                ClipData.Item item = clip.getItemAt(0);
                CharSequence pasteData = item.coerceToText(context);
                inputController.commitText(pasteData, 1);
            }
        }

        private void copyOrCut(boolean cut) {
            // Nothing happens when there is no selected text.
            CharSequence selectedText = inputController.getSelectedText(0);
            if (selectedText != null && selectedText.length() > 0) {
                ClipData clip = ClipData.newPlainText("label", selectedText);
                clipboard.setPrimaryClip(clip);
                ExtractedText extractedText = inputController.getExtractedText(new ExtractedTextRequest(), 1);
                if (extractedText != null) {
                    // Select mode is cleared before any key is sent so the arrow collapses the
                    // selection instead of extending it.
                    setSelectMode(false);
                    if (!cut) {
                        // selectionStart past selectionEnd marks a backward selection, so the
                        // arrow follows that direction.
                        boolean reverse = extractedText.selectionStart > extractedText.selectionEnd;
                        sendKeyCode(reverse ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }
                // Cut deletes the selection with DEL even when extracted text was unavailable.
                if (cut) {
                    sendKeyCode(KeyEvent.KEYCODE_DEL);
                }
            }
        }

        /**
         * Outside select mode sets the selection to 0..0, moving the cursor to the start; in
         * select mode selects from 0 to the larger selection end, so 5..9 becomes 0..9.
         */
        private void selectToStart() {
            int start = 0;
            if (selectMode) {
                ExtractedText extractedText = inputController
                        .getExtractedText(new ExtractedTextRequest(), 1);
                if (extractedText == null)
                    return;
                int anchor = extractedText.selectionEnd;
                int select = extractedText.selectionStart;
                start = anchor;
                start = Math.max(select, start);
            }
            inputController.setSelection(0, start);
        }


        /**
         * Outside select mode places the cursor at the end; in select mode keeps the smaller
         * selection end, so with length 20 a selection 5..9 becomes 5..20.
         */
        private void selectToEnd() {
            ExtractedText extractedText = inputController.getExtractedText(
                    new ExtractedTextRequest(),
                    InputConnection.GET_EXTRACTED_TEXT_MONITOR);
            if (extractedText == null)
                return;
            CharSequence text = extractedText.text;
            // Null text counts as empty, giving length 0.
            if (text == null) text = "";
            final int length = text.length();
            int start = length;
            if (selectMode) {
                int anchor = extractedText.selectionEnd;
                int select = extractedText.selectionStart;
                start = anchor;
                start = Math.min(select, start);
            }
            inputController.setSelection(start, length);
        }

        /**
         * Selects from 0 to the length of the extracted text, with null text treated as empty.
         */
        private void selectAll() {
            ExtractedText extractedText = inputController.getExtractedText(
                    new ExtractedTextRequest(),
                    InputConnection.GET_EXTRACTED_TEXT_MONITOR);
            if (extractedText == null)
                return;
            CharSequence text = extractedText.text;
            if (text == null) text = "";
            inputController.setSelection(0, text.length());
        }
    }
}
