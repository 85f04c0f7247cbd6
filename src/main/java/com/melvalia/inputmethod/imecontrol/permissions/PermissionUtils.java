/*
 * Static helpers over ContextCompat and ActivityCompat that the permission manager and its
 * activity use to check, request and judge permissions. getDeniedPermissions collects the
 * permissions not yet granted, requestPermissions starts the system request, allGranted reads a
 * result array, and hasAllPermissions gives a quick overall check.
 */
package com.melvalia.inputmethod.imecontrol.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static List<String> getDeniedPermissions(Context context, String... originPermissions) {
        // The missing permissions come back in input order and keep any duplicates. An empty input
        // gives an empty list.
        List<String> permissions = new ArrayList<>();
        for (String permission : originPermissions) {
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, permission)) {
                permissions.add(permission);
            }
        }

        return permissions;
    }

    public static void requestPermissions(Activity activity, int requestCode,
                                          String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * An empty array has no failing entry, so it yields true.
     */
    public static boolean allGranted(@NonNull int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAllPermissions(Context context, String... permissions) {
        //在6.0前默认有权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        // The loop stops at the first permission not granted. An empty argument list returns true.
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED !=
                    ContextCompat.checkSelfPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }
}
