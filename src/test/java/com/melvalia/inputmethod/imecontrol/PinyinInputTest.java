/*
 * Pinyin letters typed through ImeHarness are held in a composing popup above the strip while the
 * editor stays empty, and a chosen candidate, a space or an emoji from the panel then commits
 * Chinese text. Before each test the system dictionary is copied and the stored language is set to
 * zh_CN. Each test builds its own harness after that setup, and stop() puts the language back to
 * en_US and destroys that harness. The stored language is a preference shared across tests, so
 * this reset keeps later tests in English.
 */
package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.engine.PinyinDecoderTest;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.ExpressionEmojiBean;
import com.melvalia.inputmethod.preferences.KeyboardProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Pinyin letters typed on the zh_CN keyboard compose above the strip, the strip offers Chinese
 * words, and picking one commits it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinyinInputTest {

    @Before
    public void chooseChinese() throws Exception {
        // The dictionary is copied before any harness exists, because each test builds its harness
        // only after this setup has run.
        PinyinDecoderTest.copySystemDictionary();
        // The harness is built later in each test, so it starts with zh_CN already stored.
        KeyboardProperties.CurLanguage.setValueAndCommit("zh_CN");
    }

    private ImeHarness h;

    @After
    public void stop() {
        KeyboardProperties.CurLanguage.setValueAndCommit("en_US");
        // Destroying the controller stops the input method, so the next test starts a fresh one.
        h.controller.destroy();
    }

    @Test
    public void typedPinyinShowsChineseAndPickingOneCommits() {
        h = new ImeHarness();
        h.type("nihao");

        // While composing, the letters live only in the popup, so nothing has reached the EditText
        // yet.
        assertEquals("", h.editText.getText().toString());
        // The composing view is inside a PopupWindow, and Robolectric's application shadow records
        // the most recently shown popup.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView composing = (TextView) popup.getContentView().findViewById(R.id.composing_view);
        // The apostrophe marks the syllable split that the engine found for "nihao".
        assertEquals("ni'hao", composing.getText().toString());
        SuggestedWords words = h.ime.getLastSuggestions();
        assertEquals("你好", words.getWordText(0));

        h.ime.onCandidateSelected(words.getSuggestedWordAt(0));
        // Idling lets the commit reach the editor and the popup dismiss before the asserts run.
        ImeHarness.idle();

        assertEquals("你好", h.editText.getText().toString());
        assertTrue(!popup.isShowing());
    }

    /**
     * An emoji picked in the emoji panel while composing commits the first choice and the emoji;
     * the composing above the strip goes and the strip drops the pinyin's choices.
     */
    @Test
    public void anEmojiFromThePanelEndsTheComposing() {
        h = new ImeHarness();
        h.showWindow();
        h.type("ni");
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // After this tap the test reads the emoji grid from the pager in the input view.
        h.tap(-11);
        View item = ((GridView) currentPage().findViewById(R.id.gv_eomji)).getChildAt(0);
        // The tag holds the emoji's bean, whose unified code gives the expected committed text.
        ExpressionEmojiBean emoji = (ExpressionEmojiBean) item.getTag(R.id.emoji_bean_key);
        item.performClick();
        ImeHarness.idle();

        // "你" is the first choice for "ni", and it is committed ahead of the emoji.
        assertEquals("你" + EmojiManager.unicodeToEmoji(emoji.unified), h.text());
        assertEquals(0, h.ime.getLastSuggestions().size());
        assertTrue(!popup.isShowing());
    }

    /** The emoji panel's page the pager shows. */
    private View currentPage() {
        // ViewPager's child order does not follow page position, so the shown page is found by its
        // left edge instead.
        ViewPager pager = h.inputView.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page sits at its index times the pager width, so item 2 of a 1080-wide pager has
            // its left edge at 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // This is reached when no child lines up with the current item, for example before the
        // pager has been laid out.
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    @Test
    public void spaceTakesTheFirstChoice() {
        h = new ImeHarness();
        h.type("zhongguo");
        // Space commits the first choice for the composing pinyin.
        h.tap(' ');
        assertEquals("中国", h.editText.getText().toString());
    }
}
