/*
 * Requests cursor-position updates from an input connection through a reflectively found
 * requestCursorUpdates method, turning two booleans into the platform's flag bits.
 */
package com.melvalia.inputmethod.compat;

import android.view.inputmethod.InputConnection;

public final class CursorUpdateCompat {
    private static final ReflectionUtils.ClassWrapper reflectionHelper =
            new ReflectionUtils.ClassWrapper(InputConnection.class);
    private static final ReflectionUtils.BooleanMethodWrapper requestCursorUpdatesMethod =
            reflectionHelper.getMethod("requestCursorUpdates", false, int.class);

    private static int immediateFlag = InputConnection.CURSOR_UPDATE_IMMEDIATE;
    private static int cursorMonitorFlag = InputConnection.CURSOR_UPDATE_MONITOR;

    /**
     * False when the lookup at class load found no requestCursorUpdates method;
     * requestCursorUpdates then returns false without calling anything.
     */
    public static boolean isSupported() {
        return requestCursorUpdatesMethod != null;
    }

    private static boolean requestUpdatesWithFlags(InputConnection ic, int flags) {
        if (!isSupported()) {
            return false;
        }
        return requestCursorUpdatesMethod.invoke(ic, flags);
    }

    public static boolean requestCursorUpdates(InputConnection ic, boolean enableMonitor, boolean requestImmediate) {
        // Both booleans false leave 0; monitor alone gives CURSOR_UPDATE_MONITOR, and both give
        // the two bits ORed together.
        int flag = 0;
        if (enableMonitor) {
            flag |= cursorMonitorFlag;
        }
        if (requestImmediate) {
            flag |= immediateFlag;
        }
        return requestUpdatesWithFlags(ic, flag);
    }

}
