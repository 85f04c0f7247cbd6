/*
 * Finds this package's InputMethodInfo through the InputMethodManager once and keeps it, and
 * copies each InputMethodInfo's subtypes into a list cached per InputMethodInfo. Every public
 * method synchronizes on the instance, so lookups, cache fills and reset never interleave. After
 * reset, both caches are rebuilt on the next call.
 */
package com.melvalia.inputmethod.imecontrol;

import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.melvalia.inputmethod.crash.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cache for subtypes of an input method.
 */

class InputMethodSubtypeCache {

    private final InputMethodManager inputMethodManager;
    private final String packageName;
    /**
     * Keyed by InputMethodInfo, so hits depend on its equals and hashCode; the values are the very
     * lists handed to callers.
     */
    private final HashMap<InputMethodInfo, List<InputMethodSubtype>> subtypeCache;
    /**
     * Null until the first successful lookup and again after reset.
     */
    private InputMethodInfo cachedInputMethod;

    public InputMethodSubtypeCache(InputMethodManager inputMethodManager, String packageName) {
        this.inputMethodManager = inputMethodManager;
        this.packageName = packageName;
        subtypeCache = new HashMap<>();
    }

    public synchronized InputMethodInfo getInputMethodInfo() {
        if (cachedInputMethod != null) {
            return cachedInputMethod;
        }

        List<InputMethodInfo> inputMethodList = inputMethodManager.getInputMethodList();
        if (inputMethodList == null || inputMethodList.isEmpty()) {
            // Falls back to the enabled list only when the full list is null or empty.
            inputMethodList = inputMethodManager.getEnabledInputMethodList();
        }

        // The first entry whose package name matches is cached and returned.
        for (InputMethodInfo imi : inputMethodList) {
            if (imi.getPackageName().equals(packageName)) {
                cachedInputMethod = imi;
                return imi;
            }
        }

        // Before failing, the list contents are reported through CrashHandler; any exception from
        // reporting is swallowed so the RuntimeException below is still thrown.
        try {
            StringBuilder sbStringBuilder = new StringBuilder();
            if (inputMethodList.isEmpty()) {
                sbStringBuilder.append("inputMethodList is empty: true\n");
            } else {
                sbStringBuilder.append("inputMethodList:" + inputMethodList.toString() + "\n");
            }
            CrashHandler.getInstance().report(new Exception(sbStringBuilder.toString()), true);
        } catch (Exception ex) {

        }

        throw new RuntimeException("Input method id for " + packageName + " not found.");
    }

    /**
     * The cache is keyed by the argument, and the subtypes are read from that same InputMethodInfo.
     */
    public synchronized List<InputMethodSubtype> getSubtypes(InputMethodInfo inputMethodInfo) {
        // A hit returns the same list instance, so changes a caller makes to it are seen by later
        // callers.
        List <InputMethodSubtype> subtypes = subtypeCache.get(inputMethodInfo);
        if (subtypes != null) {
            return subtypes;
        }

        InputMethodInfo key = inputMethodInfo;
        subtypes = new ArrayList<>(key.getSubtypeCount());
        // Subtypes are copied in index order, so list positions match getSubtypeAt.
        for (int i = 0; i < key.getSubtypeCount(); ++i) {
            subtypes.add(key.getSubtypeAt(i));
        }
        subtypeCache.put(inputMethodInfo, subtypes);
        return subtypes;
    }

    public synchronized void reset() {
        cachedInputMethod = null;
        subtypeCache.clear();
    }

}
