/*
 * Drives the input method's clipboard panel through a harness that each test instance builds in
 * its field initializer. Text set on the system clipboard shows up as the first row of the
 * clipboard list. A tap on that row types it, and the row's long-press menu pins and deletes it,
 * with each result checked against the clipboard history database. A second test checks that a
 * long press on the toolbar's search icon offers the latest clip. A bounded run of the main looper
 * follows every action, so work the panel posts has landed before the next assertion.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.clipboard.DbClipboardHistory;
import com.melvalia.inputmethod.imecontrol.ImeHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The clipboard panel that FunnyIME's toolbar opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ClipboardPanelTest {
    private final ImeHarness h = new ImeHarness();

    @After
    public void stopIme() {
        // Destroys the controller of this test's harness, since the next test builds a new one.
        h.controller.destroy();
    }

    private static void idle() {
        // Advances the main looper by 100 ms of its clock and runs what falls due, including work
        // posted with a delay inside that span.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private View firstClip() {
        final RecyclerView list = h.inputView.findViewById(R.id.clipboard_view);
        // Child 0 is the first laid-out view, not adapter position 0; the tests take it to be the
        // clip copied most recently.
        return list.getChildAt(0);
    }

    private void chooseFromMenu(int id) {
        firstClip().performLongClick();
        idle();
        // The long press shows the menu as a dialog, so the latest dialog is the one holding the
        // option ids.
        final Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(id).performClick();
        idle();
    }

    @Test
    public void copiedTextShowsPastesPinsAndDeletes() {
        h.showWindow();
        ((ClipboardManager) h.ime.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "copied words"));
        idle();
        h.inputView.findViewById(R.id.menu_strip_clipboard).performClick();
        idle();
        assertEquals("copied words", ((TextView) firstClip().findViewById(R.id.text)).getText().toString());

        firstClip().performClick();
        idle();
        // A plain tap on the row commits the clip into the harness's editor.
        assertEquals("copied words", h.text());

        chooseFromMenu(R.id.pin_text);
        assertEquals(View.VISIBLE, firstClip().findViewById(R.id.pin).getVisibility());
        // Reads the pinned flag back from the database, so the check covers the stored state and
        // not only the pin icon.
        assertTrue(stored("copied words").pinned);

        chooseFromMenu(R.id.pin_text);
        // The pin entry is chosen a second time before the delete, and only the delete's outcome
        // is checked.
        chooseFromMenu(R.id.delete_text);
        assertFalse("copied words".equals(((TextView) firstClip().findViewById(R.id.text)).getText().toString()));
        assertNull(stored("copied words"));
    }

    @Test
    public void searchFromTheToolbarOffersTheLatestCopiedText() {
        h.showWindow();
        final ClipboardManager clipboard = (ClipboardManager) h.ime.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "a"));
        idle();
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "b"));
        idle();
        // A long press on the search icon, with nothing typed, searches the latest clip.
        h.inputView.findViewById(R.id.menu_strip_search).performLongClick();
        idle();
        // Two clips were copied, "a" and then "b", so the quoted "b" in the title shows that the
        // newer clip is the one offered.
        assertEquals("\"b\"", ((TextView) h.inputView.findViewById(R.id.title)).getText().toString());
    }

    /** The clip with this text as the database holds it. */
    private static ClipString stored(String text) {
        // Reloads the history before the scan, so the lookup sees what the panel's menu actions
        // wrote.
        DbClipboardHistory.getInstance().reload();
        for (ClipString clip : DbClipboardHistory.getInstance().getAll()) {
            if (text.equals(clip.str)) {
                return clip;
            }
        }
        // Null when no stored clip has exactly this text, which is what the delete check expects.
        return null;
    }
}
