/*
 * Checks the sentence splitter's presenter through a view that records what it is given. Splitting
 * a sentence must report loading and later deliver a word list containing "brave" and "world". A
 * cancel must deliver an empty list straight away. A separate test checks that a text-less
 * ImageTextView draws without throwing.
 */
package com.melvalia.inputmethod.keyboard.function.splitsentence;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.melvalia.inputmethod.view.ImageTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SentenceSplitTest {

    /**
     * sentences stays null until showSentences is called, which is what the polling loop waits on;
     * loading is never reset once set.
     */
    private static class RecordingView implements SplitSentenceView {
        boolean loading;
        List<String> sentences;

        @Override
        public void showLoading() {
            loading = true;
        }

        @Override
        public void showSentences(List<String> sentence) {
            sentences = sentence;
        }
    }

    @Test
    public void sentenceIsSplitIntoWordsByTheLocalSplitter() throws Exception {
        RecordingView view = new RecordingView();
        SplitRequestHandler handler = SplitSentencePresenter.getInstance(view);

        handler.split("Hello brave new world");

        // Polls up to 6000 times at 10 ms each (about 60 s), idling the main looper so results
        // posted to it reach the view.
        for (int i = 0; i < 6000 && view.sentences == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.loading);
        assertNotNull(view.sentences);
        // The message argument prints the whole list if the check fails.
        assertTrue(view.sentences.toString(), view.sentences.contains("brave"));
        assertTrue(view.sentences.contains("world"));
    }

    @Test
    public void cancelEndsLoadingWithNoWords() {
        RecordingView view = new RecordingView();
        SplitRequestHandler handler = SplitSentencePresenter.getInstance(view);

        // No looper run follows the cancel, so the empty list must arrive during the cancel call
        // itself.
        handler.cancel();

        assertNotNull(view.sentences);
        assertTrue(view.sentences.isEmpty());
    }

    @Test
    public void buttonWithoutTextDraws() {
        ImageTextView button = new ImageTextView(RuntimeEnvironment.getApplication());
        button.layout(0, 0, 100, 40);
        // There are no assertions: the test passes if drawing the empty 100 by 40 button onto a
        // bitmap of the same size throws nothing.
        button.draw(new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)));
    }
}
