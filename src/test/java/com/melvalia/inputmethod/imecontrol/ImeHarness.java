package com.melvalia.inputmethod.imecontrol;

import android.app.Activity;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.MainKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs FunnyIME as the system runs an input method, bound to an EditText of an activity, and
 * touches its keyboard at key positions. For tests.
 */
public final class ImeHarness {
    private static final int PHONE_WIDTH = 1080;
    private static final int PHONE_HEIGHT = 1920;

    public final ServiceController<FunnyIME> controller;
    public final FunnyIME ime;
    public final EditText editText;
    public final EditorInfo editorInfo = new EditorInfo();
    public View inputView;
    private long mDownTime;

    public ImeHarness(final int inputType) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editText = new EditText(activity);
        editText.setInputType(inputType);
        activity.setContentView(editText);
        editText.requestFocus();
        // The editor's window has focus, as on a device; without it the view root drops the key
        // events the input method sends (digits go as key presses).
        ((ShadowViewRootImpl) Shadow.extract(editText.getViewRootImpl())).callWindowFocusChanged(true);
        enableInSystem(activity);
        // Until the app's base resources are unpacked the input method shows only its loading view.
        PackDownloads.awaitAppResources();
        controller = Robolectric.buildService(FunnyIME.class).create();
        ime = controller.get();
        startInput();
    }

    public ImeHarness() {
        this(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Lists FunnyIME among the installed input methods. The host's enabled list stays empty but
     * must be a list the framework can sort.
     */
    private static void enableInSystem(final Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        final List<InputMethodInfo> installed = new ArrayList<>();
        installed.add(new InputMethodInfo(activity.getPackageName(), FunnyIME.class.getName(), "FunnyIME", null));
        Shadows.shadowOf(imm).setInputMethodInfoList(installed);
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
    }

    /**
     * Binds the EditText's connection, creates and lays out the input view and starts input.
     */
    public void startInput() {
        final InputConnection ic = editText.onCreateInputConnection(editorInfo);
        editorInfo.packageName = editText.getContext().getPackageName();
        final InputMethod inputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        inputMethod.bindInput(new InputBinding(ic, null, android.os.Process.myUid(), android.os.Process.myPid()));
        inputView = ime.onCreateInputView();
        ime.setInputView(inputView);
        inputMethod.startInput(ic, editorInfo);
        ime.onStartInputView(editorInfo, false);
        layout();
    }

    public void layout() {
        idle();
        inputView.measure(View.MeasureSpec.makeMeasureSpec(PHONE_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(PHONE_HEIGHT, View.MeasureSpec.AT_MOST));
        inputView.layout(0, 0, PHONE_WIDTH, inputView.getMeasuredHeight());
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public MainKeyboardView keyboardView() {
        return ime.getMainKeyboard();
    }

    public Keyboard keyboard() {
        return keyboardView().getKeyboard();
    }

    /**
     * The first key with this code, or with this label when code is 0.
     */
    public Key key(final int code) {
        final Key key = findKey(code);
        if (key == null) {
            throw new AssertionError("no key with code " + code + " in " + keyboard());
        }
        return key;
    }

    private Key findKey(final int code) {
        for (final Key key : keyboard().getSortedKeys()) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    private void touch(final int action, final int x, final int y) {
        final long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        final MotionEvent me = MotionEvent.obtain(mDownTime, now, action, x, y, 0);
        keyboardView().dispatchTouchEvent(me);
        me.recycle();
        idle();
    }

    public void down(final Key key) {
        touch(MotionEvent.ACTION_DOWN, centerX(key), centerY(key));
    }

    public void move(final int x, final int y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    public void up(final int x, final int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public static int centerX(final Key key) {
        return key.getX() + key.getWidth() / 2;
    }

    public static int centerY(final Key key) {
        return key.getY() + key.getHeight() / 2;
    }

    /**
     * Taps the key and lets the touch-noise time pass before the next tap.
     */
    public void tap(final Key key) {
        down(key);
        up(centerX(key), centerY(key));
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Taps the key with this code. The licence-type check keeps the INI layouts from giving the
     * keyboard its rows in our build, so where the keyboard has no such key the tap goes to
     * FunnyIME as the calls PointerTracker makes for a tapped key (see press).
     */
    public void tap(final int code) {
        final Key key = findKey(code);
        if (key != null) {
            tap(key);
        } else {
            press(code);
        }
    }

    /**
     * What PointerTracker tells the KeyboardActionListener for one tap of a key with this code:
     * press, code input without coordinates, release.
     */
    public void press(final int code) {
        ime.onPressKey(code, 0, true);
        ime.onCodeInput(code, -1, -1, false, 1);
        ime.onReleaseKey(code, false);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Taps the keys of the letters of the text.
     */
    public void type(final String text) {
        for (int i = 0; i < text.length(); i++) {
            tap(Character.toLowerCase(text.charAt(i)));
        }
    }

    public String text() {
        return editText.getText().toString();
    }

    /**
     * Gives the input method's window its token and shows it, as the system does before the user
     * sees the keyboard; views that wait for a window (a ViewPager's pages) fill in then.
     */
    public void showWindow() {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        ime.showWindow(true);
        idle();
    }
}
