/*
 * Applies one listener, visibility or height to several views in one call. Each method skips null
 * entries, so callers can pass views that may not exist in the current layout. The setOn... names
 * forward to the set...Listeners forms.
 */
package com.melvalia.inputmethod.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/** Listeners, visibility and sizes set on several views at once. */
public class ViewClickUtil {

    private ViewClickUtil() {
    }

    public static void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        setClickListeners(listener, views);
    }

    public static void setLongClickListeners(View.OnLongClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnLongClickListener(listener);
            }
        }
    }

    public static void setTouchListeners(View.OnTouchListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnTouchListener(listener);
            }
        }
    }

    public static void setOnTouchListener(View.OnTouchListener listener, View... views) {
        setTouchListeners(listener, views);
    }

    public static void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener,
                                                  CompoundButton... buttons) {
        for (CompoundButton button : buttons) {
            if (button != null) {
                button.setOnCheckedChangeListener(listener);
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * Gives each view the same height in pixels.
     */
    public static void setViewHeight(int height, View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A view with no layout params gets new ones, with the given height and a MATCH_PARENT
            // width.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                params.height = height;
            }
            // Setting the params back is what requests a new layout. Changing params.height alone
            // would not resize the view.
            view.setLayoutParams(params);
        }
    }

    /** Measures a view that is not laid out yet at its wanted size. */
    public static void measure(View view) {
        // UNSPECIFIED in both directions lets the view choose its own size. Read
        // getMeasuredWidth/Height after this call.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    public static void performClick(View view) {
        if (view != null) {
            view.performClick();
        }
    }

    public static void handleClick(View view) {
        performClick(view);
    }

    /** Shows a hidden view and hides a shown one. */
    public static void toggle(View view) {
        if (view != null) {
            // INVISIBLE counts as hidden and becomes VISIBLE. VISIBLE becomes GONE, so the view
            // also gives up its space.
            view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
