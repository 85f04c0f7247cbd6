/*
 * Response holder whose code is -1 until set, plus a message and one id, name, value and
 * description entry.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public class GooglePlayAddressResult {

    public int code = -1;
    public String message;

    public String description;
    public int id;
    public String name;
    public String value;

}
