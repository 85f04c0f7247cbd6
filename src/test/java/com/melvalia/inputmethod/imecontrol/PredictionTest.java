/*
 * Each test chooses a language, builds an ImeHarness through start(), and types through it, then
 * checks the suggestions or the committed text. Lookups run off the main thread, so
 * Suggestions.await and Suggestions.idle poll the last suggestions and pump the main looper until
 * the expected word arrives. The engine is reached through its singleton, so stop() empties its
 * contacts and restores en_US. stop() then destroys the harness, so no test sees another's state.
 */
package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.melvalia.inputmethod.engine.IMECoreInterface;
import com.melvalia.inputmethod.engine.TestKeyboards;
import com.melvalia.inputmethod.imecontrol.gesture.GestureListener;
import com.melvalia.inputmethod.imecontrol.gesture.TouchSample;
import com.melvalia.inputmethod.keyboard.PointerTracker;
import com.melvalia.inputmethod.preferences.KeyboardProperties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.text.Normalizer;

/**
 * Suggestions, learning, gestures, Korean and contact names through FunnyIME bound to an
 * EditText, with the prediction engine behind it. The licence-type check leaves the INI layouts
 * without key rows in our build, so keys reach FunnyIME as the KeyboardActionListener calls a key
 * press makes (ImeHarness.type), and the gesture runs over keys the test lays out itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredictionTest {
    private ImeHarness h;

    /**
     * The language is stored before the harness is built, so the input method is created with it.
     * The idle call lets the worker finish its first work before typing begins.
     */
    private ImeHarness start(String language) {
        KeyboardProperties.CurLanguage.setValueAndCommit(language);
        h = new ImeHarness();
        Suggestions.idle();
        return h;
    }

    @After
    public void stop() {
        // Contacts imported into the engine singleton would otherwise stay offered in later tests.
        IMECoreInterface.getInstance().nativeEmptyContacts();
        KeyboardProperties.CurLanguage.setValueAndCommit("en_US");
        // h stays null if a test failed before start() ran.
        if (h != null) {
            h.controller.destroy();
        }
    }

    @Test
    public void suggestionsShowWhileTypingAndPickingOneCommitsIt() {
        start("en_US").type("hel");
        SuggestedWords.SuggestedWord hello = Suggestions.await(h, "hello");
        assertTrue(Suggestions.shows(h.ime.getSuggestionStrip(), "hello"));

        h.ime.onCandidateSelected(hello);
        Suggestions.idle();
        // The text is trimmed, so whether a space follows the committed word does not matter.
        assertEquals("hello", h.text().trim());
    }

    /** With caps locked, a deleted capital leaves the word all capitals, so are the suggestions. */
    @Test
    public void capitalsStayCapitalsAfterADelete() {
        start("en_US");
        // Two shift taps in a row lock capitals, as TypingTest checks.
        h.tap(-1);
        h.tap(-1);
        for (char c : "HELP".toCharArray()) {
            h.tap(c);
        }
        // The delete key removes the final P, which leaves "HEL" in capitals.
        h.tap(-5);
        Suggestions.idle();
        assertEquals("HEL", h.text());
        Suggestions.await(h, "HELLO");
    }

    @Test
    public void aConfirmedWordIsOfferedNextTime() {
        start("en_US").type("zorbix");
        // Space confirms the word, which lets the engine learn it.
        h.tap(' ');
        Suggestions.idle();
        h.type("zor");
        Suggestions.await(h, "zorbix");
    }

    @Test
    public void aGestureAcrossLettersTypesAWord() {
        start("en_US");
        // The INI layouts have no key rows here, so the gesture runs over a qwerty layout built by
        // the test.
        IMECoreInterface.getInstance().setKeyboard(TestKeyboards.qwerty());
        // PointerTracker keeps its gesture listener in a static field, which the test reads to
        // feed touch events straight in.
        GestureListener tracker = ReflectionHelpers.getStaticField(PointerTracker.class, "sGestureEventListener");
        long down = SystemClock.uptimeMillis();
        float[] h0 = TestKeyboards.center('h');
        MotionEvent me = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, h0[0], h0[1], 0);
        tracker.onPointerDown(new TouchSample().setX(h0[0]).setY(h0[1]).setPointerId(0).setTime(down), me);
        float[] last = h0;
        for (char c : "elo".toCharArray()) {
            float[] next = TestKeyboards.center(c);
            for (int step = 1; step <= 4; step++) {
                // Each hop between key centres is split into 4 moves. For example, going from x=50
                // to x=250 gives moves at 100, 150, 200 and 250.
                float x = last[0] + (next[0] - last[0]) * step / 4;
                float y = last[1] + (next[1] - last[1]) * step / 4;
                tracker.onPointerMove(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            last = next;
        }
        // The pointer lifts at the centre of the last key, "o".
        tracker.onPointerUp(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
        Suggestions.await(h, "hello");
        // The moves' lookups offer the word; the lookup at the end, which may come later, commits it.
        for (int i = 0; i < 600 && h.text().trim().isEmpty(); i++) {
            Suggestions.idle();
        }
        assertEquals("hello", h.text().trim());
    }

    @Test
    public void koreanJamoBecomeSyllables() {
        start("ko_KR").type("ㅎㅏㄴㄱㅜㄱ");
        Suggestions.idle();
        // NFC makes precomposed and jamo-sequence text compare the same.
        assertEquals("한국", Normalizer.normalize(h.text(), Normalizer.Form.NFC));
    }

    @Test
    public void anImportedContactsNameIsOffered() {
        start("en_US");
        IMECoreInterface.ContactInfo contact = new IMECoreInterface.ContactInfo();
        contact.contactId = 7;
        contact.fullName = "Marlowe Quist";
        // The count passed in matches the one-element array.
        IMECoreInterface.getInstance().importContacts(new IMECoreInterface.ContactInfo[]{contact}, 1);
        h.type("qui");
        // Typing a prefix of the surname alone is enough to offer the full name.
        Suggestions.await(h, "Marlowe Quist");
    }
}
