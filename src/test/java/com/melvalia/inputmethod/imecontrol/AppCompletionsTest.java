/*
 * Checks that completions an editor passes to the input method show as the suggestion words in the
 * given order, and that selecting one commits it to the editor.
 */
package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.inputmethod.CompletionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCompletionsTest {

    @Test
    public void editorCompletionsShowAndATapCommitsOne() {
        // The editor is plain text with the auto-complete flag set, as an editor that supplies its
        // own completions declares.
        ImeHarness harness = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // The editor hands its completions to the keyboard (InputMethodManager.displayCompletions).
        harness.ime.onDisplayCompletions(new CompletionInfo[]{
                new CompletionInfo(1, 0, "Lisbon"), new CompletionInfo(2, 1, "London")});
        ImeHarness.idle();

        SuggestedWords shown = harness.ime.getLastSuggestions();
        assertEquals(2, shown.size());
        assertEquals("London", shown.getWordText(1));

        // What a tap on the second word in the strip calls.
        harness.ime.onCandidateSelected(shown.getSuggestedWordAt(1));
        ImeHarness.idle();
        // trim() allows for a separator that the commit may add around the word.
        assertEquals("London", harness.text().trim());
    }
}
