/*
 * Drives the translate tab of the search panel inside an input-method harness, against the stub
 * server. The editor's text, with the cursor at its end, becomes the original text and gets a
 * first translation. Choosing French from the language spinner's popup list retranslates it. With
 * the editor's text selected, tapping the translation replaces that text. The local await polls
 * through layout passes, because each translation arrives asynchronously.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.imecontrol.ImeHarness;
import com.melvalia.inputmethod.keyboard.KeyboardSwitcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    /**
     * Tests the condition before the first sleep, so a condition already true returns at once.
     * Otherwise it sleeps 20 ms and lays out again until the condition holds or 60 s pass, then
     * throws. It never idles the main looper itself.
     */
    private static void await(ImeHarness harness, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            harness.layout();
        }
    }

    @Test
    public void theTypedTextIsReplacedByItsTranslationIntoTheChosenLanguage() throws Exception {
        ImeHarness harness = new ImeHarness();
        // The function panel's icons come from a theme that the licence-type check keeps from
        // being installed in our build; the test begins behind that theme pass.
        ReflectionHelpers.setField(ReflectionHelpers.getField(KeyboardSwitcher.getInstance(), "newFunctionKeyboardManager"), "needsRefresh", false);
        harness.editText.setText("Good morning, my friend!");
        // Puts the cursor at the end, so the text before the cursor is the whole sentence.
        harness.editText.setSelection(harness.editText.length());
        // The search panel opens on the text before the cursor; its translate tab translates it.
        harness.showWindow();
        KeyboardSwitcher.getInstance().toSearch(null);
        harness.layout();
        View panel = harness.inputView.findViewById(R.id.sentence_search_layout);
        panel.findViewById(R.id.bt_translate).performClick();
        TextView translated = panel.findViewById(R.id.translated_text);
        // The first wait accepts any non-empty translation; only the French one is checked word
        // for word.
        await(harness, () -> translated.getText().length() > 0);
        assertEquals("Good morning, my friend!", ((TextView) panel.findViewById(R.id.original_text)).getText().toString());

        // Spinner has no import, so it resolves to this package's own Spinner class, whose click
        // opens its list as a dialog.
        Spinner spinner = panel.findViewById(R.id.language_spinner);
        spinner.performClick();
        // The language list opens in the spinner's popup.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Scans every entry for the code "fr", and the last match wins; the list position doubles
        // as the row id in the click below.
        int french = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("fr".equals(((SupportLanguage.Language) list.getAdapter().getItem(i)).language)) {
                french = i;
            }
        }
        list.performItemClick(null, french, french);
        await(harness, () -> "Bon matin, mon ami!".equals(translated.getText().toString()));

        // The text is selected, so the tapped translation takes its place.
        harness.editText.selectAll();
        translated.performClick();
        // Runs what the tap posted to the main looper before the editor is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Bon matin, mon ami!", harness.text());
    }
}
