/*
 * Robolectric tests of two debug screens. The first clicks the ad entry in the dialog list, builds
 * the activity from the intent that click started, and clicks the first of its five rows. The
 * second registers the lifecycle-logging keyboard as installed and checks that it creates an input
 * view.
 */
package com.melvalia.inputmethod.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.hitap.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void dialogListOpensTheAdScreen() {
        TestDialogActivity dialogs = Robolectric.buildActivity(TestDialogActivity.class).setup().get();
        ShadowListView list = shadowOf((ListView) dialogs.findViewById(R.id.lv));
        // populateItems lays out the list's rows so they can be searched by text and clicked.
        list.populateItems();

        // The clicked row is the one whose text contains TestAdActivity.TAG.
        list.performItemClick(list.findIndexOfItemContainingText(TestAdActivity.TAG));

        // The click only records a start in the shadow; the intent is then built into a real
        // activity by hand.
        Intent started = shadowOf(dialogs).getNextStartedActivity();
        assertEquals(TestAdActivity.class.getName(), started.getComponent().getClassName());
        TestAdActivity ads = Robolectric.buildActivity(TestAdActivity.class, started).setup().get();
        ListView rows = (ListView) ads.findViewById(R.id.lv);
        assertEquals(5, rows.getAdapter().getCount());
        shadowOf(rows).populateItems();
        // Clicking the first row checks that it runs without throwing.
        shadowOf(rows).performItemClick(0);
    }

    @Test
    public void lifecycleLoggingKeyboardStartsAsTheKeyboardDoes() {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> installed = new ArrayList<>();
        installed.add(new InputMethodInfo(app.getPackageName(), LifeCycleIME.class.getName(), "LifeCycleIME", null));
        shadowOf(imm).setInputMethodInfoList(installed);
        // The keyboard is listed as installed but none is enabled.
        shadowOf(imm).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());

        LifeCycleIME ime = Robolectric.buildService(LifeCycleIME.class).create().get();

        // onCreateInputView is called directly, as the system would after creating the service.
        assertNotNull(ime.onCreateInputView());
    }
}
