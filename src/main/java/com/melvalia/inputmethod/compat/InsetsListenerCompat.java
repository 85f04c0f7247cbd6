package com.melvalia.inputmethod.compat;

import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;

public class InsetsListenerCompat {

    /**
     * An interface for listening to inset notifications.
     */
    public interface InsetsListener {
        void onInsetsChanged(InputMethodService.Insets insets);
    }

    /**
     * Shared by every caller; it holds no state.
     */
    private static final InsetsListener noOpListener = new InsetsListener() {
        @Override
        public void onInsetsChanged(InputMethodService.Insets insets) {
            // Do nothing
        }
    };

    /**
     * Returns a listener that does nothing below API 21; from API 21 on, one that
     * clips the view's outline to the visible top inset.
     */
    public static InsetsListener createInsetsListener(View inputView) {
        // Uses sdkLevel, so a preview build one level below 21 already gets the outline listener,
        // which needs ViewOutlineProvider.
        if (BuildCompat.sdkLevel < Build.VERSION_CODES.LOLLIPOP) {
            return noOpListener;
        } else {
            return OutlineProviderCompat.attachInsetsListener(inputView);
        }
    }

}
