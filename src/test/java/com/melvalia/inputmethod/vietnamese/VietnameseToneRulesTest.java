package com.melvalia.inputmethod.vietnamese;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.Normalizer;

/**
 * Telex typing through the rules in res/xml/vietnam_rule, key by key as the input logic passes
 * them: the word built so far plus the new key, with the keys typed for the word.
 */
@RunWith(RobolectricTestRunner.class)
public class VietnameseToneRulesTest {

    private VietnameseEngine engine;

    @Before
    public void loadRules() {
        engine = new VietnameseEngine();
        engine.loadRules(true);
    }

    private String type(String keys) {
        String word = "";
        for (int i = 0; i < keys.length(); i++) {
            word = engine.normalizeWord(word + keys.charAt(i), keys.substring(0, i + 1));
        }
        return Normalizer.normalize(word, Normalizer.Form.NFC);
    }

    @Test
    public void toneKeyMarksTheRightVowel() {
        assertEquals("bạn", type("banj"));
        assertEquals("chào", type("chaof"));
        assertEquals("nghĩa", type("nghiax"));
        assertEquals("của", type("cuar"));
        assertEquals("quá", type("quas"));
        assertEquals("ngoài", type("ngoaif"));
    }

    @Test
    public void markMovesWhenLettersFollowIt() {
        assertEquals("toán", type("tosan"));
    }

    @Test
    public void doubledLettersAndWMakeModifiedVowels() {
        assertEquals("việt", type("vieetj"));
        assertEquals("đường", type("dduwowngf"));
        assertEquals("cân", type("cana"));
        assertEquals("tư", type("tuw"));
    }

    @Test
    public void repeatedToneKeyOrZTakesTheMarkOff() {
        assertEquals("tas", type("tass"));
        assertEquals("a", type("asz"));
        assertEquals("TAS", type("TASS"));
    }
}
