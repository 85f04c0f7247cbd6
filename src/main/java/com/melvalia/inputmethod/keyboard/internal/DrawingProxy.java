/*
 * Defines the calls a pointer tracker makes on its keyboard view while a touch goes on; the view
 * does the drawing, and the tracker only calls these methods.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyPreviewViewContainer;
import com.melvalia.inputmethod.keyboard.MoreKeysPanel;
import com.melvalia.inputmethod.keyboard.PointerTracker;

/**
 * What a PointerTracker asks of the keyboard view it tracks: key highlights, previews, the
 * more-keys panel and gesture trails.
 */
public interface DrawingProxy {
    /**
     * The key may be null, so implementers must allow for a press with no key.
     */
    void onKeyPressed(@Nullable Key key, boolean withPreview);

    void onKeyReleased(@Nullable Key key, boolean withAnimation);

    /**
     * May return null, so the caller must check before showing a preview.
     */
    @Nullable
    KeyPreviewViewContainer getKeyPreviewViewContainer(@NonNull Key key, @NonNull PointerTracker tracker);

    /**
     * Returns null when no panel is shown, and the caller then keeps tracking the key itself.
     */
    @Nullable
    MoreKeysPanel showMoreKeysKeyboard(@NonNull Key key, @NonNull PointerTracker tracker);

    void showSlidingKeyInputPreview(@Nullable PointerTracker tracker);

    void showGestureTrail(@NonNull PointerTracker tracker, boolean showsFloatingPreviewText);

    void showGestureInput(@NonNull PointerTracker tracker);

    /**
     * Tells whether a point falls inside the view that takes gesture input.
     */
    boolean pointerInGestureInputView(int x, int y);
}
