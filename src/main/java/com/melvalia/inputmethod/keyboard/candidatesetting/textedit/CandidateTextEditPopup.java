/*
 * Shows a full-width editing panel above the keyboard, with cursor arrows, a select-mode switch,
 * jump-to-start and jump-to-end, select-all, cut, copy, paste, delete, enter and close buttons for
 * the text field being edited. The outer class owns the PopupWindow and anchor view and receives
 * DismissEvent from EventBus. The inner TextEditView inflates the buttons, styles them from theme
 * colour, typeface and screen size, and turns each click into calls on the shared InputController.
 * Select mode is the main shared state: switching it on sends a Shift key-down so arrow keys
 * extend the selection, and closing the popup or a DismissEvent switches it off. The constructor
 * registers with EventBus, so destroy must be called to unregister, and no button acts until
 * setInputController supplies a controller.
 */
package com.melvalia.inputmethod.keyboard.candidatesetting.textedit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalia.inputmethod.event.DismissEvent;
import com.melvalia.inputmethod.imecontrol.InputController;
import com.melvalia.inputmethod.imecontrol.utils.ResourceUtils;
import com.melvalia.inputmethod.keyboard.customtheme.customsound.SoundManager;
import com.melvalia.inputmethod.keyboard.resize.KeyboardSize;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.preferences.MyPreferencesManager;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.ThemeColorCache;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CandidateTextEditPopup {
    private static final String TAG = "c";

    private PopupWindow popupWindow;
    private TextEditView editView;
    private View anchorView;
    private Context context;
    private InputController inputController;
    /**
     * Evaluated once, when the popup is built; applySizes subtracts it from defaultPanelHeight to
     * get the text-scale divisor.
     */
    private float offsetPx = KeyboardLayout.getInstance().scaleWidth(5) * KeyboardSize.getHeightRatio();

	/**
	 * Shared no-op listener put in place of null, so passing null replaces any earlier listener
	 * with one that does nothing.
	 */
	private static PopupWindow.OnDismissListener EMPTY_DISMISS_LISTENER = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};

    /**
     * Registration happens first, so DismissEvents can arrive as soon as the object exists. The
     * window is full width and wraps its content, whose height applySizes sets.
     */
    public CandidateTextEditPopup(Context context, View anchorView) {
        EventBus.getDefault().register(this);
        this.anchorView = anchorView;
        this.context = context;
        this.editView = new TextEditView(this.context);
        this.popupWindow = new PopupWindow(this.editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns without showing if the popup is already up, has been destroyed, or the anchor is
     * hidden or not attached to a window.
     */
    public void show() {
        if (isShowing() || popupWindow == null || anchorView == null) {
            return;
        }

        if (!anchorView.isShown() || anchorView.getWindowToken() == null) {
            return;
        }

        try {
            // A negative y offset lifts the drop-down by the bottom inset instead of placing it
            // right under the anchor; any failure to show is printed and swallowed.
            int offset = -getBottomInset();
            popupWindow.showAsDropDown(anchorView, 0, offset);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void refreshLayout() {
        // Recomputes the panel height and text size from the current screen width and fast-input
        // preference.
        this.editView.applySizes();
    }

    public void refreshColors() {
        // Re-reads the theme colours into the background and every button label.
        this.editView.applyColors();
    }

    public void setInputController(InputController controller) {
        this.inputController = controller;
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if(editView != null){
                // Select mode is switched off before closing, so the Shift state is cleared while
                // the controller is still reachable.
                editView.setSelectMode(false);
            }
            popupWindow.dismiss();
        }
    }

	public void setOnDismissListener(final PopupWindow.OnDismissListener dismissListener) {
		PopupWindow.OnDismissListener mObj = dismissListener == null ? EMPTY_DISMISS_LISTENER : dismissListener;
		popupWindow.setOnDismissListener(mObj);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFocusChangeEvent(DismissEvent event) {
		if (editView != null) {
			if (isShowing()) {
				editView.setSelectMode(false);
			}
		}
	}

    /**
     * Unregisters first so no event reaches a half-cleared object. Once popupWindow is null, show
     * returns early and isShowing reports false, and the null controller makes every click a
     * no-op.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow.setContentView(null);
            popupWindow = null;
        }
        editView = null;
        anchorView = null;
        setInputController(null);
    }

    private int getScreenWidth() {
        return ResourceUtils.getScreenWidth(context.getResources());
    }

    private int getBottomInset() {
        // The screen width, not a height, is the input to both inset and fast-input size.
        return DisplayUtils.getBottomInset(getScreenWidth());
    }

    private int getFastInputHeight() {
        // Yields 0 when the fast-input row is turned off in the current keyboard preferences.
        return MyPreferencesManager.getKeyboardPreferences().getCurrent().checkShowFastInput()
            ? DisplayUtils.getFastInputHeight(getScreenWidth())
                : 0;
    }

    class TextEditView extends FrameLayout implements View.OnClickListener {

        private ViewGroup root;
        private TextView firstButton;
        private TextView selectAllButton;
        private TextView lastButton;
        private TextView cutButton;
        private TextView deleteButton;
        private TextView copyButton;
        private TextView enterButton;
        private TextView pasteButton;
        private TextView backButton;

        /**
         * Tracks whether this panel has asked for Shift to be held; toggled by the switch button
         * and reset on close.
         */
        private boolean selectMode = false;
        private ClipboardManager clipboard;

        private Context context;
        private int defaultPanelHeight;
        /**
         * Label size in sp before scaling; raised to 20 on large screens.
         */
        private int baseTextSize = 14;

        public TextEditView(Context context) {
            super(context);

            this.context = context;

            clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);

            if (DeviceUtils.isLargeScreen()){
                baseTextSize = 20;
            }

            int defaultKeyboardHeight = ResourceUtils.getDefaultKeyboardHeight(this.context.getResources());
            // defaultPanelHeight is the default keyboard height, plus the fast-input height for it,
            // plus the bottom inset for the sum. It is only used as the divisor in applySizes.
            defaultPanelHeight = defaultKeyboardHeight + DisplayUtils.getFastInputHeight(defaultKeyboardHeight);
            defaultPanelHeight = defaultPanelHeight + DisplayUtils.getBottomInset(defaultPanelHeight);

            initViews();
        }

        private void initViews() {
            // Inflated without attaching so the layout params stay under local control; it is
            // added as a child only at the end, after listeners are set.
            root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.new_text_edit_view, this, false);
            firstButton = (TextView) root.findViewById(R.id.tv_first);
            selectAllButton = (TextView) root.findViewById(R.id.tv_select_all);
            lastButton = (TextView) root.findViewById(R.id.tv_last);
            cutButton = (TextView) root.findViewById(R.id.tv_cut);
            deleteButton = (TextView) root.findViewById(R.id.tv_del);
            copyButton = (TextView) root.findViewById(R.id.tv_copy);
            enterButton = (TextView) root.findViewById(R.id.tv_enter);
            pasteButton = (TextView) root.findViewById(R.id.tv_paste);
            backButton = (TextView) root.findViewById(R.id.tv_back);

            // These calls need every TextView looked up first, so they must follow the
            // findViewById block.
            applyColors();
            applyTypefaces();
            applySizes();

            // Listeners go on the icons and the row containers rather than the label TextViews;
            // onClick tells them apart by id.
            root.findViewById(R.id.iv_switch_select).setOnClickListener(this);
            root.findViewById(R.id.iv_left).setOnClickListener(this);
            root.findViewById(R.id.iv_right).setOnClickListener(this);
            root.findViewById(R.id.iv_up).setOnClickListener(this);
            root.findViewById(R.id.iv_down).setOnClickListener(this);
            root.findViewById(R.id.ll_first).setOnClickListener(this);
            root.findViewById(R.id.ll_select_all).setOnClickListener(this);
            root.findViewById(R.id.ll_last).setOnClickListener(this);
            root.findViewById(R.id.ll_copy).setOnClickListener(this);
            root.findViewById(R.id.ll_del).setOnClickListener(this);
            root.findViewById(R.id.ll_cut).setOnClickListener(this);
            root.findViewById(R.id.ll_enter).setOnClickListener(this);
            root.findViewById(R.id.ll_paste).setOnClickListener(this);
            root.findViewById(R.id.ll_back).setOnClickListener(this);

            addView(root);
        }

        private void applyColors() {
            int dialogBgColor = ThemeColorCache.getInstance().getColor("dialog_bg_color");
            // Integer.MIN_VALUE is treated as "colour not in the theme", falling back to white for
            // the background and black for text.
            if (dialogBgColor != Integer.MIN_VALUE) {
                root.setBackgroundColor(dialogBgColor);
            } else {
                root.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            int dialogTextColor = ThemeColorCache.getInstance().getColor("dialog_text_color");
            if (dialogTextColor == Integer.MIN_VALUE) {
                dialogTextColor = Color.BLACK;
            }
            firstButton.setTextColor(dialogTextColor);
            selectAllButton.setTextColor(dialogTextColor);
            lastButton.setTextColor(dialogTextColor);
            cutButton.setTextColor(dialogTextColor);
            deleteButton.setTextColor(dialogTextColor);
            copyButton.setTextColor(dialogTextColor);
            enterButton.setTextColor(dialogTextColor);
            pasteButton.setTextColor(dialogTextColor);
            backButton.setTextColor(dialogTextColor);
        }

        private void applySizes() {
            // This value is used both as the view height and as the numerator of the text scale. It
            // is screen width plus bottom inset plus fast-input height, and the last term is 0
            // when fast input is hidden.
            int viewHeight = getScreenWidth() + getBottomInset() + getFastInputHeight();
            // The panel sets its own height here, so a refresh can grow or shrink the popup.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));

            // Rounded to the nearest pixel. Example: baseTextSize 14, viewHeight 1200,
            // baseHeight 1000 gives 14 * 1200 / 1000 = 16.8.
            int baseHeight = (int) (defaultPanelHeight - offsetPx + 0.5f);
            // The 1f forces float division; with whole-number division the worked example would
            // drop from 16.8 to 16. Hiding fast input lowers viewHeight and so shrinks the text in
            // proportion.
            float textSize = baseTextSize * viewHeight / (baseHeight * 1f);

            // setTextSize(float) reads the value as sp, the same unit as baseTextSize.
            firstButton.setTextSize(textSize);
            selectAllButton.setTextSize(textSize);
            lastButton.setTextSize(textSize);
            cutButton.setTextSize(textSize);
            deleteButton.setTextSize(textSize);
            copyButton.setTextSize(textSize);
            enterButton.setTextSize(textSize);
            pasteButton.setTextSize(textSize);
            backButton.setTextSize(textSize);
        }

        private void applyTypefaces() {
            firstButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            selectAllButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            lastButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            cutButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            deleteButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            copyButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            enterButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            pasteButton.setTypeface(TypefaceManager.getInstance().getTypeface());
            backButton.setTypeface(TypefaceManager.getInstance().getTypeface());
        }

        @Override
        public void onClick(View v) {
            // The click sound plays before the controller check, so it is heard even when no
            // controller is set.
            if (context == null) {
                return;
            }
            SoundManager.getInstance().playKeyFeedback(KeyEvent.KEYCODE_UNKNOWN, null);

            if (inputController == null) {
                return;
            }

            int id = v.getId();
            // Ids not listed here do nothing.
            switch (id) {
                case R.id.iv_up:
                    sendKey(KeyEvent.KEYCODE_DPAD_UP);
                    break;
                case R.id.iv_down:
                    sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
                    break;
                case R.id.iv_left:
                    sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case R.id.iv_right:
                    sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case R.id.iv_switch_select:
                    setSelectMode(!selectMode);
                    break;
                case R.id.ll_del:
                    sendKey(KeyEvent.KEYCODE_DEL);
                    break;
                case R.id.ll_enter:
                    sendKey(KeyEvent.KEYCODE_ENTER);
                    break;
                case R.id.ll_first:
                    selectToStart();
                    break;
                case R.id.ll_last:
                    selectToEnd();
                    break;
                case R.id.ll_select_all:
                    selectAll();
                    break;
                case R.id.ll_cut:
                    copyOrCut(true);
                    break;
                case R.id.ll_copy:
                    copyOrCut(false);
                    break;
                case R.id.ll_paste:
                    paste();
                    break;
                case R.id.ll_back:
                    // Going through the outer dismiss also clears select mode.
                    CandidateTextEditPopup.this.dismiss();
                    break;
            }
        }

        public void setSelectMode(boolean active) {
            // The flag changes even when there is no controller, in which case no Shift event is
            // sent.
            selectMode = active;
            if (inputController == null) {
                return;
            }

            // 选择模式通过按住/释放 Shift 实现
            if (active) {
                // Only a key-down is sent; the Shift state is ended later through
                // clearMetaKeyStates rather than a key-up.
                inputController.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            } else {
                // All three Shift meta bits are cleared so neither side of Shift stays latched.
                inputController.clearMetaKeyStates(KeyEvent.META_SHIFT_ON
                        | KeyEvent.META_SHIFT_LEFT_ON
                        | KeyEvent.META_SHIFT_RIGHT_ON);
            }
        }

        private void sendKey(int code) {
            // Needs a non-null controller; every caller is reached only after onClick has checked
            // it.
            inputController.sendKeyCode(code);
        }

        private void paste() {
			if (clipboard.hasPrimaryClip()) {
				// Only the first item of the primary clip is used; coerceToText turns non-text
				// items into text. A newCursorPosition of 1 puts the cursor right after the pasted
				// text.
				CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
				inputController.commitText(text, 1);
			}
        }

        private void copyOrCut(boolean isCut) {
			// Does nothing when there is no selected text, so copy and cut on an empty selection
			// leave the clipboard alone.
			CharSequence text = inputController.getSelectedText(0);
			if (text != null && text.length() > 0) {
				ClipData clip = ClipData.newPlainText("label", text);
				clipboard.setPrimaryClip(clip);

                ExtractedTextRequest request = new ExtractedTextRequest();
                // The extracted text is only used to learn the selection direction; if it is null,
                // select mode stays on and no arrow key is sent.
                ExtractedText et = inputController.getExtractedText(request, 1);
                if (et != null) {
                    setSelectMode(false);
                    if (!isCut) {
                        // Example: a selection made backwards has selectionStart 10 and
                        // selectionEnd 4, so LEFT is sent; a forward selection 4..10 gets RIGHT.
                        int code = (et.selectionStart > et.selectionEnd) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
                        sendKey(code);                             //取消选择状态
                    }
				}

				if (isCut) {
					// Sent whether or not the extracted text was available; since the text was
					// already copied, deleting the selection completes the cut.
					sendKey(KeyEvent.KEYCODE_DEL);
				}
			}
		}

        private void selectToStart() {
            // Outside select mode this stays 0, so setSelection(0, 0) just moves the cursor to the
            // start.
            int end = 0;
            if (selectMode) {
                ExtractedTextRequest request = new ExtractedTextRequest();
                ExtractedText et = inputController.getExtractedText(request, 1);
                if (et == null) {
                    return;
                }

                int candidateStart = et.selectionEnd;
                int candidateEnd = et.selectionStart;
                // Keeps the far end of the current selection whichever way it was made; example:
                // selection 9..5 gives setSelection(0, 9).
                end = Math.max(candidateEnd, candidateStart);
            }

			// In select mode, a null extracted text returns earlier and nothing moves.
			inputController.setSelection(0, end);
		}

        private void selectToEnd() {
            ExtractedTextRequest request = new ExtractedTextRequest();
            ExtractedText et = inputController.getExtractedText(request, 1);
            if (et == null) {
                return;
            }

            CharSequence text = et.text;
            // A null text is read as empty, so the cursor goes to offset 0.
            text = (text == null) ? "" : text;

            int length = text.length();
            int start = length;
            if (selectMode) {
                int candidateStart = et.selectionEnd;
                int candidateEnd = et.selectionStart;
                // Keeps the near end of the current selection; example: text length 20 and
                // selection 9..5 give setSelection(5, 20). Outside select mode the result is
                // setSelection(20, 20), a caret at the end.
                start = Math.min(candidateEnd, candidateStart);
            }

			inputController.setSelection(start, length);
		}

        private void selectAll() {
            ExtractedTextRequest request = new ExtractedTextRequest();
            ExtractedText et = inputController.getExtractedText(request, 1);
            if (et == null) {
                return;
            }

            CharSequence text = et.text;
            text = (text == null) ? "" : text;

            int length = text.length();
			// With a null text this becomes setSelection(0, 0).
			inputController.setSelection(0, length);
        }
    }
}
