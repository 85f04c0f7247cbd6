/*
 * Screen that asks for permissions on behalf of code that has no Activity of its own. start packs
 * the permissions and request code into extras. The first onResume sends the request, and
 * onRequestPermissionsResult passes the grant results to the shared PermissionRequestManager and
 * then finishes. The requestCode field doubles as a pending flag: -1 means no request has been
 * sent yet.
 */
package com.melvalia.inputmethod.imecontrol.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public final class PermissionsActivity extends Activity
        implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Saved across recreation, so a request already in flight is not sent a second time after, for
     * example, a rotation.
     */
    private int requestCode = -1;

    public static void start(@NonNull Context context, int requestCode,
                             @NonNull String... permissions) {
        Intent start = new Intent(context.getApplicationContext(), PermissionsActivity.class);
        start.putExtra("requested_permissions", permissions);
        start.putExtra("request_code", requestCode);
        // NEW_TASK is required when the caller's context is not an Activity. EXCLUDE_FROM_RECENTS
        // keeps this short-lived screen out of the recent tasks list.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh launch has no saved state and starts at -1, so onResume will send the request.
        requestCode = null != savedInstanceState
                ? savedInstanceState.getInt("request_code", -1)
                : -1;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("request_code", requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a -1 code triggers a request. A resume after the request has been sent, such as
        // when the system dialog closes, does nothing.
        if (requestCode == -1) {
            final Bundle extras = getIntent().getExtras();
            final String[] permissions =
                    extras.getStringArray("requested_permissions");
            requestCode = extras.getInt("request_code");
            PermissionUtils.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Reset before finishing, so a resume that comes before the finish does not reuse the old
        // code.
        this.requestCode = -1;
        PermissionRequestManager.getInstance(this).onPermissionResult(requestCode, permissions,
                grantResults);
        finish();
    }
}
