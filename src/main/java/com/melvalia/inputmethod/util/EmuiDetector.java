/*
 * Reports EMUI when the build property reader returns any non-null value for the EMUI API level
 * key.
 */
package com.melvalia.inputmethod.util;

public class EmuiDetector {

	private static boolean hasSystemProperty(String ... keys){
		BuildPropReader reader =BuildPropReader.getInstance();
		for(String key : keys){
			if(reader.getProperty(key)!=null){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isEmui(){
		return hasSystemProperty("ro.build.hw_emui_api_level");
	}
}
