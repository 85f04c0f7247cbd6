/*
 * Checks that the input method's switch and hide requests, and the toolbar close button, reach the
 * system as privileged operations, while holding the cursor button sends nothing.
 * recordHostRequests registers a proxy host under the window's token, so it must run after the
 * window has one. Each test destroys its harness afterwards.
 */
package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperationsRegistry;
import com.hitap.inputmethod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The keys that switch to the next input method and hide the keyboard, through the requests
 * FunnyIME takes for them, and the toolbar's close button. The host's side is the system's
 * privileged operations for the input method's window token, which record what they receive here.
 */
@RunWith(RobolectricTestRunner.class)
public class ImeSwitchTest {
    private ImeHarness h;

    @After
    public void stopInputMethod() {
        // h stays null if the harness constructor throws before assignment.
        if (h != null) {
            h.controller.destroy();
        }
    }

    @Test
    public void switchesToTheNextInputMethodAndHides() {
        h = new ImeHarness();
        final InputMethodManager imm = (InputMethodManager) h.ime.getSystemService(IME_SERVICE);
        final InputMethodInfo own = new InputMethodInfo(h.ime.getPackageName(), FunnyIME.class.getName(), "FunnyIME", null);
        final InputMethodInfo other = new InputMethodInfo("com.example.other", "com.example.other.Ime", "Other", null);
        // Two enabled input methods with this one first, so the next one after it is the other.
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(own, other));
        // Refreshed after the enabled list changes, so the switcher sees both entries.
        InputMethodSwitcher.getInstance().refresh();
        // The window token the system gives the input method's window.
        ReflectionHelpers.callInstanceMethod(h.ime.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        final List<String> received = recordHostRequests();

        // The test expects these two requests to reach the host in this order: a switch to the
        // other input method, then a hide.
        h.ime.onCustomRequest(5);
        h.ime.onCustomRequest(2);
        ImeHarness.idle();

        assertEquals(Arrays.asList("setInputMethod " + other.getId(), "hideMySoftInput"), received);
    }

    @Test
    public void toolbarCloseButtonHidesTheKeyboardAndHoldingTheCursorButtonDoesNot() {
        h = new ImeHarness();
        h.showWindow();
        final List<String> received = recordHostRequests();

        final View cursor = h.inputView.findViewById(R.id.menu_strip_move_cursor);
        // Sends a down event, then lets main-looper time pass beyond the long-press timeout by 100
        // ms, then sends an up event: a held press that must send nothing to the host.
        cursor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        cursor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ImeHarness.idle();
        assertTrue(received.isEmpty());

        h.inputView.findViewById(R.id.toolbar_close_keyboard).performClick();
        ImeHarness.idle();
        assertEquals(Arrays.asList("hideMySoftInput"), received);
    }

    private static final String IME_SERVICE = android.content.Context.INPUT_METHOD_SERVICE;

    /**
     * Links the input method's privileged operations, under its window token, to a host that
     * answers at once and notes each request with its first text argument.
     */
    private List<String> recordHostRequests() {
        final List<String> received = new ArrayList<>();
        final IInputMethodPrivilegedOperations host = (IInputMethodPrivilegedOperations) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IInputMethodPrivilegedOperations.class},
                (proxy, method, args) -> {
                    String entry = method.getName();
                    // Methods without arguments get null args, hence the empty array. String
                    // arguments are added to the entry, and any CompletableFuture argument is
                    // completed with null at once, so a caller waiting on it does not block.
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof String) {
                            entry += " " + arg;
                        } else if (arg instanceof CompletableFuture) {
                            ((CompletableFuture<Object>) arg).complete(null);
                        }
                    }
                    received.add(entry);
                    // Boolean methods answer false and all others answer null, which also covers
                    // void methods.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // The input method's own holder, read from its mPrivOps field, is pointed at the proxy.
        final InputMethodPrivilegedOperations ops = ReflectionHelpers.getField(h.ime, "mPrivOps");
        ops.set(host);
        // The token is read from the window's layout attributes, so it must have been set first;
        // the registry then maps it to the holder.
        final IBinder token = h.ime.getWindow().getWindow().getAttributes().token;
        InputMethodPrivilegedOperationsRegistry.put(token, ops);
        return received;
    }
}
