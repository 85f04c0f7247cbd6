/*
 * Mutable holder for one setting entry: position, name resource id, section, icon and a
 * new-feature flag. toString prints only position and nameID.
 */
package com.melvalia.inputmethod.settings.ui.bean;

import android.graphics.drawable.Drawable;

public class CanSettingBean {
	public int position;
	public int nameID;
	public String section;
	public Drawable icon;
	public boolean hasNewFeature;

	@Override
	public String toString() {
		return "CanSettingBean [position=" + position + ", nameID=" + nameID + "]";
	}

}
