/*
 * Keeps one shared instance that builds two theme-supplied views, an action view and a dynamic
 * background, from the animation.jar of the current theme. Both views are made when the instance
 * is first created and remade on each later loadAnimationViews call, which ThemeManager2 makes on
 * every theme switch.
 */
package com.melvalia.inputmethod.theme;

import android.content.Context;
import android.view.View;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.keyboard3d.ActionViewBase;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.util.DexObjectLoader;

public class AnimationLoader {
    private static volatile AnimationLoader instance;
    private Context context;
    private ActionViewBase actionView;
    private View dynamicBackground;
    
    public static AnimationLoader getInstance() {
        if (instance == null) {
            synchronized (AnimationLoader.class) {
                if (instance == null) {
                    instance = new AnimationLoader();
                }
            }
        }
        return instance;
    }

    private AnimationLoader() {
        this.context = HitapApp.initConfig();
        loadAnimationViews();
    }

    public void loadAnimationViews() {
        String themeId = KeyboardProperties.ThemeId.getValue();
        // getThemePath gives the base directory for an empty id or "-1000", else the theme's own
        // folder with a trailing separator, so id "t1" looks for <themeDir>t1/animation.jar.
        String currentThemePath = ThemeManager2.getInstance().getThemePath(themeId) + "animation.jar";
        this.actionView = (ActionViewBase) DexObjectLoader.instantiate(currentThemePath,
                "com.melvalia.inputmethod.keyboard3d.ActionView",
                new Class[]{Context.class}, new Object[]{context});
        this.dynamicBackground = (View) DexObjectLoader.instantiate(currentThemePath,
                "com.melvalia.inputmethod.keyboard3d.DynamicBackground",
                new Class[]{Context.class}, new Object[]{context});
    }
}
