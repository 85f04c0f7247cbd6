/*
 * Letters are searched in a fresh Pinyin engine, and the resulting ComposingSpan splits them into
 * syllables, unsplit letters and display text. The last test also checks how a chosen word leads
 * the span.
 */
package com.melvalia.inputmethod.imecontrol.inputlogic.compsing;

import static org.junit.Assert.assertEquals;

import com.melvalia.inputmethod.engine.PinyinDecoderTest;
import com.melvalia.inputmethod.engine.PinyinEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The composing span that the Pinyin logic shows, read from the engine after the letters are
 * searched.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinSyllableSplitTest {

    private PinyinEngine engine;

    @Before
    public void installDictionary() throws Exception {
        // Each test gets a new engine, so no earlier choice carries into its search.
        engine = PinyinDecoderTest.freshEngine();
    }

    private ComposingSpan type(String letters) {
        // The search is reset because a single test calls type() several times on the same engine.
        engine.imResetSearch();
        // The letters are ASCII, so the byte count equals letters.length().
        engine.imSearch(letters.getBytes(), letters.length());
        return ComposingSpan.fromEngine(engine, letters);
    }

    @Test
    public void lettersAreShownAsSyllables() {
        assertEquals(Arrays.asList("ni", "hao"), type("nihao").getSyllables());
        assertEquals("ni'hao", type("nihao").getDisplayText());
        assertEquals(Arrays.asList("zhong", "guo", "ren"), type("zhongguoren").getSyllables());
        assertEquals(Arrays.asList("xian"), type("xian").getSyllables());
        // A typed apostrophe forces the split that plain "xian" does not get.
        assertEquals("xi'an", type("xi'an").getDisplayText());
    }

    @Test
    public void lettersThatStartNoSyllableStayAsTyped() {
        ComposingSpan span = type("niv");
        assertEquals(Arrays.asList("ni"), span.getSyllables());
        assertEquals("v", span.getUnsplitText());
        assertEquals("ni'v", span.getDisplayText());
    }

    @Test
    public void chosenWordLeadsTheSpan() {
        int n = engine.imSearch("zhongguoren".getBytes(), 11);
        // The list starts at choice 1, so position p in it is choice p+1. If "中国" is at p=0, the
        // id passed to imChoose is 1.
        int id = engine.imGetChoiceList(1, n - 1, 0).indexOf("中国") + 1;
        engine.imChoose(id);
        ComposingSpan span = ComposingSpan.fromEngine(engine, "zhongguoren");
        assertEquals("中国", span.getFixedText());
        assertEquals(Arrays.asList("ren"), span.getSyllables());
        assertEquals("中国ren", span.getDisplayText());
    }
}
