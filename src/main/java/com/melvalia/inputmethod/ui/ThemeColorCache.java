/*
 * Caches the current theme's user colors by name, read from the theme's phoneTheme.ini. The shared
 * instance loads once on creation, and load can be called again to rebuild the map for a new
 * theme. getColor then answers from the map.
 */
package com.melvalia.inputmethod.ui;

import android.text.TextUtils;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeConstants;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.manager.CandidateColor;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 取色工具
 */
public class ThemeColorCache {

    private HashMap<String, Integer> colorMap = new HashMap<>();
    private static ThemeColorCache instance;
    private ThemeManager2 themeManager;

    public static ThemeColorCache getInstance() {
        if (instance == null) {
            synchronized (ThemeColorCache.class) {
                if (instance == null) {
                    instance = new ThemeColorCache();
                }
            }
        }
        return instance;
    }

    /**
     * Integer.MIN_VALUE stands for no color, both for unknown names and for names the theme did
     * not define.
     */
    public int getColor(String name) {
        Integer color = colorMap.get(name);
        if (color == null) {
            return Integer.MIN_VALUE;
        }
        return color;
    }

    public ThemeColorCache() {
        themeManager = ThemeManager2.getInstance();
        load();
    }

    public void load() {
        // Clearing first means a theme that is skipped or has no skin file leaves an empty map, so
        // every getColor call then returns Integer.MIN_VALUE.
        colorMap.clear();
        String themeId = KeyboardProperties.ThemeId.getValue();
        // themeId must not be null; the id "-1000" and ids starting with "c" load no colors.
        if("-1000".equals(themeId) || themeId.startsWith("c")){
            return;
        }
        String themePath = ThemeManager2.getInstance().getThemePath(themeId);
        // The theme path is joined directly to the file name, so it must end with a separator.
        String path = themePath + "phoneTheme.ini";
        IniConfig phoneSkinINI = themeManager.loadSkinFromPath(path);
        if (phoneSkinINI != null) {
            // Each public String constant of ThemeConstants.ColorNames is a color name looked up
            // in the User_Color section; the object passed to get is ignored for static fields.
            Field[] fields = ThemeConstants.ColorNames.class.getFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (!TextUtils.isEmpty(field.getName())) {
                        try {
                            Object object = field.get(new Object());
                            if (object instanceof String) {
                                String colorName = (String) object;
                                String color_string = SkinDrawables.getString(phoneSkinINI, "User_Color", colorName, null);
                                Integer color = null;
                                // A missing entry is stored as Integer.MIN_VALUE. Any failure
                                // while parsing or reading a field is printed, and that name is
                                // left out of the map.
                                if (color_string == null) {
                                    color = Integer.MIN_VALUE;
                                } else {
                                    color = CandidateColor.parseColor(color_string);
                                }
                                colorMap.put(colorName, color);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
