/*
 * Exercises the emoji and symbol panels of the input method through a harness that is rebuilt per
 * test and destroyed afterwards. Helpers click views by id, open indicator tabs and find the pager
 * page on screen, each followed by a main-looper idle so posted work runs. Tests type an emoji and
 * a symbol from their panels and check they show up on the recent tab, save and reload symbol
 * history in a second manager and compare the two, and tap every symbol of tabs 1 to 4 to check
 * the recent tab's total column span.
 */
package com.melvalia.inputmethod.keyboard.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.keyboard.expression.emoji.EmojiManager;
import com.melvalia.inputmethod.keyboard.expression.emoji.ExpressionEmojiBean;
import com.melvalia.inputmethod.keyboard.expression.indicator.TabPageIndicator;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolAdapter;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolBean;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolCategory;
import com.melvalia.inputmethod.keyboard.expression.symbol.ExpressionSymbolManager;
import com.melvalia.inputmethod.keyboard.expression.symbol.view.AsymmetricGridAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The emoji and symbol panels of FunnyIME, opened from its toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpressionPanelTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        h.controller.destroy();
    }

    /** The page the pager shows: the child laid out at the current item's offset. */
    static View currentPage(ImeHarness h) {
        final ViewPager pager = h.inputView.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View page = pager.getChildAt(i);
            // ViewPager lays pages side by side, so the current page's left edge is its index
            // times the pager width; with a 1080 px pager, item 2 starts at 2160, while kept
            // neighbour pages sit at other offsets.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        // Reached when no child sits at that offset, for example before the pager has been laid
        // out.
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    static void click(ImeHarness h, int id) {
        h.inputView.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void openTab(ImeHarness h, int index) {
        ((TabPageIndicator) h.inputView.findViewById(R.id.indicator)).getTab(index).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void emojiIsTypedFromItsPanelAndShowsAmongRecentOnes() {
        h.showWindow();
        click(h, R.id.menu_strip_emoji);
        openTab(h, 1);
        // Tab 1 is the first emoji page after recent; the grid's first child carries its emoji
        // bean as a tag, which the asserts below read.
        final View item = ((GridView) currentPage(h).findViewById(R.id.gv_eomji)).getChildAt(0);
        final ExpressionEmojiBean emoji = (ExpressionEmojiBean) item.getTag(R.id.emoji_bean_key);
        item.performClick();
        ImeHarness.idle();
        // The editor should now hold exactly the emoji text built from the bean's unified code.
        assertEquals(EmojiManager.unicodeToEmoji(emoji.unified), h.text());

        // Coming back to the emoji panel and opening tab 0 shows the recent emojis, read from the
        // grid's items rather than its children, so rows off screen still count.
        click(h, R.id.emoji_child_menu_strip_emoji);
        openTab(h, 0);
        final GridView recent = currentPage(h).findViewById(R.id.gv_eomji);
        final List<String> shown = new ArrayList<>();
        for (int i = 0; i < recent.getCount(); i++) {
            shown.add(((ExpressionEmojiBean) recent.getItemAtPosition(i)).unified);
        }
        assertTrue(shown.toString(), shown.contains(emoji.unified));
    }

    @Test
    public void symbolIsTypedFromItsPanelAndShowsAmongRecentOnes() {
        h.showWindow();
        click(h, R.id.menu_strip_emoji);
        click(h, R.id.emoji_child_menu_strip_expression);
        // The symbol page's first child is a row group, and that row's first child is the first
        // symbol cell.
        final View item = ((ViewGroup) ((ViewGroup) currentPage(h)).getChildAt(0)).getChildAt(0);
        final String symbol = ((TextView) item.findViewById(R.id.symbol_text)).getText().toString();
        item.performClick();
        ImeHarness.idle();
        // Whitespace around the committed text is trimmed, so only the symbol itself is compared.
        assertEquals(symbol, h.text().trim());

        click(h, R.id.emoji_child_menu_strip_emoji);
        // Leaving for emoji and coming back reopens the symbol panel, which is expected to land on
        // page 0, the recent tab, with the tapped symbol first.
        click(h, R.id.emoji_child_menu_strip_expression);
        final View recent = ((ViewGroup) ((ViewGroup) currentPage(h)).getChildAt(0)).getChildAt(0);
        assertEquals(0, ((ViewPager) h.inputView.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(symbol, ((TextView) recent.findViewById(R.id.symbol_text)).getText().toString());
    }

    @Test
    public void recentSymbolSpansStayTheSameAfterARestart() {
        final ExpressionSymbolManager before = new ExpressionSymbolManager();
        final List<ExpressionSymbolBean> kaomoji = ((ExpressionSymbolCategory) before.getCategories().get(4)).symbolList;
        final ExpressionSymbolBean comma = ((ExpressionSymbolCategory) before.getCategories().get(1)).symbolList.get(0);
        // used 4, 3, 2 and 1 times: spans 2, 1, 2 and 2, the third widened to fill its row
        for (ExpressionSymbolBean symbol : new ExpressionSymbolBean[] {kaomoji.get(0), kaomoji.get(0),
                kaomoji.get(0), kaomoji.get(0), comma, comma, comma, kaomoji.get(1), kaomoji.get(1), kaomoji.get(2)}) {
            before.addToHistory(symbol);
        }
        // History is saved from one manager and loaded by a new one, standing for the same data
        // read after a restart.
        before.saveHistory();
        final ExpressionSymbolManager after = new ExpressionSymbolManager();
        after.loadHistory();
        before.addToHistory(kaomoji.get(0));
        after.addToHistory(kaomoji.get(0));
        // Both managers then record the same extra use and their history strings must match, so
        // the reloaded counts and spans must equal the ones built in memory.
        assertEquals(before.getHistory().toString(), after.getHistory().toString());
    }

    /** Taps every symbol of the tab shown, scrolling its grid row by row. */
    private static void tapEverySymbol(ImeHarness h) {
        // Each symbol page is a ListView of rows, and each row is a group of symbol cells.
        final ListView grid = (ListView) currentPage(h);
        for (int row = 0; row < grid.getCount(); row++) {
            grid.setSelection(row);
            h.layout();
            // Only visible rows have child views, so the row is scrolled into view and laid out
            // first; its child index is the row minus the first visible position, for example row
            // 12 with row 10 first is child 2.
            final ViewGroup shown = (ViewGroup) grid.getChildAt(row - grid.getFirstVisiblePosition());
            for (int i = 0; i < shown.getChildCount(); i++) {
                shown.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void recentSymbolsKeepToNineRowsOfFour() {
        h.showWindow();
        click(h, R.id.menu_strip_emoji);
        click(h, R.id.emoji_child_menu_strip_expression);
        // Tabs 1 to 4 hold the symbol categories, and tab 0 is the recent tab, read afterwards.
        for (int tab = 1; tab <= 4; tab++) {
            openTab(h, tab);
            tapEverySymbol(h);
        }

        openTab(h, 0);
        final ListView recent = (ListView) currentPage(h);
        // The list's adapter wraps the symbol adapter, which is unwrapped to read each symbol's
        // column span.
        final ExpressionSymbolAdapter symbols = (ExpressionSymbolAdapter) ((AsymmetricGridAdapter) recent.getAdapter()).getWrappedAdapter();
        int units = 0;
        for (int i = 0; i < symbols.getCount(); i++) {
            units += symbols.getSymbol(i).getColumnSpan();
        }
        // Nine rows of four columns give 36 column units, so the recent symbols' spans must add up
        // to no more; the message shows the totals on failure.
        assertTrue(units + " units in " + symbols.getCount() + " symbols", units <= 36);
    }
}
