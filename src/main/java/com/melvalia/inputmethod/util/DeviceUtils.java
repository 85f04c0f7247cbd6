/*
 * Static device and environment queries built on Android system services: a hashed device
 * identifier, screen size class and resolution, a right-to-left locale test, SIM country, a coarse
 * network label and the CPU family. Most methods obtain their Context from HitapApp.initConfig()
 * or take one from the caller, and read live values on each call. The CPU family is the one piece
 * of shared state: readCpuType caches the ABI-derived name in cpuType, and isArmCpu() reports
 * false until detectArmCpu() has been called to set the flag from it.
 */
package com.melvalia.inputmethod.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.melvalia.inputmethod.HitapApp;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.xutils.common.util.MD5;

public class DeviceUtils {
    private static final String TAG = "j";

    /**
     * Concatenates the telephony device id, the Android id and the build serial, then returns the
     * MD5 of that text, so the same values give the same result on every call. A part that comes
     * back null is appended by StringBuilder as the text "null".
     */
    public static String getDeviceId2() {

        Context context = HitapApp.initConfig();
        String deviceId = "";
        try {
            // Reading the telephony id can throw, for instance without the phone-state permission;
            // the exception is swallowed and the id stays empty so the other two parts still
            // contribute.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }
        String androidId = "";


        androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serial = Build.SERIAL;

        StringBuilder deviceNo = new StringBuilder();
        deviceNo.append(deviceId);
        deviceNo.append(androidId);
        deviceNo.append(serial);
        LogUtils.debug(TAG, "deviceId = " + deviceId + " , androidId = " + androidId + " , serialNumber = " + serial);
        String md5 = "";
        try {
            // If hashing throws, the fallback is the hex form of the raw UTF-8 bytes, not a hash;
            // if that also fails, the empty string set above is returned.
            md5 = MD5.md5(deviceNo.toString());
        } catch (Exception e) {
            try {
                md5 = MD5.toHexString(deviceNo.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        LogUtils.debug(TAG, "md5 = " + md5);
        return md5;
    }

    public static String getAndroidId() {
        Context context = HitapApp.initConfig();
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static boolean isLargeScreen() {
        Context context = HitapApp.initConfig();
        Configuration configuration = context.getResources().getConfiguration();
        int screenLayout = configuration.screenLayout;
        // The masked size bits are compared as an ordered value, so both large and xlarge layouts
        // count as large, while normal and small do not.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return true;
        return false;
    }

    public static boolean isRtlLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String languageCountry = language + "_" + country;
        // Any language starting with "ar" matches whatever the country, e.g. "ar_EG"; Hebrew, Urdu
        // and Persian match only with the listed country, so "fa_AF" returns false.
        if (languageCountry.startsWith("ar")
                || languageCountry.equals("iw_IL") || languageCountry.equals("he_IL")
                || languageCountry.equals("ur_PK") || languageCountry.equals("fa_IR"))
            return true;
        return false;
    }

    /**
     * Falls back to the default locale's country when the SIM reports none, and lowercases with
     * Locale.US so a device locale such as Turkish cannot change how "I" is lowered; any exception
     * yields an empty string.
     */
    public static String getSimCountry(Context context) {
        try {
            String simCountry;
            TelephonyManager manager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            simCountry = manager.getSimCountryIso();
            if (TextUtils.isEmpty(simCountry)) {
                simCountry = Locale.getDefault().getCountry();
            }
            return simCountry.toLowerCase(Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike getSimCountry there is no locale fallback: a null SIM country becomes an empty
     * string.
     */
    public static String getSimCountryIso2(Context context) {
        try {
            TelephonyManager manager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            String simCountryIso = manager.getSimCountryIso();
            if (simCountryIso == null) {
                simCountryIso = "";
            }
            return simCountryIso.toLowerCase(Locale.US);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getNetworkOperatorName2(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return phone.getNetworkOperatorName();
    }

    public static String getUnknownValue() {
        return "unknown";
    }

    public static String getUnknownName() {
        return "unknown";
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    public static String getDeviceModel() {
        return (Build.MANUFACTURER + " " + Build.MODEL);
    }

    @SuppressLint("NewApi")
    public static String getScreenResolution(Context context) {
        int screenWidth = 0, screenHeight = 0;
        int currentapiVersion = Build.VERSION.SDK_INT;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        // The width comes from getMetrics in all cases, while the height source depends on API
        // level: the metrics height below HONEYCOMB_MR2, a getRealHeight method found by
        // reflection at MR2, a getRawHeight method found the same way before JELLY_BEAN_MR1, and
        // getRealMetrics from then on, which includes area taken by system bars.
        if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = dm.heightPixels;
        } else if (currentapiVersion == Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method method = display.getClass().getMethod("getRealHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentapiVersion > Build.VERSION_CODES.HONEYCOMB_MR2 && currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method method = display.getClass().getMethod("getRawHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        if (screenWidth > screenHeight) {
            return "" + screenHeight + "X" + screenWidth;
        } else {
            return "" + screenWidth + "X" + screenHeight;
        }
    }

    /**
     * Returns "wifi", "wrap" for mobile data behind a default proxy host, "3G" or "2G" for other
     * mobile data, and "no_network" both when nothing is connected and when the connected network
     * has another type, such as Ethernet.
     */
    public static String getNetworkType2(Context context) {
        String netType = "no_network";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            String nType = info.getTypeName();
            if ("WIFI".equalsIgnoreCase(nType)) {
                netType = "wifi";
            } else if ("MOBILE".equalsIgnoreCase(nType)) {
                String proxyAddress = Proxy.getDefaultHost();
                if (TextUtils.isEmpty(proxyAddress)) {
                    netType = is3GNetwork(context) ? "3G" : "2G";
                } else {
                    netType = "wrap";
                }
            }
        }
        return netType;
    }

    /**
     * EVDO, HSPA-family, UMTS, EHRPD and LTE types return true, so 4G is labelled "3G" by the
     * caller; GPRS, EDGE, CDMA, 1xRTT, iDEN, UNKNOWN and any unlisted type return false and so
     * become "2G".
     */
    private static boolean is3GNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telephonyManager.getNetworkType();
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;      //2.5G
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;      //2.75G
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;      //2G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;      //3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;      //3.5G
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;      //2G
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;      //3.5G
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;      //3.5G
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;     //3G
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;     //2G
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;     //3G
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;     //4G
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;     //3G
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;    //3G
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;    //3G
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;     //UnKnow
            default:
                return false;
        }
    }

    /**
     * Stays false until detectArmCpu() runs, so callers reading isArmCpu() before that get a
     * non-ARM answer.
     */
    private static boolean isArmCpu = false;

    public static boolean isArmCpu() {
        return isArmCpu;
    }

    public static void detectArmCpu() {
        String cpuType = readCpuType();
        // readCpuType yields only "X86" or "ARM", so the flag is true exactly when the preferred
        // ABI does not start with "x86".
        isArmCpu = "ARM".equalsIgnoreCase(cpuType);
    }

    private static String cpuType;

    /**
     * Cached after the first read. The device's preferred ABI (Build.SUPPORTED_ABIS) names the CPU
     * family: an "x86" or "x86_64" ABI means X86, any other ARM.
     */
    private static String readCpuType() {
        if (TextUtils.isEmpty(cpuType) == false) {
            return cpuType;
        }
        cpuType = Build.SUPPORTED_ABIS[0].startsWith("x86") ? "X86" : "ARM";
        return cpuType;
    }
}
