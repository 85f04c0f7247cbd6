/*
 * Clips a view's outline so it starts at the visible top inset of the input method window. The
 * provider stores the last inset it was given and invalidates the view's outline when that inset
 * changes; the view then calls getOutline, which rebuilds the clip from the stored value.
 */
package com.melvalia.inputmethod.compat;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class OutlineProviderCompat {

    private static class InsetsOutlineProvider
            extends ViewOutlineProvider implements InsetsListenerCompat.InsetsListener {

        private final View hostView;
        /**
         * -1 means no inset has arrived yet; getOutline then copies the background outline.
         */
        private int visibleTopInset = -1;

        public InsetsOutlineProvider(View view) {
            hostView = view;
            view.setOutlineProvider(this);
        }

        @Override
        public void onInsetsChanged(InputMethodService.Insets insets) {
            int newTopInset = insets.visibleTopInsets;
            // An unchanged inset skips invalidateOutline, so repeated notifications don't rebuild
            // the outline.
            if (visibleTopInset != newTopInset) {
                visibleTopInset = newTopInset;
                hostView.invalidateOutline();
            }
        }

        @Override
        public void getOutline(View host, Outline outline) {
            if (visibleTopInset == -1) {
                // If the inset hasn't been set yet, use the default background outline.
                ViewOutlineProvider.BACKGROUND.getOutline(host, outline);
            } else {
                // An inset of 120 on a 1080x800 view gives the rectangle left 0, top 120, right
                // 1080, bottom 800.
                outline.setRect(0, visibleTopInset,
                        host.getWidth(), host.getHeight());
            }
        }
    }

    static InsetsListenerCompat.InsetsListener attachInsetsListener(View view) {
        InsetsOutlineProvider provider = new InsetsOutlineProvider(view);
        view.setOutlineProvider(provider);
        return provider;
    }

}
