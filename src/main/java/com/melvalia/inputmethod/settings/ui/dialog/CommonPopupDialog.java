/*
 * Shows a full-width popup over an anchor view, using an inflated dialog layout as its content and
 * a right-to-left variant of that layout when the device language is RTL. The popup's height is
 * the display's real height, which is read through reflection when the popup is built. Its OK
 * button simply closes it. show, isShowing and dismiss all check the same PopupWindow, so calling
 * show while it is showing, or dismiss while it is closed, does nothing.
 */
package com.melvalia.inputmethod.settings.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;

import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class CommonPopupDialog {
    private Context           context;
    private View              anchorView;
    private PopupContentView  contentView;
    private PopupWindow       popupWindow;
    private BitmapDrawable    backgroundDrawable = new BitmapDrawable();

    public CommonPopupDialog(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        // The context field must already be set at this point, because getScreenHeight reads it
        // when the PopupWindow is built on the next line.
        contentView = new PopupContentView(context);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, getScreenHeight());
        // A background drawable together with outside touchability lets a touch outside the
        // content close the popup.
        popupWindow.setBackgroundDrawable(backgroundDrawable);
        popupWindow.setOutsideTouchable(true);
    }

    private int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int realHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // real metrics include the system decoration area
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // If any step of the reflective call throws, the exception is printed and realHeight
            // stays 0, so the popup is then created with a height of 0.
            method.invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // The anchor must be visible and attached to a window; showing against a view with no
        // window token would throw instead of showing.
        if (popupWindow != null && anchorView != null && anchorView.isShown() && anchorView.getWindowToken() != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private class PopupContentView extends RelativeLayout {
        public PopupContentView(Context context) {
            super(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(DeviceUtils.isRtlLanguage() ? R.layout.common_popup_dialog_ar : R.layout.common_popup_dialog,
                    this);

            // Calls the outer dismiss, which does nothing if the popup is already closed.
            dialogView.findViewById(R.id.operate_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
