/*
 * Describes one settings entry: a type, an item id, a pvuvType value, the BaseManagerFragment
 * subclass to show, and a tag. The eight string constants, such as keyboard and store, name the
 * tags the entries use.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import com.melvalia.inputmethod.settings.fragmentmanager.BaseManagerFragment;

public class SettingEntry {

    public static final String KEYBOARD_TAG = "keyboard";
    public static final String STORE_TAG = "store";
    public static final String LAN_TAG = "lan";
    public static final String RATE5_TAG = "rate5";
    public static final String FACEBOOK_TAG = "facebook";
    public static final String FAQ_TAG = "faq";
    public static final String SETTING_TAG = "setting";
    public static final String ABOUT_TAG = "about";

    public int type;

    public int itemId;

    public int pvuvType;

    public Class<? extends BaseManagerFragment> fragmentClass;

    public String tag;
}
