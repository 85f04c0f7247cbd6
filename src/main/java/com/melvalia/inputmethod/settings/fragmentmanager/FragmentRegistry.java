/*
 * Builds the settings drawer's entry table in the constructor and answers lookups by tag or by
 * menu id. getTagClassMap derives the tag-to-page-class map that a page host needs, leaving out
 * entries without a class. Entries keep registration order, so when a tag or id repeats the first
 * match wins.
 */
package com.melvalia.inputmethod.settings.fragmentmanager;

import com.melvalia.inputmethod.settings.ui.bean.SettingEntry;
import com.melvalia.inputmethod.settings.ui.fragment.AboutFragment;
import com.melvalia.inputmethod.settings.ui.fragment.FAQFragment;
import com.melvalia.inputmethod.settings.ui.fragment.KeyboardStyleFragment;
import com.melvalia.inputmethod.settings.ui.fragment.SettingLanFragment2;
import com.melvalia.inputmethod.settings.ui.fragment.SettingsFragment;
import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer's entries: each menu item, its page tag, its view-count type (-1 for none) and the
 * page class. rate5 and facebook open outside pages and have no class.
 */
public class FragmentRegistry {

    /**
     * The store page is built with the store screens; it is looked up by name so that the drawer
     * works without them.
     */
    private static final String STORE_FRAGMENT = "com.melvalia.inputmethod.settings.ui.fragment.HitapStoreFragment";

    private final List<SettingEntry> entries = new ArrayList<>();

    public FragmentRegistry() {
        // storeClass() can return null. The store entry then stays in the list but, like rate5 and
        // facebook, drops out of getTagClassMap.
        add(R.id.nav_store, SettingEntry.STORE_TAG, storeClass());
        add(R.id.nav_keyboard, SettingEntry.KEYBOARD_TAG, KeyboardStyleFragment.class);
        add(R.id.nav_lan, SettingEntry.LAN_TAG, SettingLanFragment2.class);
        add(R.id.nav_setting, SettingEntry.SETTING_TAG, SettingsFragment.class);
        add(R.id.rate, SettingEntry.RATE5_TAG, null);
        add(R.id.follow, SettingEntry.FACEBOOK_TAG, null);
        add(R.id.nav_faq, SettingEntry.FAQ_TAG, FAQFragment.class);
        add(R.id.nav_about, SettingEntry.ABOUT_TAG, AboutFragment.class);
    }

    /**
     * A missing class gives null instead of an exception. The cast from Class<?> is unchecked,
     * which is why the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends BaseManagerFragment> storeClass() {
        try {
            return (Class<? extends BaseManagerFragment>) Class.forName(STORE_FRAGMENT);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void add(int itemId, String tag, Class<? extends BaseManagerFragment> fragmentClass) {
        SettingEntry entry = new SettingEntry();
        entry.itemId = itemId;
        entry.tag = tag;
        // Every entry gets -1, the value that the class comment gives for having no view-count
        // type.
        entry.pvuvType = -1;
        entry.fragmentClass = fragmentClass;
        entries.add(entry);
    }

    /**
     * Builds a new HashMap on each call. Entries with a null class are skipped, so looking up
     * rate5 or facebook in the result gives null.
     */
    public Map<String, Class<? extends BaseManagerFragment>> getTagClassMap() {
        Map<String, Class<? extends BaseManagerFragment>> map = new HashMap<>();
        for (SettingEntry entry : entries) {
            if (entry.fragmentClass != null) {
                map.put(entry.tag, entry.fragmentClass);
            }
        }
        return map;
    }

    /**
     * Scans in registration order and returns null for an unknown tag. equals is called on the
     * stored tag, so a null argument gives null instead of throwing.
     */
    public SettingEntry getEntryByTag(String tag) {
        for (SettingEntry entry : entries) {
            if (entry.tag.equals(tag)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Scans in registration order and returns null for an id that no entry was registered with.
     */
    public SettingEntry getEntryById(int itemId) {
        for (SettingEntry entry : entries) {
            if (entry.itemId == itemId) {
                return entry;
            }
        }
        return null;
    }
}
