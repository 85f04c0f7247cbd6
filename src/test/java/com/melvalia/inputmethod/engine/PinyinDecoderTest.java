/*
 * Checks the pinyin engine over the dictionary shipped in the assets. It covers splitting letters
 * into syllables, turning syllables into characters and words, fixing syllables by choosing
 * candidates, ranking by past choices, predictions after committed text, and saving the user
 * dictionary through PinyinDecoder's sync calls. Before each test the system dictionary is copied
 * to the libs folder and the learned-words file is deleted, so ranking starts from the shipped
 * data. copySystemDictionary and freshEngine are public static and can be called from other test
 * classes.
 */
package com.melvalia.inputmethod.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvalia.inputmethod.theme.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinDecoderTest {

    private PinyinEngine engine;

    @Before
    public void installDictionary() throws Exception {
        engine = freshEngine();
    }

    /** Puts the shipped zh_CN_sys where the language install leaves it: in the libs folder. */
    public static File copySystemDictionary() throws IOException {
        File libs = new File(StoragePaths.getInstance().getLibsDir());
        libs.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("zh_CN_sys");
             OutputStream out = new FileOutputStream(new File(libs, "zh_CN_sys"))) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks. read returns -1 at the end of the stream, which ends the
            // loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return libs;
    }

    /** The engine over the shipped dictionary, with no words learned yet. */
    public static PinyinEngine freshEngine() throws IOException {
        File libs = copySystemDictionary();
        // Deleting the user dictionary drops words learned earlier. delete simply returns false
        // when the file doesn't exist.
        new File(libs, "zh_CN_usr_dict.dat").delete();
        // The test fails right here if the engine couldn't load its dictionary.
        PinyinEngine engine = PinyinEngineFactory.getEngine();
        assertTrue(engine.loadPinyinDictSucceed());
        return engine;
    }

    private int search(String letters) {
        // The reset keeps the previous search's letters out of this one.
        engine.imResetSearch();
        // getBytes uses the default charset. The letters are ASCII, so the byte count equals
        // letters.length().
        return engine.imSearch(letters.getBytes(), letters.length());
    }

    @Test
    public void lettersAreSplitIntoSyllables() {
        search("nihao");
        // The first value is the syllable count and the rest are offsets ending at the total
        // length. For nihao that is 2 syllables, starting at 0 and 2, ending at 5.
        assertArrayEquals(new int[]{2, 0, 2, 5}, engine.imGetSplStart());
        search("zhongguoren");
        assertArrayEquals(new int[]{3, 0, 5, 8, 11}, engine.imGetSplStart());
        search("xian");
        // xian reads as one 4-letter syllable. The apostrophe in xi'an forces two syllables, the
        // second starting after it at offset 3.
        assertArrayEquals(new int[]{1, 0, 4}, engine.imGetSplStart());
        search("xi'an");
        assertArrayEquals(new int[]{2, 0, 3, 5}, engine.imGetSplStart());
    }

    @Test
    public void syllablesBecomeCharactersAndWords() {
        int n = search("nihao");
        // Choice 0 is the candidate for all the letters typed.
        assertEquals("你好", engine.imGetChoice(0));
        // The list starts at choice 1 and asks for n - 1 of them, n being what the search
        // returned.
        assertEquals("你好", engine.imGetChoiceList(1, n - 1, 0).get(0));
        search("xi'an");
        assertEquals("西安", engine.imGetChoice(0));
        search("xian");
        assertEquals("先", engine.imGetChoice(0));
        // the last syllable may be incomplete
        search("nih");
        assertEquals("你好", engine.imGetChoice(0));
    }

    @Test
    public void choosingAWordFixesItsSyllables() {
        int n = search("zhongguoren");
        List<String> words = engine.imGetChoiceList(1, n - 1, 0);
        // A list index counts from choice 1, so adding 1 gives the engine's choice number, where 0
        // is the whole-input candidate.
        int zhongguo = words.indexOf("中国") + 1;
        n = engine.imChoose(zhongguo);
        // Choosing 中国 fixes two syllables. For what is left, choice 0 is still the full 中国人 and 人
        // leads the list for the remaining syllable.
        assertEquals(2, engine.imGetFixedLen());
        assertEquals("中国人", engine.imGetChoice(0));
        assertEquals("人", engine.imGetChoiceList(0, n, 2).get(0));
        // Choosing 0 takes the remaining candidate and fixes the third syllable as well.
        engine.imChoose(0);
        assertEquals(3, engine.imGetFixedLen());
    }

    @Test
    public void chosenWordsRiseInRank() {
        int n = search("ni");
        List<String> before = engine.imGetChoiceList(1, n - 1, 0);
        // Before any choice, 泥 ranks above 尼. After choosing 尼 once, 尼 must rank above 泥.
        assertTrue(before.indexOf("泥") < before.indexOf("尼"));
        engine.imChoose(before.indexOf("尼") + 1);
        n = search("ni");
        List<String> after = engine.imGetChoiceList(1, n - 1, 0);
        assertTrue(after.indexOf("尼") < after.indexOf("泥"));
    }

    @Test
    public void committedTextIsFollowedByPredictions() {
        // After 你 is committed, the engine must offer predictions with 好 first.
        int n = engine.imGetPredictsNum("你");
        assertTrue(n > 0);
        assertEquals("好", engine.imGetPredictList(0, n).get(0));
    }

    @Test
    public void syncAfterTheDecoderClosedSavesTheUserDictionary() throws Exception {
        PinyinDecoder decoder = PinyinDecoder.getInstance();
        // The decoder is closed first, so the sync calls must work without it being open.
        decoder.onDestroy();
        decoder.syncBegin();
        // The lemma line holds the word, a number and its spaced syllables, separated by tabs.
        decoder.syncPutLemmas("你好\t3\tni hao");
        decoder.syncFinish();
        File usr = new File(StoragePaths.getInstance().getLibsDir(), "zh_CN_usr_dict.dat");
        // The saved file must contain the word's UTF-8 text.
        assertTrue(new String(Files.readAllBytes(usr.toPath()), "UTF-8").contains("你好"));
    }
}
