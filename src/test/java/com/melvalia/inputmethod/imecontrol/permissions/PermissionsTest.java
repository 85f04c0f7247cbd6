/*
 * Asking for a permission the application already holds must start no activity and must answer the
 * callback with TRUE right away.
 */
package com.melvalia.inputmethod.imecontrol.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A granted and a refused answer through PermissionsActivity are covered by SplashPermissionTest,
 * whose splash asks through this manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private Application app;
    /**
     * The lambda cannot assign a local, so the answer goes into a one-element array. It stays null
     * if the callback never runs.
     */
    private final Boolean[] answer = new Boolean[1];
    private final PermissionRequestManager.PermissionCallback2 callback = granted -> answer[0] = granted;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build a new manager on this test's application.
        ReflectionHelpers.setStaticField(PermissionRequestManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void alreadyGrantedAsksNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PermissionRequestManager.getInstance(app).requestPermissions(callback, null, Manifest.permission.READ_CONTACTS);
        // No started activity means the user was never asked.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Boolean.TRUE, answer[0]);
    }
}
