/*
 * A Robolectric test drives the language settings page end to end against the stub server. It
 * waits for a server language to appear in the list and clicks it. It then polls the language
 * table until both its keyboard and word-library states reach 5. Finally it turns the language off
 * and deletes it through the long-press dialog. row scrolls the list until a clickable view with
 * the text is laid out, and await idles the main looper so queued results land.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.settings.ui.activity.SetupHost;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LanguagePageTest {

    /** The row showing text, scrolled into view, or null when the list has none. */
    static View row(ListView list, String text) {
        // The loop stops as soon as the row is found or every position has been tried. Each pass
        // selects the next position and lays the list out again, so the rows near that position
        // become child views before the next lookup.
        for (int i = 0; i < list.getCount() && SetupHost.clickable(list, text) == null; i++) {
            list.setSelection(i);
            // EXACTLY specs built from the list's current width and height keep its size
            // unchanged; only the children are rebuilt.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return SetupHost.clickable(list, text);
    }

    /** Lets the main thread run while the downloads and the stub server work, until done says so. */
    static boolean await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // 1200 rounds of 100 ms looper time plus 50 ms real sleep give about 60 s of wall clock
        // and 120 s of looper time. It returns false rather than throwing, so the caller's
        // assertTrue message names what never happened.
        for (int i = 0; i < 1200; i++) {
            // idleFor moves the paused main looper's clock forward and runs every task due in that
            // span, so delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            // The real sleep gives background threads and the stub server time to make progress
            // between checks.
            SystemClock.sleep(50);
        }
        return false;
    }

    @Test
    public void downloadsAServerLanguageListsItAndRemovesIt() throws Exception {
        StubServer.ensureRunning();
        SetupHost.keyboardChosen();
        PackDownloads.awaitAppResources();
        final ListView list = KeyboardPageTest.page("lan").findViewById(R.id.download_languages);

        assertTrue("the server's language is offered", await(() -> row(list, "Español") != null));
        // The row is looked up again rather than kept, since a layout pass can replace the list's
        // child views.
        row(list, "Español").performClick();
        assertTrue("the language is downloaded", await(() -> {
            LanBean saved = DbManager2.getLanDao().findLanByAbbreviation("es_ES");
            return saved != null && saved.keyboardState == 5 && saved.wordlibState == 5;
        }));
        assertNotNull(row(list, "Español"));
        // Listed among the installed languages, above the second title.
        assertEquals(1, list.getAdapter().getItemViewType(list.getPositionForView(row(list, "Español"))));

        // A language in use can't be removed: the user turns it off first.
        assertTrue(DbManager2.getLanDao().findLanByAbbreviation("es_ES").isUsed);
        // A click on an installed row flips its in-use flag, here from on to off, which the delete
        // below needs.
        row(list, "Español").performClick();
        assertFalse(DbManager2.getLanDao().findLanByAbbreviation("es_ES").isUsed);
        row(list, "Español").performLongClick();
        // Idling lets the dialog opened by the long press show before its delete button is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        SetupHost.clickInDialog(list.getContext().getString(R.string.delete));
        assertTrue("the language is removed", await(() -> DbManager2.getLanDao().findLanByAbbreviation("es_ES") == null));
        // After removal the row is still listed, now with view type 2 instead of 1, among the
        // languages that can be downloaded.
        assertEquals(2, list.getAdapter().getItemViewType(list.getPositionForView(row(list, "Español"))));
    }
}
