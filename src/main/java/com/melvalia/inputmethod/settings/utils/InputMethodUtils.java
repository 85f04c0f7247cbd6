/*
 * Checks and drives this app's standing as the system input method: whether it is enabled or
 * default, toggling or hiding the soft keyboard, and routing notification intents. isDefaultIme
 * gates most of the other methods. When this app is not default, the user is sent to
 * SettingSelectActivity; otherwise the keyboard or the settings screen is acted on directly.
 */
package com.melvalia.inputmethod.settings.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.activity.SettingSelectActivity;

import java.util.List;

public class InputMethodUtils {
    /**
     * Gives false unless this app is the default input method and a KeyboardSwitcher instance
     * exists; only then is the switcher's view state consulted.
     */
    public static boolean isKeyboardVisible() {
        Context context = HitapApp.initConfig();
        if (!isDefaultIme(context)) {
            return false;
        }
        KeyboardSwitcher keyboardSwitcher = KeyboardSwitcher.getInstance();
        if (null != keyboardSwitcher) {
            return keyboardSwitcher.isInputViewShown();
        }
        return false;
    }

    /**
     * A null context falls back to the one from HitapApp.initConfig(). SHOW_FORCED lets the toggle
     * show the keyboard without an explicit user request, and the call is skipped when another
     * input method is default.
     */
    public static void toggleKeyboard(Context context) {
        if (null == context) {
            context = HitapApp.initConfig();
        }
        if (!isDefaultIme(context)) {
            return;
        }
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Scans the enabled input methods for one whose package equals this app's. Enabled only means
     * switched on in system settings, not chosen as default.
     */
    public static boolean isImeEnabled(Context context) {
        InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> imeInfoList = imeManager.getEnabledInputMethodList();
        boolean isEnabled = false;
        for (int i = 0; i < imeInfoList.size(); i++) {
            InputMethodInfo imeInfo = imeInfoList.get(i);
            String packageName = imeInfo.getPackageName();
            if (null != packageName && packageName.equals(context.getPackageName())) {
                isEnabled = true;
                break;
            }
        }
        return isEnabled;
    }

    public static boolean isDefaultIme(Context context) {
        String currentIme = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The secure setting stores the default as a package/class component id. Matching the
        // package plus a slash keeps com.example from matching com.example2/Service.
        return null != currentIme && currentIme.startsWith(context.getPackageName() + "/");
    }

    /**
     * Returns true when it started the selection screen. NEW_TASK lets callers pass a context that
     * is not an activity.
     */
    public static boolean openImeSelectionIfNotDefault(Context context) {
        boolean hasGone = false;
        if (!InputMethodUtils.isDefaultIme(context)) {
            Intent intent = new Intent(context, SettingSelectActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            hasGone = true;
        }
        return hasGone;
    }

    /**
     * Returns true only when it starts another screen. When this app is not default, the selection
     * screen is started for result with request code 1006 and gets the caller's class name plus
     * the incoming notice extras. When it is default, only noticeType 2 with goWhere
     * justGoThemeStore opens the settings screen with tag store.
     */
    public static boolean handleNoticeIntent(Activity activity, Intent intent) {
        // If hitap input method is not default ime, go to ime selection page.
        if (!isDefaultIme(activity)) {
            Intent imeIntent = new Intent(activity, SettingSelectActivity.class);
            imeIntent.putExtra("caller", activity.getClass().getName());
            imeIntent.putExtra("noticeType", intent.getStringExtra("noticeType"));
            imeIntent.putExtra("goWhere", intent.getStringExtra("goWhere"));
            imeIntent.putExtra("theme_key", intent.getStringExtra("theme_key"));
            imeIntent.putExtra("downloadlexicon", intent.getStringExtra("downloadlexicon"));
            activity.startActivityForResult(imeIntent, 1006);
            return true;
        } else {    // Hitap input method is default ime.
            String noticeType = intent.getStringExtra("noticeType");
            if (!TextUtils.isEmpty(noticeType) && noticeType.equals("2")) {
                String goWhere = intent.getStringExtra("goWhere");
                if ("justGoThemeStore".equals(goWhere)) {
                    Intent settingIntent = new Intent(activity, HitapSettingsActivity.class);
                    settingIntent.putExtra("tag", "store");
                    settingIntent.putExtra("goWhere", "justGoThemeStore");
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(settingIntent);
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
