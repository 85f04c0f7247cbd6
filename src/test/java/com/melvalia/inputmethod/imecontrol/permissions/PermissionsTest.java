package com.melvalia.inputmethod.imecontrol.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    private Application app;
    private final Boolean[] answer = new Boolean[1];
    private final PermissionRequestManager.PermissionCallback2 callback = granted -> answer[0] = granted;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(PermissionRequestManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Asks for the contacts permission without an activity and answers as the system would. */
    private PermissionsActivity askAndAnswer(int result) {
        PermissionRequestManager.getInstance(app).requestPermissions(callback, null, Manifest.permission.READ_CONTACTS);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        return activity;
    }

    @Test
    public void grantedAnswerReachesTheCaller() {
        PermissionsActivity activity = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals(Boolean.TRUE, answer[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedAnswerReachesTheCaller() {
        PermissionsActivity activity = askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(Boolean.FALSE, answer[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedAsksNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PermissionRequestManager.getInstance(app).requestPermissions(callback, null, Manifest.permission.READ_CONTACTS);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(answer[0]);
    }
}
