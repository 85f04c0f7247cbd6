/*
 * Telex letters typed on the vi_VN keyboard must come out in the editor as the toned syllable
 * "toán".
 */
package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;

import com.melvalia.inputmethod.preferences.KeyboardProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.Normalizer;

/**
 * Telex letters and tone keys typed on the vi_VN keyboard become toned syllables in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VietnameseTypingTest {

    @Test
    public void toneKeysMakeTonedSyllables() {
        KeyboardProperties.CurLanguage.setValueAndCommit("vi_VN");
        ImeHarness h = new ImeHarness();
        h.type("tosan");
        // NFC folds any decomposed accents, so the text compares equal to the precomposed literal.
        assertEquals("toán", Normalizer.normalize(h.editText.getText(), Normalizer.Form.NFC));
        // There is no @After here, so the test restores en_US and stops the harness itself.
        KeyboardProperties.CurLanguage.setValueAndCommit("en_US");
        h.controller.destroy();
    }
}
