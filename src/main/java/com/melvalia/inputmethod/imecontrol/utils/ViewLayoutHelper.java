/*
 * Static helpers that change layout params in place and write them back only when a value differs:
 * heights for a window or a view, gravity for children of linear or frame layouts, and placement
 * through margins. createLayoutParams gives params that setLayoutBounds can act on, because
 * setLayoutBounds changes only MarginLayoutParams.
 */
package com.melvalia.inputmethod.imecontrol.utils;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Sizes and places views and the input window, whatever layout their parent uses.
 */
public final class ViewLayoutHelper {
    private ViewLayoutHelper() {
    }

    public static void setWindowHeight(final Window window, final int height) {
        final WindowManager.LayoutParams params = window.getAttributes();
        // An unchanged height, or a window without attributes, leads to no setAttributes call.
        if (params != null && params.height != height) {
            params.height = height;
            window.setAttributes(params);
        }
    }

    public static void setViewHeight(final View view, final int height) {
        if (view == null) {
            return;
        }
        // A view without layout params keeps its height.
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void setGravity(final View view, final int gravity) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only linear and frame layout params carry gravity; a view in any other parent is left as
        // it is.
        if (params instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
            if (lp.gravity != gravity) {
                lp.gravity = gravity;
                view.setLayoutParams(lp);
            }
        } else if (params instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (lp.gravity != gravity) {
                lp.gravity = gravity;
                view.setLayoutParams(lp);
            }
        }
    }

    /**
     * Layout params of the parent's own kind, so they can take margins.
     */
    public static ViewGroup.MarginLayoutParams createLayoutParams(final ViewGroup parent,
                                                                  final int width, final int height) {
        // A parent that subclasses FrameLayout matches this first branch; a parent of none of the
        // three kinds gets plain MarginLayoutParams.
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
        } else if (parent instanceof RelativeLayout) {
            // The relative params carry no rules, so the view is placed by its margins alone.
            return new RelativeLayout.LayoutParams(width, height);
        } else if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(width, height);
        }
        return new ViewGroup.MarginLayoutParams(width, height);
    }

    /**
     * Places the view at x, y in its parent with the given size, through its margins.
     */
    public static void setLayoutBounds(final View view, final int x, final int y,
                                       final int width, final int height) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params that are not MarginLayoutParams make this call do nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.width = width;
            marginParams.height = height;
            // x and y become the left and top margins, and the right and bottom margins are reset
            // to 0: x = 10, y = 20 gives margins (10, 20, 0, 0).
            marginParams.setMargins(x, y, 0, 0);
            view.setLayoutParams(marginParams);
        }
    }
}
