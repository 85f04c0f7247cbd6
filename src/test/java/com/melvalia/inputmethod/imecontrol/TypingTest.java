package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.keyboard.KeyboardId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Typing through FunnyIME started as the system starts it, bound to an EditText. The licence-type
 * check leaves the INI layouts without key rows in our build, so the taps reach FunnyIME as the
 * KeyboardActionListener calls PointerTracker makes for a tapped key (ImeHarness.tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypingTest {
    private ImeHarness h;

    /**
     * Stops the input method as the system does, so the next test starts a fresh one.
     */
    @After
    public void stopInputMethod() {
        if (h != null) {
            h.controller.destroy();
        }
    }

    @Test
    public void tappedLettersAreTyped() {
        h = new ImeHarness();
        h.type("hi");
        assertEquals("hi", h.text());
    }

    /**
     * Shift switches to the shifted keyboard, whose letter keys send capitals; it falls back after
     * one letter. A second tap within the double-tap time locks the capitals.
     */
    @Test
    public void shiftShiftsOneLetterAndDoubleShiftLocksCaps() {
        h = new ImeHarness();
        h.tap(-1);
        assertEquals(KeyboardId.KEYBOARD_ALPHABET_SHIFTED, h.keyboard().mId.mKeyboardType);
        h.tap('A');
        assertEquals(KeyboardId.KEYBOARD_ALPHABET, h.keyboard().mId.mKeyboardType);
        h.tap(-1);
        h.tap(-1);
        h.tap('B');
        h.tap('C');
        assertEquals(KeyboardId.KEYBOARD_ALPHABET_SHIFT_LOCKED, h.keyboard().mId.mKeyboardType);
        assertEquals("ABC", h.text());
    }

    /**
     * Shift pressed and slid onto a digit shifts only while sliding: PointerTracker releases shift
     * with sliding, presses the digit, and on lifting sends the digit and finishes the slide.
     */
    @Test
    public void slidingFromShiftOntoADigitLeavesTheKeyboardUnshifted() {
        h = new ImeHarness();
        h.ime.onPressKey(-1, 0, true);
        h.ime.onReleaseKey(-1, true);
        h.ime.onPressKey('1', 0, true);
        h.ime.onCodeInput('1', -1, -1, false, 1);
        h.ime.onReleaseKey('1', false);
        h.ime.onFinishSlidingInput();
        ImeHarness.idle();
        assertEquals("1", h.text());
        assertEquals(KeyboardId.KEYBOARD_ALPHABET, h.keyboard().mId.mKeyboardType);
    }

    @Test
    public void deleteRemovesTheLastLetter() {
        h = new ImeHarness();
        h.type("ab");
        h.tap(-5);
        assertEquals("a", h.text());
    }

    @Test
    public void spaceTypesASpace() {
        h = new ImeHarness();
        h.type("he");
        h.tap(' ');
        h.type("b");
        assertEquals("he b", h.text());
    }

    @Test
    public void enterPerformsTheEditorsAction() {
        h = new ImeHarness();
        final int[] action = {-1};
        h.editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        h.editText.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        h.startInput();
        h.type("a");
        h.tap('\n');
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void symbolKeySwitchesToSymbolsAndBack() {
        h = new ImeHarness();
        h.tap(-3);
        assertFalse(h.keyboard().mId.isAlphabetKeyboard());
        h.tap(-3);
        assertTrue(h.keyboard().mId.isAlphabetKeyboard());
    }

    @Test
    public void keyboardFollowsTheEditorsInputType() {
        h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals(KeyboardId.EDITOR_TYPE_EMAIL, h.keyboard().mId.mEditorType);
        h.controller.destroy();
        h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertFalse(h.ime.getCurrentSettings().getInputAttributes().canShowSuggestions);
    }
}
