/*
 * Reads an int or string field from a JSON object. It returns the caller's default for a null
 * object, an empty key, a missing key or a value that cannot be converted.
 */
package com.melvalia.inputmethod.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static boolean debug = false;

	public static Integer getInteger(JSONObject o, String key, Integer defaultValue){
		if(o!=null&&(!TextUtils.isEmpty(key))) try {
			return o.getInt(key);
		} catch (JSONException e) {
			// Failures are silent unless the static debug flag is set.
			if(debug)e.printStackTrace();
		}
		return defaultValue;
	}
	
	public static int getInt(JSONObject o, String key, int defaultValue){
		return getInteger(o, key, defaultValue);
	}
	
	public static String getString(JSONObject o, String key, String defaultValue){
		if(o!=null&&(!TextUtils.isEmpty(key))) try {
			return o.getString(key);
		} catch (JSONException e) {
			if(debug)e.printStackTrace();
		}
		return defaultValue;
	}
}
