/*
 * Sorts sound beans for display in this order: theme sounds first by ascending audioId, then
 * downloaded packs with the newest first. After those come the remaining entries by ascending
 * audioId, with the MORE entry after them.
 */
package com.melvalia.inputmethod.keyboard.customtheme.customsound;

import java.util.Comparator;

/**
 * This is a raw Comparator, so anything passed in that is not a CustomSoundBean fails its cast
 * with a ClassCastException.
 */
public class CustomSoundComparator implements Comparator {

	@Override
	public int compare(Object obj, Object anotherObj) {
		CustomSoundBean item = (CustomSoundBean) obj;
		CustomSoundBean anotherItem = (CustomSoundBean) anotherObj;
		return compareBeans(item, anotherItem);
	}

	public int compareBeans(CustomSoundBean item, CustomSoundBean anotherItem) {
		if (item.soundType == CustomSoundBean.THEME_TYPE && anotherItem.soundType != CustomSoundBean.THEME_TYPE) {
			return -1;
		} else if (item.soundType != CustomSoundBean.THEME_TYPE && anotherItem.soundType == CustomSoundBean.THEME_TYPE) {
			return 1;
		} else if (item.soundType == CustomSoundBean.THEME_TYPE && anotherItem.soundType == CustomSoundBean.THEME_TYPE) {
			// The audioIds are subtracted, so audioId 3 against 5 gives -2 and 3 sorts first.
			return item.audioId - anotherItem.audioId;
		} else if (item.state == CustomSoundBean.DOWNLOADED && anotherItem.state != CustomSoundBean.DOWNLOADED) {
			return -1;
		} else if (item.state != CustomSoundBean.DOWNLOADED && anotherItem.state == CustomSoundBean.DOWNLOADED) {
			return 1;
		} else if (item.state == CustomSoundBean.DOWNLOADED && anotherItem.state == CustomSoundBean.DOWNLOADED) {
			// The arguments are swapped so the later downloadTime sorts first. For example, times
			// 200 and 100 put the 200 item ahead.
			return Long.compare(anotherItem.downloadTime, item.downloadTime);
		} else if (item.audioId == CustomSoundBean.MORE) {
			return 1;
		} else if (anotherItem.audioId == CustomSoundBean.MORE) {
			return -1;
		}
		return item.audioId - anotherItem.audioId;
	}
}
