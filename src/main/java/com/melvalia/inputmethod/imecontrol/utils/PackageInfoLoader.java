/*
 * Fetches one package's info on a background thread and caches it by package name in a static LRU
 * cache shared by every loader. doInBackground asks the package manager for the first name passed
 * to execute. onPostExecute, on the main thread, caches a found info and then sets the waiting
 * BlockingValue to an AppWorkaround built from it. getPackageInfo reads only that cache, so it
 * returns null for a name until a load of that name has finished.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.LruCache;

import com.melvalia.inputmethod.compat.AppWorkaround;

/**
 * Reads the package info of the editor's app off the main thread and hands its workaround to the
 * waiting value. Loaded infos are kept by package name.
 */
public class PackageInfoLoader extends AsyncTask<String, Void, PackageInfo> {
    private static final int MAX_CACHE_ENTRIES = 64;
    /**
     * Holds up to 64 infos; once full, the least recently used entry is dropped.
     */
    private static final LruCache<String, PackageInfo> sCache = new LruCache<>(MAX_CACHE_ENTRIES);

    private Context mContext;
    private final BlockingValue<AppWorkaround> mResult;

    public PackageInfoLoader(final Context context, final BlockingValue<AppWorkaround> result) {
        mContext = context;
        mResult = result;
    }

    public static PackageInfo getPackageInfo(final String packageName) {
        if (packageName == null) {
            return null;
        }
        return sCache.get(packageName);
    }

    @Override
    protected PackageInfo doInBackground(final String... packageNames) {
        final PackageManager pm = mContext.getPackageManager();
        // The context is not kept once the package manager has been fetched.
        mContext = null;
        // Only the first name is used; a null or unknown name yields a null result.
        if (pm == null || packageNames[0] == null) {
            return null;
        }
        try {
            return pm.getPackageInfo(packageNames[0], 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final PackageInfo info) {
        if (info != null) {
            sCache.put(info.packageName, info);
        }
        // The value is set whether or not an info was found, so a null info also reaches
        // AppWorkaround.
        mResult.set(new AppWorkaround(info));
    }
}
