package com.melvalia.inputmethod.settings.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.melvalia.inputmethod.imecontrol.FunnyIME;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The host's part of setup: the system's input-method settings screen, the user ticking and
 * choosing the keyboard there, and the running-task list.
 */
public final class SetupHost {

    private SetupHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system has an input-method settings screen to open. */
    public static void hasInputMethodSettings() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.InputMethodSettings";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), info);
    }

    /** The user ticks the keyboard in the system's settings (or not). */
    public static void setImeEnabled(boolean enabled) {
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo ime = new InputMethodInfo(app().getPackageName(), FunnyIME.class.getName(), "FunnyIME", null);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(imm).setEnabledInputMethodInfoList(enabled
                ? Collections.singletonList(ime) : Collections.<InputMethodInfo>emptyList());
    }

    /** The user picks the keyboard in the system's picker. */
    public static void selectIme() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app().getPackageName() + "/" + FunnyIME.class.getName());
    }

    /** The screen being opened is the top task. */
    public static void onTop(Class<?> screen) {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app(), screen);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    /** The keyboard is enabled and chosen, as after setup. */
    public static void keyboardChosen() {
        setImeEnabled(true);
        selectIme();
    }

    /** The view taking the clicks for the text shown under root, or null when it is not shown. */
    public static View clickable(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user taps the button with that text in the dialog shown last. */
    public static void clickInDialog(String text) {
        clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }
}
