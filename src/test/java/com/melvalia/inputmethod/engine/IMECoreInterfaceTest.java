package com.melvalia.inputmethod.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvalia.inputmethod.imecontrol.ComposingTextTracker;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.imecontrol.SuggestedWords;
import com.melvalia.inputmethod.preferences.KeyboardProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's rules as the input logics call them: the word before the cursor of the editor
 * FunnyIME is bound to, and the typed letters in a composing tracker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IMECoreInterfaceTest {
    private ImeHarness h;
    private IMECoreInterface core;

    @Before
    public void start() {
        h = new ImeHarness();
        core = IMECoreInterface.getInstance();
        core.loadLanguage("en_US", null);
    }

    @After
    public void stop() {
        KeyboardProperties.CapacityError.setValueAndCommit(false);
        KeyboardProperties.CurLanguage.setValueAndCommit("en_US");
        h.controller.destroy();
    }

    /** The candidates for the word typed at the end of the editor's text. */
    private List<String> candidates(String typed) {
        h.editText.setText(typed);
        h.editText.setSelection(typed.length());
        ComposingTextTracker tracker = new ComposingTextTracker();
        tracker.setText(typed);
        List<String> words = new ArrayList<>();
        for (SuggestedWords.SuggestedWord word : core.getCandidates(h.ime.getInputController(), tracker, 0)) {
            words.add(word.getText());
        }
        return words;
    }

    @Test
    public void typedWordFirstThenWordsByFrequency() {
        assertEquals(List.of("her", "here", "hero"), candidates("her"));
        assertEquals(List.of("Her", "Here", "Hero"), candidates("Her"));
        assertEquals(List.of("hell", "hello"), candidates("hell"));
    }

    @Test
    public void confirmedWordsRankHigher() {
        core.confirmWord("held");
        core.confirmWord("held");
        assertEquals("held", candidates("hel").get(1));
    }

    @Test
    public void nearKeysCorrectTypos() {
        core.setKeyboard(TestKeyboards.qwerty());
        KeyboardProperties.CapacityError.setValueAndCommit(true);
        core.loadLanguage("en_US", null);
        // j stands next to h and l next to o: "jel" offers "hello", "pel" offers "people".
        assertTrue(candidates("jel").contains("hello"));
        assertTrue(candidates("pel").contains("people"));
        // Keys far apart offer nothing but what was typed.
        assertEquals(List.of("zqx"), candidates("zqx"));
    }

    @Test
    public void jamoComposeIntoSyllables() {
        assertEquals("한국", compose("ㅎㅏㄴㄱㅜㄱ"));
        // A tail consonant followed by a vowel starts the next syllable.
        assertEquals("한구", compose("ㅎㅏㄴㄱㅜ"));
        assertEquals("하나", compose("ㅎㅏㄴㅏ"));
        // Compound vowels and tails.
        assertEquals("왜", compose("ㅇㅗㅐ"));
        assertEquals("닭", compose("ㄷㅏㄹㄱ"));
    }

    private String compose(String jamo) {
        return core.postProcessText("ko_KR", h.ime.getInputController(), new ComposingTextTracker(), jamo, false).toString();
    }
}
