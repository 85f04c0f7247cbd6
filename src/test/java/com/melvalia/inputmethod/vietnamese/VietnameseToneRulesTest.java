/*
 * Checks Telex typing through VietnameseEngine. Each test loads the rules into a fresh engine,
 * feeds a key string one character at a time through type, and compares the NFC form of the
 * result. Setup uses loadRules(true). The truncated-file test writes a partial vietnam_rule.xml
 * under the theme layout directory, loads with loadRules(false) and deletes the file afterwards.
 */
package com.melvalia.inputmethod.vietnamese;

import static org.junit.Assert.assertEquals;

import com.melvalia.inputmethod.theme.ThemeManager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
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

    /**
     * Each step passes the word built so far plus the next key, and the keys typed so far. For
     * "banj", the last call gets the word built from "ban" plus 'j', with keys "banj", and should
     * give bạn. NFC makes decomposed marks compare equal to the precomposed expected strings.
     */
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
        // The s marks o early; the a typed afterwards must take the mark over, giving toán.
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
    public void aTruncatedDownloadedRuleFileLeavesWordsAsTyped() throws Exception {
        File rules = new File(ThemeManager2.getInstance().getLayoutDir() + "vi_VN", "vietnam_rule.xml");
        // mkdirs is needed because the vi_VN folder may not exist yet in a fresh test environment.
        rules.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(rules)) {
            out.write("<vietnamese>\n<tone>\n<group num=\"1\" pos=\"1\" bchar=\"[aeiouy]\" change=\"1\" />\n"
                    .getBytes("UTF-8"));
        }
        try {
            engine = new VietnameseEngine();
            engine.loadRules(false);

            // With only an unclosed tone group in the file, the keys come back unchanged: "banj"
            // stays "banj" instead of becoming bạn.
            assertEquals("banj", type("banj"));
        } finally {
            // Deleted in finally so that a failed assertion does not leave the broken file for
            // later tests.
            rules.delete();
        }
    }

    @Test
    public void repeatedToneKeyOrZTakesTheMarkOff() {
        assertEquals("tas", type("tass"));
        // A second s gives back a plain s (tas); z removes the mark set by s, leaving just a.
        // Uppercase keys give an uppercase result.
        assertEquals("a", type("asz"));
        assertEquals("TAS", type("TASS"));
    }
}
