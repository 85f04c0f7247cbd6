/*
 * Checks the emoji picture pack and the emoji usage history. One test starts the download the
 * panel's button uses, waits for a file or an error, and compares every served picture with the
 * local copy. Another fills the history to 28 entries and checks which entry a low-count use
 * removes. The last checks that the first callback of a download is a file, not an error.
 */
package com.melvalia.inputmethod.keyboard.expression.emoji;

import static com.melvalia.inputmethod.PackDownloads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvalia.inputmethod.download.DownloadCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The emoji picture pack: the newest version in EMOJI_INFO_URL downloads and unpacks. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPackTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void newestEmojiPackDownloadsAndUnpacks() throws Exception {
        final File[] unpacked = new File[1];
        final Throwable[] failed = new Throwable[1];
        // what the emoji panel's download button calls
        EmojiManager.getInstance().downloadEmoji(new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // A null file is not recorded, so the wait keeps going until a real file or an
                // error arrives.
                if (file != null) {
                    unpacked[0] = file;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed[0] = ex;
            }
        });
        waitFor(() -> unpacked[0] != null || failed[0] != null);
        assertNull(failed[0]);

        assertTrue(EmojiManager.getInstance().hasPictures());
        // Every file in the served "emoji/3/pack" folder must exist in the local picture folder
        // with the same bytes.
        File[] served = new File(StubServer.defaultDataDir(), "emoji/3/pack").listFiles();
        for (File picture : served) {
            File local = new File(EmojiManager.getInstance().getPictureDir(), picture.getName());
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(local.toPath()));
        }
    }

    private static ExpressionEmojiBean emoji(int codePoint, int count) {
        final ExpressionEmojiBean emoji = new ExpressionEmojiBean();
        // The code point is stored as lower-case hex, for example 0x1f400 becomes "1f400".
        emoji.unified = Integer.toHexString(codePoint);
        emoji.count = count;
        return emoji;
    }

    @Test
    public void aFullEmojiHistoryDropsItsLeastUsedEntry() {
        final EmojiHistoryManager manager = EmojiHistoryManager.getInstance();
        int i = 0;
        do {
            manager.recordUsage(emoji(0x1f400 + i, 50 + i++));
        } while (manager.getHistory().size() < 28);
        final List<ExpressionEmojiBean> before = manager.getHistory();
        manager.recordUsage(emoji(0x1f600, 5));
        // A 29th emoji used only 5 times should push out the entry at index 27, while the entry at
        // index 26 stays.
        assertFalse(manager.getHistory().contains(before.get(27)));
        assertTrue(manager.getHistory().contains(before.get(26)));
    }

    @Test
    public void successIsReportedOnlyOnceThePackIsUnpacked() throws Exception {
        // Callbacks may come from a download thread while the test thread polls, so a
        // copy-on-write list is used.
        final List<Object> results = new CopyOnWriteArrayList<>();
        EmojiManager.getInstance().downloadEmoji(new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file) {
                results.add(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                results.add(ex);
            }
        });
        waitFor(() -> !results.isEmpty());
        // The first result must be a file; the message prints an error if one came first.
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof File);
    }
}
