package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.Keyboard;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.keyboard.internal.MoreKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Touches on keys that the test lays out itself: the licence-type check leaves the INI layouts
 * without key rows in our build. The keys go to MainKeyboardView, whose PointerTracker sends them
 * to FunnyIME.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyGestureTest {
    private static final int KEY_WIDTH = 100;
    private static final int KEY_HEIGHT = 150;
    private ImeHarness h;

    @After
    public void stopInputMethod() {
        if (h != null) {
            h.controller.destroy();
        }
    }

    /**
     * One row below a free row: q (hint 1, more keys 1 and 2) and w (hint 2), as the INI layouts
     * give them.
     */
    private Key layOutKeys() {
        final Keyboard current = h.keyboard();
        final KeyboardParams params = new KeyboardParams();
        params.mId = current.mId;
        params.mOccupiedWidth = params.mBaseWidth = 2 * KEY_WIDTH;
        params.mOccupiedHeight = params.mBaseHeight = 2 * KEY_HEIGHT;
        params.mMostCommonKeyWidth = params.mDefaultKeyWidth = KEY_WIDTH;
        params.mMostCommonKeyHeight = params.mDefaultRowHeight = KEY_HEIGHT;
        params.mMaxMoreKeysKeyboardColumn = 5;
        params.GRID_WIDTH = 8;
        params.GRID_HEIGHT = 4;
        final Key q = new Key("q", 'q', null, "1", 0, 0, 0, KEY_HEIGHT, KEY_WIDTH, KEY_HEIGHT, 0, 0);
        q.setMoreKeys(new MoreKey[]{new MoreKey("1"), new MoreKey("2")});
        // Long press on (Key's action flag 0x08), as the builder sets it for a key with more keys.
        q.setActionFlags(0x08);
        final Key w = new Key("w", 'w', null, "2", 0, 0, KEY_WIDTH, KEY_HEIGHT, KEY_WIDTH, KEY_HEIGHT, 0, 0);
        params.mSortedKeys.add(q);
        params.mSortedKeys.add(w);
        h.keyboardView().setKeyboard(new Keyboard(params));
        return q;
    }

    @Test
    public void longPressShowsTheMoreKeysPanel() {
        h = new ImeHarness();
        final Key q = layOutKeys();
        h.down(q);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(h.keyboardView().isShowingMoreKeysPanel());
    }

    /**
     * A slide up off q types its second character; a shorter move within the key types q.
     */
    @Test
    public void slideUpTypesTheSecondCharacter() {
        h = new ImeHarness();
        final Key q = layOutKeys();
        final int x = ImeHarness.centerX(q);
        h.down(q);
        h.move(x, ImeHarness.centerY(q) - KEY_HEIGHT / 4);
        h.up(x, ImeHarness.centerY(q) - KEY_HEIGHT / 4);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        h.down(q);
        h.move(x, q.getY() - 10);
        h.up(x, q.getY() - 10);
        assertEquals("q1", h.text());
    }
}
