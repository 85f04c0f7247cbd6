/*
 * Public-field result holder for upgrade data; code starts at -1 until it is assigned.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class UpgradeResult {
    public int code = -1;
    public String message;
    public String description;
    public int status;
    public int versionCode;
    public String versionName;
    public String fileDownloadUrl;
    public long fileByte;
    public String md5;

}
