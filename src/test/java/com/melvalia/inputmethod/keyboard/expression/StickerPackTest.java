/*
 * Downloads two sticker packs from a local stub server and sends a sticker from the keyboard's
 * sticker panel into an editor. The input method service is created on its own and bound to an
 * editor whose input connection accepts PNG content and records each committed item. The panel is
 * built in code, given a listener that forwards only the image callback to the service, sized and
 * switched to its sticker page, then one grid cell is clicked and the recorded content is checked.
 */
package com.melvalia.inputmethod.keyboard.expression;

import static com.melvalia.inputmethod.PackDownloads.waitFor;
import static org.junit.Assert.assertEquals;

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
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.PackDownloads;
import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.KeyboardActionListener;
import com.melvalia.inputmethod.keyboard.KeyboardLayoutParams;
import com.melvalia.inputmethod.settings.data.ResponseParser;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;
import com.melvalia.inputmethod.settings.ui.listener.StickerDownloadManager;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** Download a sticker pack and send a sticker from the keyboard's sticker panel into the editor. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    /** The manager keeps the sticker folder of the app it first met; each test has its own app. */
    @Before
    public void forgetStickerFolder() {
        // Clearing the static instance makes the next getInstance build a manager for this test's
        // application instead of reusing a folder from an earlier one.
        ReflectionHelpers.setStaticField(ThirdStickerManager.class, "instance", null);
    }

    @Test
    public void downloadedStickerGoesFromThePanelIntoTheEditor() throws Exception {
        PackDownloads.ListAnswer list = new PackDownloads.ListAnswer();
        ThirdStickerManager.getInstance().fetchStickerList(list);
        List<StickerBean> stickers = ResponseParser.parseStickerList(list.await());
        final StickerBean shapes = stickers.get(0);
        final StickerBean dots = stickers.get(1);
        assertEquals(301, shapes.stickerId);
        assertEquals(302, dots.stickerId);
        StickerDownloadManager.getInstance().queueDownload(shapes);
        StickerDownloadManager.getInstance().queueDownload(dots);
        // Both downloads are queued together, and the wait ends only when both beans reach state
        // 5.
        waitFor(() -> shapes.state == 5 && dots.state == 5);

        // the input method (its input view is left out: the panel stands alone), bound to an
        // editor that takes PNG images
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The input method is registered in the manager's list with an empty enabled list, so
        // lookups for it find an entry.
        Shadows.shadowOf(imm).setInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(activity.getPackageName(), FunnyIME.class.getName(), "FunnyIME", null)));
        Shadows.shadowOf(imm).setEnabledInputMethodInfoList(new ArrayList<InputMethodInfo>());
        // The service is only created, not bound by the framework; binding is done by hand below.
        FunnyIME ime = Robolectric.buildService(FunnyIME.class).create().get();
        final List<InputContentInfoCompat> received = new ArrayList<>();
        EditText editor = new EditText(activity) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                InputConnection ic = super.onCreateInputConnection(outAttrs);
                EditorInfoCompat.setContentMimeTypes(outAttrs, new String[]{"image/png"});
                // The wrapper passes committed content to this lambda, and since add returns true
                // the content is reported as accepted.
                return InputConnectionCompat.createWrapper(ic, outAttrs, (info, flags, opts) -> received.add(info));
            }
        };
        EditorInfo editorInfo = new EditorInfo();
        // Creating the connection fills editorInfo, including the PNG MIME type; the package name
        // is set afterwards.
        InputConnection ic = editor.onCreateInputConnection(editorInfo);
        editorInfo.packageName = activity.getPackageName();
        InputMethod inputMethod = (InputMethod) ime.onCreateInputMethodInterface();
        inputMethod.bindInput(new InputBinding(ic, null, Process.myUid(), Process.myPid()));
        // Input is bound before it is started, in the order the framework uses.
        inputMethod.startInput(ic, editorInfo);

        // the emoji panel's sticker page, as the keyboard switcher shows it
        PackDownloads.awaitAppResources();
        ExpressionEmojiSymolLayout panel = new ExpressionEmojiSymolLayout(ime);
        // The panel is built in code rather than inflated, so its finish-inflate step is called by
        // hand to find its child views.
        panel.onFinishInflate();
        // FunnyIME takes the tapped sticker; its key press and release handling needs the input
        // view, which these tests do not build yet, so only the image call goes to it.
        final FunnyIME target = ime;
        panel.setKeyboardActionListener(new KeyboardActionListener.Adapter() {
            @Override
            public void onCustomImageEmoji(Uri uri) {
                target.onCustomImageEmoji(uri);
            }
        });
        KeyboardLayoutParams params = new KeyboardLayoutParams();
        params.keyboardWidth = 1080;
        params.keyboardHeight = 600;
        params.keyboardFastHeight = 100;
        // Width, height and the extra strip height are set before the sticker page is shown.
        panel.setKeyboardParams(params);
        panel.showStickerPage();
        activity.setContentView(panel);
        ShadowLooper.idleMainLooper();

        GridView grid = panel.findViewById(R.id.gv_third);
        assertEquals(3, grid.getAdapter().getCount());
        // The cell is built straight from the adapter and clicked, which does not depend on the
        // grid having laid it out; the test expects three cells here.
        grid.getAdapter().getView(1, null, grid).performClick();

        assertEquals(1, received.size());
        // Exactly one item must arrive, described as PNG.
        assertEquals("image/png", received.get(0).getDescription().getMimeType(0));
    }
}
