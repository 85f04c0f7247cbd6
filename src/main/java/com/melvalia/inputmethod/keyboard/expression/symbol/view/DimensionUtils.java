/*
 * Converts density-independent pixel values into whole screen pixels for the current display.
 */
package com.melvalia.inputmethod.keyboard.expression.symbol.view;

import android.content.Context;

public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
