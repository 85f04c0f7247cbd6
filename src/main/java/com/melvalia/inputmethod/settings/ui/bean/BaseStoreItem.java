/*
 * Base for store list entries: each subclass fixes its type, NORMAL_ITEM (0) or AD_ITEM (1), once
 * in its constructor, and getType reports it.
 */
package com.melvalia.inputmethod.settings.ui.bean;

public abstract class BaseStoreItem {

    public static final int NORMAL_ITEM = 0;
    public static final int AD_ITEM = 1;

    private final int mType;


    public BaseStoreItem(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }
}
