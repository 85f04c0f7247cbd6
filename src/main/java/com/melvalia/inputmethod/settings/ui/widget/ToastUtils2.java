/*
 * Shows short toasts from text or a string resource, moving to the main thread when called from
 * another thread. The resource overloads resolve the text with the given context and then use the
 * text overload. The other methods are aliases that forward to show.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts from a string or a string resource, shown on the main thread from any thread. */
public class ToastUtils2 {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread, where the toast is made.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtils2() {
    }

    public static void show(final Context context, final CharSequence text) {
        // Off the main thread the call posts itself again and returns; the repeated call then
        // passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text);
                }
            });
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text is resolved on the calling thread, before any move to the main thread.
     */
    public static void show(Context context, int resId) {
        show(context, context.getText(resId));
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }
}
