/*
 * Looks up InputMethodManager's switchToNextInputMethod(IBinder, boolean) and
 * shouldOfferSwitchingToNextInputMethod(IBinder) by reflection once, at class load, and keeps them
 * in static fields. Each instance fetches the system InputMethodManager from its context in the
 * constructor.
 */
package com.melvalia.inputmethod.compat;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

public final class InputMethodSwitcher {
    /**
     * @see android.view.inputmethod.InputMethodManager
     * @link InputMethodManager#switchToNextInputMethod(IBinder, boolean)
     */
    private static final Method switchToNextMethodMethod = ReflectionUtils.getMethod(
            InputMethodManager.class, "switchToNextInputMethod",
            IBinder.class, boolean.class);

    /**
     * @see android.view.inputmethod.InputMethodManager
     * @link InputMethodManager#shouldOfferSwitchingToNextInputMethod(IBinder)
     */
    private static final Method shouldOfferSwitchMethod = ReflectionUtils.getMethod(
            InputMethodManager.class, "shouldOfferSwitchingToNextInputMethod",
            IBinder.class);

    public final InputMethodManager inputMethodManager;

    public InputMethodSwitcher(Context context) {
        // The cast relies on INPUT_METHOD_SERVICE yielding an InputMethodManager, so the context
        // must be one that can supply system services.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}
