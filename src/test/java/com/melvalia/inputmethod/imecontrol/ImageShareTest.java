/*
 * Checks how the input method hands a GIF file to an editor. An editor that declares image content
 * types receives the file through the commit-content callback. An editor that declares none
 * receives nothing, and a toast with the no-support tip is shown. bindTo binds the input method to
 * a second editor whose connection records each committed content item in the shared list.
 */
package com.melvalia.inputmethod.imecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Process;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.hitap.inputmethod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageShareTest {

    /**
     * Filled by the wrapped connection's content listener. JUnit makes a new instance for each
     * test, so every test starts with an empty list.
     */
    private final List<InputContentInfoCompat> received = new ArrayList<>();

    /** Binds the keyboard to an editor that declares the given content types. */
    private ImeHarness bindTo(final String... mimeTypes) {
        ImeHarness harness = new ImeHarness();
        EditText editor = new EditText((Activity) harness.editText.getContext()) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                InputConnection ic = super.onCreateInputConnection(outAttrs);
                // The MIME types declared on outAttrs tell the input method which content this
                // editor takes; with no types passed, as in the second test, it takes no images.
                EditorInfoCompat.setContentMimeTypes(outAttrs, mimeTypes);
                return InputConnectionCompat.createWrapper(ic, outAttrs, (info, flags, opts) -> received.add(info));
            }
        };
        EditorInfo editorInfo = new EditorInfo();
        InputConnection ic = editor.onCreateInputConnection(editorInfo);
        editorInfo.packageName = editor.getContext().getPackageName();
        InputMethod inputMethod = (InputMethod) harness.ime.onCreateInputMethodInterface();
        // This binding and start go to the same service the harness already started, so the input
        // method's current connection becomes this editor's wrapped one.
        inputMethod.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
        inputMethod.startInput(ic, editorInfo);
        return harness;
    }

    private Uri gif(ImeHarness harness) throws Exception {
        File file = new File(harness.ime.getFilesDir(), "wave.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the six-byte GIF header is written, under a file name ending in .gif.
            out.write("GIF89a".getBytes("US-ASCII"));
        }
        return Uri.fromFile(file);
    }

    @Test
    public void gifGoesIntoAnEditorThatTakesImages() throws Exception {
        ImeHarness harness = bindTo("image/gif", "image/png");
        harness.ime.onCustomImageEmoji(gif(harness));
        assertEquals(1, received.size());
        assertEquals("image/gif", received.get(0).getDescription().getMimeType(0));
        assertEquals("content", received.get(0).getContentUri().getScheme());
    }

    @Test
    public void editorWithoutImagesOrShareTargetGetsTheNoSupportTip() throws Exception {
        ImeHarness harness = bindTo();
        harness.ime.onCustomImageEmoji(gif(harness));
        assertTrue(received.isEmpty());
        assertEquals(harness.ime.getString(R.string.no_support_tips), ShadowToast.getTextOfLatestToast());
    }
}
