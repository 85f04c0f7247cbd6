/*
 * Sets the status bar colour through the window. For a DrawerLayout it also sets the drawer's own
 * status bar background. Both use the same darkened, fully opaque colour.
 */
package com.melvalia.inputmethod.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

/**
 * Colours the status bar of a screen. alpha (0-255) darkens the colour: 0 keeps it as it is.
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int color, int alpha) {
        // Window.setStatusBarColor only takes effect while the window draws the system bar
        // backgrounds, so this flag is set first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(darken(color, alpha));
    }

    public static void setColorForDrawerLayout(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        setColor(activity, color, alpha);
        drawerLayout.setStatusBarBackgroundColor(darken(color, alpha));
    }

    private static int darken(int color, int alpha) {
        // Each channel is multiplied by keep. For example, red 200 with alpha 51 gives keep 0.8
        // and red 160, while alpha 255 gives black. The colour's own alpha is replaced by 255.
        float keep = 1 - alpha / 255f;
        return Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
    }
}
