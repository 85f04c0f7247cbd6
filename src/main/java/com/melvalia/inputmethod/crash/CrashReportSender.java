/*
 * Turns one saved crash report into a JSON POST to ApiConfig.CRASH_REPORT_URL. It adds the Android
 * release, the manufacturer and model, and the device and channel ids, appends keyboard and theme
 * state to the log, and queues a Volley JsonObjectRequest through RequestManager. The caller's
 * listener is called only on a successful response; errors are ignored, so the caller keeps its
 * data for a later retry.
 */
package com.melvalia.inputmethod.crash;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.request.RequestManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.AppUtils;
import com.melvalia.inputmethod.util.DeviceUtils;

import org.json.JSONObject;

public class CrashReportSender {

    public static void send(Context context, String version, final String errTitle,
                            String baseInfo, String errLog, final String dateTime,
                            final Response.Listener<JSONObject> listener) {
        String os = androidVersion();
        String type = deviceModel();
        String terminalId = DeviceUtils.getDeviceId2();
        String channelId = AppUtils.getChannelId(context);
        try {
            // Appends a separator holding the version, or placeholder text when the version is
            // null. Then come the current keyboard language, the theme id, whether a layout is
            // enabled for that language, the selected keyboard index for "hi_IN" and the signature
            // MD5. A null errLog makes the StringBuilder constructor throw; the catch at the end
            // swallows that, and nothing is queued.
            errLog = new StringBuilder(errLog).append("-------------------------UserHelpInfo"
                    + (version == null ? "unknow verison" : version) + "----------------------------\n").toString();
            String lan = KeyboardProperties.CurLanguage.getValue();
            errLog += "keyboard lan = " + lan + "\n";
            errLog += "theme = " + KeyboardProperties.ThemeId.getValue() + "\n";
            errLog += "has lexicon = " + ThemeManager2.isLayoutEnabled(lan);
            int index = ThemeManager2.getInstance().getSelectedKeyboard("hi_IN");
            errLog += "\nkeyboard num = " + index + "\n";
            errLog += "Signature = " + AppUtils.getSignatureMd5();
            // JSONObject.put with a null value removes the key, so a missing field is left out of
            // the body rather than sent as null.
            JSONObject param = new JSONObject();
            param.put("errTitle", errTitle);
            param.put("baseInfo", baseInfo);
            param.put("errLog", errLog);
            param.put("versionName", version);
            param.put("os", os);
            param.put("type", type);
            param.put("dateTime", dateTime);
            param.put("terminalId", terminalId);
            param.put("channelId", channelId);
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    ApiConfig.CRASH_REPORT_URL,
                    param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A null listener is allowed; the response is then simply dropped.
                            if(listener != null) {
                                listener.onResponse(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Failures are dropped without calling the listener, so CrashHandler keeps
                        // the report file.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }
            );
            RequestManager.getInstance().addDownloadRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String androidVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String deviceModel() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
