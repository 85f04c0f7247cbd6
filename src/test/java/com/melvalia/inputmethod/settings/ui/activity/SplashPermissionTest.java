/*
 * Checks what the splash does with each answer to its storage request. openSplashAndAnswer starts
 * the splash and picks up the PermissionsActivity it launches. It then replays that request's
 * result as granted or denied and lets 1100 ms of virtual time pass. Each test then reads the next
 * start from the application's shadow.
 */
package com.melvalia.inputmethod.settings.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melvalia.inputmethod.imecontrol.permissions.PermissionRequestManager;
import com.melvalia.inputmethod.imecontrol.permissions.PermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashPermissionTest {

    private Application app;

    @Before
    public void setUp() {
        // Clears the static field named instance by reflection, so that no
        // PermissionRequestManager kept from an earlier test is reused and each test's request
        // starts fresh.
        ReflectionHelpers.setStaticField(PermissionRequestManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the splash, which asks for storage, and answers the request as the system would. */
    private SplashActivity openSplashAndAnswer(int result) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permission screen's start is recorded on the application's shadow, not the splash's,
        // so it is read from there.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity dialog = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The host's part: the system's permission screen that the request opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // The system's request start was taken off the queue just above; without that read it
        // would be the next start the tests see after the answer.
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting before the callback makes a later permission check agree with the granted
            // answer.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Delivers the answer with the same request code and permissions the activity asked with,
        // as the system would.
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // Advances the clock 1100 ms so that the splash's delayed step after the answer runs.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return splash;
    }

    @Test
    public void grantedStorageGoesOnToTheRecommendScreen() {
        SplashActivity splash = openSplashAndAnswer(PackageManager.PERMISSION_GRANTED);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedStorageClosesTheSplash() {
        SplashActivity splash = openSplashAndAnswer(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
