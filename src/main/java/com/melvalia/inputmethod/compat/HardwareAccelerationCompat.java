/*
 * Calls InputMethodService.enableHardwareAcceleration on the given service through a reflectively
 * found method and returns the boolean that ReflectionUtils.invoke yields.
 */
package com.melvalia.inputmethod.compat;

import android.inputmethodservice.InputMethodService;

import java.lang.reflect.Method;

public final class HardwareAccelerationCompat {

    private static final Method enableHardwareAccelerationMethod = ReflectionUtils.getMethod(
            InputMethodService.class, "enableHardwareAcceleration");

    public static boolean isHardwareAccelerated(InputMethodService ims) {
        return ReflectionUtils.invoke(ims, false, enableHardwareAccelerationMethod);
    }
}
