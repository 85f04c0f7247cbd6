/*
 * Coordinates runtime permission requests and gives one yes-or-no answer per request.
 * requestPermissions drops permissions already held and answers true at once when none remain.
 * Otherwise it files the callback under a new request code and asks through the given Activity or
 * through PermissionsActivity. onPermissionResult then removes that callback and reports whether
 * every result was granted. PermissionsActivity reaches the manager through getInstance, so
 * requests it serves must be made on that shared instance.
 */
package com.melvalia.inputmethod.imecontrol.permissions;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionRequestManager {

    public interface PermissionCallback2 {
        void onResult(boolean granted);
    }

    private static PermissionRequestManager instance;

    private final Map<Integer, PermissionCallback2> callbacks = new HashMap<>();

    private final Context context;

    private int requestCounter;

    public PermissionRequestManager(Context context) {
        this.context = context;
    }

    @NonNull
    public static synchronized PermissionRequestManager getInstance(@NonNull Context context) {
        // The first caller's context is kept; contexts passed on later calls are ignored.
        if (null == instance) {
            instance = new PermissionRequestManager(context);
        }
        return instance;
    }

    private synchronized int nextRequestCode() {
        // Pre-increment makes the first code 1, and each later request gets the next integer.
        return ++requestCounter;
    }

    public synchronized void requestPermissions(@NonNull PermissionCallback2 callback,
                                                @Nullable Activity activity,
                                                String... permissions) {
        List<String> deniedPermissions =
                PermissionUtils.getDeniedPermissions(context, permissions);
        // When every permission is already granted, the callback is invoked at once.
        if (deniedPermissions.isEmpty()) {
            callback.onResult(true);
            return;
        }

        int requestCode = nextRequestCode();
        String[] deniedArray =
                deniedPermissions.toArray(new String[deniedPermissions.size()]);
        // The callback is filed before the request goes out, so it is already in the map when the
        // result comes back.
        callbacks.put(requestCode, callback);
        if (null != activity) {
            PermissionUtils.requestPermissions(activity, requestCode, deniedArray);
        } else {
            PermissionsActivity.start(context, requestCode, deniedArray);
        }
    }

    public synchronized void onPermissionResult(int requestCode, String[] permissions,
                                                int[] grantResults) {
        PermissionCallback2 callback = callbacks.get(requestCode);
        // Removing the entry means each request code is answered once.
        callbacks.remove(requestCode);
        callback.onResult(PermissionUtils.allGranted(grantResults));
    }
}
