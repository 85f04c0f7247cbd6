/*
 * Drives the first-run path from the splash screen to the recommend screen under Robolectric. With
 * storage already granted, the splash is expected to start RecommendActivity and finish once the
 * main looper's virtual clock has moved on. That started intent is then used to build a new
 * RecommendActivity, after the task list and the initialization flag are set up, and the texts and
 * enabled states of its two setup buttons are checked.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    @Test
    public void splashLeadsToRecommendWithItsTwoSetupButtons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With storage granted up front, the splash's next start is the recommend screen rather
        // than the permission request that SplashPermissionTest answers.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the virtual clock by 1100 ms so that work the splash posted with a delay runs;
        // no real time is waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The host's part: the screen being opened is the top task, and on a first launch the
        // base resources are still being unpacked when it opens.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // Makes the task list report the component the splash started as the top activity.
        top.topActivity = next.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        // Polls for up to 600 × 100 ms = 60 s of real time and stops early once the flag is set;
        // after a timeout the test goes on anyway.
        for (int i = 0; i < 600 && !AppInitializer.getInstance().isInitialized(); i++) {
            Thread.sleep(100);
        }
        // Forcing the flag back to false makes the screen open as if unpacking were still under
        // way, however far the background work got.
        AppInitializer.getInstance().setInitialized(false);

        // Building from the splash's own intent carries over any extras the splash set.
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
        Button enable = recommend.findViewById(R.id.bt_active);
        Button choose = recommend.findViewById(R.id.bt_choose);
        assertEquals(recommend.getString(R.string.recommend_enable), enable.getText().toString());
        assertEquals(recommend.getString(R.string.recommend_choose), choose.getText().toString());
        // The keyboard is not enabled yet: only the first step can be taken.
        assertTrue(enable.isEnabled());
        assertFalse(choose.isEnabled());
    }
}
