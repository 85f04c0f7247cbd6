/*
 * Decides where a download of a given byte size can go by comparing free space on internal storage
 * and on the external card against sizes already reserved. Reservations are kept in two counters
 * that callers raise with the add methods and lower with the release methods; each check subtracts
 * them from free space before accepting a request. The location checks return 0 for nowhere, 1 for
 * internal and 2 for the card, and getStoragePath turns 1 or 2 into a directory. A failed check
 * sends a report through CrashHandler whose message names the content kind when the size is one of
 * the values getSpaceForType produces.
 */
package com.melvalia.inputmethod.util;

import android.os.Environment;
import android.os.StatFs;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.crash.CrashHandler;
import com.melvalia.inputmethod.settings.AppConfig;

import java.io.File;
import java.text.DecimalFormat;

public class StorageSpaceUtils {

    /**
     * Bytes reserved by work in progress. They are changed only through synchronized methods of
     * this class, so updates from several threads are serialized on the class lock.
     */
    private static long usedInternalSpace = 0;
    private static long usedSdcardSpace = 0;

    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    /**
     * Requires free space strictly greater than reserved plus requested: with 10 MB free and 4 MB
     * reserved, a 6 MB request gives 10 > 10, which is false, so it is reported and refused.
     */
    public synchronized static boolean checkInternalSpace(long space) {
        long availSpace = getInternalAvailable();
        long used = getInternalUsage();
        if (availSpace > used + space) {
            return true;
        } else {
            String detail = "don't has enough space for other";
            // Sizes are matched exactly against the values from getSpaceForType; any other size
            // keeps the generic message.
            if (space == 33554442) {
                detail = "don't has enough space install apk";
            } else if (space == 1048581) {
                detail = "don't has enough space install facemap";
            } else if (space == 2097160) {
                detail = "don't has enough space install sound";
            } else if (space == 3145729) {
                detail = "don't has enough space install theme";
            } else if (space == 3145734) {
                detail = "don't has enough space install emoji";
            } else if (space == 3145735) {
                detail = "don't has enough space install sticker";
            } else if (space == 5242883) {
                detail = "don't has enough space install word";
            } else if (space == 6291458) {
                detail = "don't has enough space install lan";
            } else if (space == 6291465) {
                detail = "don't has enough space install font";
            } else if (space == 1048580) {
                detail = "don't has enough space install keyboard";
            }
            CrashHandler.getInstance().reportAsync(new Exception(detail), true);
        }
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        StorageSpaceUtils.enabled = enabled;
    }

    private static boolean enabled = true;

    /**
     * Returns 0 when internal storage lacks room, 2 when both internal storage and the card have
     * room, and 1 when only internal storage does; a card result therefore also requires internal
     * space.
     */
    public synchronized static int checkInstallSpace(long space) {
        if (checkInternalSpace(space)) {
            if (checkSdcardSpace(space))
                return 2;
            return 1;
        }
        return 0;
    }

    public synchronized static int checkStorageLocation(long space) {
        // With external storage mounted or Google Play present, only the card is considered and
        // the result is 2 or 0; otherwise only internal storage is checked, giving 1 or 0.
        if (AppUtils.isExternalStorageMounted() || AppUtils.isGooglePlayInstalled(HitapApp.initConfig())) {
            if (checkSdcardSpace(space))
                return 2;
        } else if (checkInternalSpace(space)) {
            return 1;
        }
        return 0;
    }

    public synchronized static int checkDataLocation(long space) {
        // Same decision as checkStorageLocation.
        if (AppUtils.isExternalStorageMounted() || AppUtils.isGooglePlayInstalled(HitapApp.initConfig())) {
            if (checkSdcardSpace(space))
                return 2;
        } else if (checkInternalSpace(space)) {
            return 1;
        }
        return 0;
    }

    /**
     * Maps 2 to a "funny" folder under the external storage directory, 1 to the app's cache
     * directory, and any other code to null.
     */
    public static String getStoragePath(int storageLocation) {
        if (storageLocation == 2) return AppConfig.externalStorageDirectory + "/" + "funny";
        if (storageLocation == 1) return HitapApp.initConfig().getCacheDir().getAbsolutePath();
        return null;
    }

    /**
     * An unmounted card refuses without a report; a card whose statistics cannot be read has -1
     * available, so it fails the comparison and is reported.
     */
    public synchronized static boolean checkSdcardSpace(long space) {
        if (!isSdcardMounted())
            return false;
        long availSpace = getSdcardAvailable();
        long used = getSdcardUsage();
        if (availSpace > used + space)
            return true;
        else {
            String detail = "don't has enough sdcard space for other";
            if (space == 33554442) {
                detail = "don't has enough sdcard space install apk";
            } else if (space == 2097160) {
                detail = "don't has enough sdcard space install sound";
            } else if (space == 3145729) {
                detail = "don't has enough sdcard space install theme";
            } else if (space == 6291458) {
                detail = "don't has enough sdcard space install lan";
            }
            CrashHandler.getInstance().reportAsync(new Exception(detail), true);
        }
        return false;
    }

    public synchronized static void addInternalUsage(long space) {
        usedInternalSpace += space;
    }

    public synchronized static void releaseInternalUsage(long space) {
        // The counter is not clamped: releasing more than was added makes it negative and enlarges
        // the apparent free space.
        usedInternalSpace -= space;
    }

    public synchronized static long getInternalUsage() {
        return usedInternalSpace;
    }

    public synchronized static void addSdcardUsage(long space) {
        usedSdcardSpace += space;
    }

    public synchronized static void releaseSdcardUsage(long space) {
        usedSdcardSpace -= space;
    }

    public synchronized static long getSdcardUsage() {
        return usedSdcardSpace;
    }

    public static boolean isSdcardMounted() {
        String sdcardStatu = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardStatu))
            return true;
        else
            return false;
    }

    private static long getInternalAvailable() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are held in long before multiplying, so the byte count does not overflow
        // int on large volumes.
        return availableBlocks * blockSize;
    }

    private static long getSdcardAvailable() {
        if (isSdcardMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = null;
            try {
                stat = new StatFs(path.getPath());
            } catch (IllegalArgumentException e) {
                // -1 can never exceed a non-negative used plus requested total, so callers treat
                // an unreadable card as full.
                return -1;
            }
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        return -1;
    }

    /**
     * Maps a content type code to the size to reserve and check; type 4 and any unlisted code,
     * such as 8, get the default 33554442.
     */
    public static long getSpaceForType(int type) {
        long space = 33554442;
        if (type == 5)
            space = 5242883;
        else if (type == 3)
            space = 3145734;
        else if (type == 6)
            space = 1048580;
        else if (type == 1)
            space = 6291458;
        else if (type == 4)
            space = 33554442;
        else if (type == 2)
            space = 2097160;
        else if (type == 0)
            space = 3145729;
        else if (type == 7)
            space = 1048581;
        else if (type == 9)
            space = 6291465;
        return space;
    }


}
