/*
 * Builds intents that open the settings activity on a chosen page, and drops view references held
 * by the system input method manager through reflection. createTargetIntent adds page, tag and
 * caller extras on top of the base intent from createSettingsIntent.
 */
package com.melvalia.inputmethod.util;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;

import java.lang.reflect.Field;

/**
 * 
 * input method helper
 * 
 */

public class InputMethodHelper {

    /**
     * build the settings intent that opens the given target page
     */
    public static Intent createTargetIntent(String goWhere, String tag, int from) {
        // The context is whatever HitapApp.initConfig() returns; "press_one_back" is always set to
        // true.
        Intent intent = createSettingsIntent(HitapApp.initConfig());
        intent.putExtra("press_one_back", true);
        intent.putExtra("tag", tag);
        intent.putExtra("goWhere", goWhere);

        // Only the codes 1001, 1002 and 1003 are passed on as "call_from"; any other value leaves
        // that extra out.
        switch (from) {
            case 1001:
            case 1002:
            case 1003:
                intent.putExtra("call_from", from);
                break;
        }

        return intent;
    }

    public static Intent createSettingsIntent(Context context) {
        Intent intent = new Intent(context, HitapSettingsActivity.class);
        // NEW_TASK lets the intent be started from a non-Activity context, which Android otherwise
        // rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * clear the views held by the InputMethodManager
     */
    public static void clearInputMethodViews(Context context) {
        if (context == null) { return; }
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) { return; }
            // All three fields are looked up before any is changed. If one is missing on the
            // running platform, nothing is cleared and the exception is only printed.
            Field f_mCurRootView = imm.getClass().getDeclaredField(
                    "mCurRootView");
            Field f_mServedView = imm.getClass().getDeclaredField("mServedView");
            Field f_mNextServedView = imm.getClass().getDeclaredField(
                    "mNextServedView");

            if (!f_mCurRootView.isAccessible()) {
                f_mCurRootView.setAccessible(true);
            }
            // Each reference is set to null so the manager no longer holds the root, served or
            // next served view.
            Object curr = f_mCurRootView.get(imm);
            if (curr != null) {
                f_mCurRootView.set(imm, null);
            }

            if (!f_mServedView.isAccessible()) {
                f_mServedView.setAccessible(true);
            }

            curr = f_mServedView.get(imm);
            if (curr != null) {
                f_mServedView.set(imm, null);
            }

            if (!f_mNextServedView.isAccessible()) {
                f_mNextServedView.setAccessible(true);
            }
            curr = f_mNextServedView.get(imm);
            if (curr != null) {
                f_mNextServedView.set(imm, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
