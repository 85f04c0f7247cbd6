/*
 * Shows a full-width popup above the keyboard, where the user types a new clip with the keyboard
 * itself. While the popup is up, the input method is pointed at an InputConnection built from the
 * popup's own EditText. This is done through the hidden InputMethodService.doStartInput, and the
 * previous editor's connection and EditorInfo are saved so that hiding or dismissal can hand input
 * back. Saving a non-empty, trimmed text stores it as a new unpinned ClipString. show dims the
 * keyboard window, and the dismiss listener clears the dim.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.inputmethodservice.InputMethodService;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.melvalia.inputmethod.clipboard.DbClipboardHistory;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.keyboard.function.clipboard.ClipString;
import com.melvalia.inputmethod.keyboard.function.search.pop.SearchPopupController;
import com.melvalia.inputmethod.util.AppUtils;
import com.hitap.inputmethod.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AddClipPopup implements View.OnClickListener {
    private final PopupWindow popupWindow;
    private final View contentView;
    View anchorView;
    private final EditText inputText;
    Window window;
    FunnyIME inputService;
    /**
     * Records which editor the keyboard was serving when show ran, so it can be restored on hide
     * or dismissal.
     */
    private EditorInfo savedEditorInfo;
    private InputConnection savedInputConnection;

    /**
     * inputService input情况
     */
    private final EditorInfo emptyEditorInfo;
    /**
     * A connection into inputText, made once from a blank EditorInfo. It becomes the service's
     * input while the popup is showing.
     */
    private final InputConnection emptyInputConnection;

    public AddClipPopup(View anchorView, @NonNull Context context) {
        this.anchorView = anchorView;
        inputService = KeyboardSwitcher.getInstance().getIme();
        Dialog dialog = inputService.getWindow();
        window = dialog.getWindow();

        // 初始化popupWindow
        contentView = LayoutInflater.from(context).inflate(R.layout.window_add_clip, new
                FrameLayout(context), false);
        popupWindow = new PopupWindow();
        // The popup is not focusable, so the keyboard reaches inputText only through the
        // redirected connection; outside touches can dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        // 初始化view方面的
        inputText = (EditText) contentView.findViewById(R.id.input_text);
        inputText.getBackground().mutate().setColorFilter(context
                .getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        emptyEditorInfo = new EditorInfo();
        emptyInputConnection = inputText.onCreateInputConnection(emptyEditorInfo);

        View back = contentView.findViewById(R.id.cancel);
        View save = contentView.findViewById(R.id.save);
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    public void show() {
        // 如果搜索弹窗正在显示则关闭
        SearchPopupController searcher = KeyboardSwitcher.getInstance().getPopupSearcher();
        // The search popup is closed first, so the two popups are never shown together from here.
        if (KeyboardSwitcher.getInstance().getPopupSearcher().isShowing()) {
            searcher.hide();
        }

        // These must be read before restartInput; otherwise the saved values would already be the
        // popup's own.
        savedEditorInfo = inputService.getCurrentInputEditorInfo();
        savedInputConnection = inputService.getCurrentInputConnection();
        // 服务改为空input
        restartInput(emptyInputConnection, emptyEditorInfo);

        int margins = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20) * 2) / 2;
        popupWindow.setContentView(contentView);
        // 必须获取一次实际被拉伸过的anchorView的位置
        int[] pos = new int[2];
        anchorView.getLocationOnScreen(pos);
        // The anchor's top on screen becomes the popup height, so the popup covers the area above
        // the anchor.
        final int pickerHeight = pos[1];
        int width = 0;
        // Portrait uses the screen width, and landscape uses the screen height as the width,
        // giving a narrower popup.
        if (AppUtils.isPortrait(inputService.getApplicationContext())) {
            width = ScreenUtils.getScreenWidth();
        } else {
            width = ScreenUtils.getScreenHeight();
        }
        popupWindow.setWidth(width);
        popupWindow.setHeight(pickerHeight);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The interceptor consumes touches below the anchor's top, so they never reach the
                // popup's content.
                return event.getRawY() > pickerHeight;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing by an outside touch still clears the dim and hands input back.
                if (inputService.getCurrentInputConnection() == emptyInputConnection) {
                    restartInput(savedInputConnection, savedEditorInfo);
                }
                clearDim();
            }
        });
        // 需要减去横向坐标以中心化
        int x = ((ScreenUtils.getScreenWidth() - width) / 2) - pos[0];
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, 0);
        dimBackground();
    }

    private void restartInput(InputConnection inputConnection, EditorInfo editorInfo) {
        try {
            // The method is looked up by reflection, and any lookup or call failure is only
            // printed.
            Method method = InputMethodService.class.getDeclaredMethod("doStartInput",
                    new Class[]{InputConnection.class, EditorInfo.class, boolean.class});

            method.setAccessible(true);

            method.invoke(inputService, inputConnection, editorInfo, false);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把window的背景变暗
     */
    private void dimBackground() {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Darkens what lies behind the keyboard window to half.
        lp.dimAmount = 0.5f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void clearDim() {
        WindowManager.LayoutParams lp = window.getAttributes();
        // A zero dim amount removes the darkening, while FLAG_DIM_BEHIND stays set.
        lp.dimAmount = 0f;
        window.setAttributes(lp);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void hide() {
        // Input is handed back before dismissing, so the dismiss listener sees a different
        // connection and does not restart input a second time.
        restartInput(savedInputConnection, savedEditorInfo);
        popupWindow.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background:
                hide();
                break;
            case R.id.cancel:
                hide();
                break;
            case R.id.save:
                // Surrounding whitespace is trimmed. An empty result shows a toast and leaves the
                // popup open.
                String text = inputText.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.showShort("Please input some word");
                    return;
                }

                // The id stays 0 and pinned stays false, and the current time puts the clip first
                // among unpinned clips.
                ClipString data = new ClipString();
                data.str = text;
                data.time = System.currentTimeMillis();

                DbClipboardHistory.getInstance().addClip(data);
                hide();
                break;
        }
    }

}
