package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.keyboard.old.LanguageItem;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.preferences.KeyboardProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The language key's popup lists the active languages; choosing one asks the system for its
 * subtype, and the system's subtype change loads that language's keyboard and word list. The host
 * does not switch subtypes, so the test lists the subtypes the app registers and delivers the
 * change as the system does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageSwitchTest {
    private ImeHarness h;

    @After
    public void stop() {
        KeyboardProperties.CurLanguage.setValueAndCommit("en_US");
        DefaultProperties.pref_activelanguage.setValueAndCommit(Collections.singletonList("en_US"));
        h.controller.destroy();
    }

    @Test
    public void choosingALanguageLoadsItsKeyboardAndWordList() {
        DefaultProperties.pref_activelanguage.setValueAndCommit(Arrays.asList("en_US", "ko_KR"));
        InputMethodSubtype korean = InputMethodSwitcher.createSubtype("ko_KR");
        h = new ImeHarness();
        listSubtypes(InputMethodSwitcher.createSubtype("en_US"), korean);
        InputMethodSwitcher.getInstance().refresh();
        h.showWindow();

        h.ime.onCustomRequest(1);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView languages = (ListView) popup.getContentView().findViewById(R.id.lv_lans);
        // Both active languages, from the language table, and the settings row.
        assertEquals(3, languages.getCount());
        for (int i = 0; i < languages.getCount(); i++) {
            if ("ko_KR".equals(((LanguageItem) languages.getItemAtPosition(i)).abbreviation)) {
                Shadows.shadowOf(languages).performItemClick(i);
            }
        }
        if (popup.isShowing()) {
            // The language has several layouts: the first one is taken.
            ListView layouts = (ListView) popup.getContentView().findViewById(R.id.lv_keyboard);
            layouts.getAdapter().getView(0, null, layouts).performClick();
        }
        assertTrue(!popup.isShowing());
        h.ime.onCurrentInputMethodSubtypeChanged(korean);
        ImeHarness.idle();

        assertEquals("ko_KR", KeyboardProperties.CurLanguage.getValue());
        assertEquals("ko_KR", h.keyboard().mId.getLocale().toString());
        h.type("ㅎㅏㄴ");
        Suggestions.await(h, "한국");
    }

    /** The system's entry for FunnyIME with the subtypes the app registers for its languages. */
    private static void listSubtypes(InputMethodSubtype... subtypes) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = app.getPackageName();
        ri.serviceInfo.name = FunnyIME.class.getName();
        ri.serviceInfo.applicationInfo = new ApplicationInfo();
        ri.serviceInfo.applicationInfo.packageName = app.getPackageName();
        List<InputMethodSubtype> list = Arrays.asList(subtypes);
        InputMethodInfo info = ReflectionHelpers.callConstructor(InputMethodInfo.class,
                ClassParameter.from(ResolveInfo.class, ri), ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, null), ClassParameter.from(List.class, list),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        Shadows.shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
    }
}
