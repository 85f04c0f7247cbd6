/*
 * Exercises DbManager2's saves against the SQLite database. A saved clip is read back with plain
 * SQL through a second, read-only connection to the same file. A sticker saved twice under one id
 * must leave a single row. getDownloadedLans must return only languages whose keyboard state is
 * DOWNLOADED. Each test looks only at its own marked rows (sticker id 77, abbreviations xx_DL and
 * xx_PD), not at the table's total, so other rows in the table don't change the result.
 */
package com.melvalia.inputmethod.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvalia.inputmethod.keyboard.function.clipboard.ClipString;
import com.melvalia.inputmethod.settings.ui.bean.LanBean;
import com.melvalia.inputmethod.settings.ui.bean.StickerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManager2Test {

    @Test
    public void savedClipIsReadBackFromTheReopenedDatabase() {
        ClipString clip = new ClipString();
        clip.str = "see you at 6";
        clip.time = 1234L;
        clip.pinned = true;
        DbManager2.getInstance().save(clip);

        String path = DatabaseHelper.getInstance().getDbUtils().getDatabase().getPath();
        // A separate connection opened from the path can only see the row if the save committed it
        // to the database file, not just to the helper's own connection.
        SQLiteDatabase reopened = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor cursor = reopened.rawQuery("SELECT time, pinned FROM ClipData WHERE str = ?",
                    new String[]{"see you at 6"});
            assertTrue(cursor.moveToFirst());
            assertEquals(1234L, cursor.getLong(0));
            // SQLite has no boolean type, so pinned = true is read back as the integer 1.
            assertEquals(1, cursor.getInt(1));
            cursor.close();
        } finally {
            reopened.close();
        }
    }

    @Test
    public void stickerSavedTwiceKeepsOneRow() {
        StickerBean sticker = new StickerBean();
        sticker.stickerId = 77;
        sticker.state = 5;
        DbManager2.getInstance().save(sticker);
        StickerBean again = new StickerBean();
        again.stickerId = 77;
        again.state = 5;
        DbManager2.getInstance().save(again);

        // Only rows with stickerId 77 are counted. Two saves of the same id must merge into one
        // row, not add a second.
        int count = 0;
        for (StickerBean bean : DbManager2.getInstance().getStickers()) {
            if (bean.stickerId == 77) {
                count++;
            }
        }
        assertEquals(1, count);
    }

    @Test
    public void downloadedLansAreThoseWithADownloadedKeyboard() {
        LanBean done = new LanBean();
        done.abbreviation = "xx_DL";
        done.keyboardState = LanBean.DOWNLOADED;
        LanBean pending = new LanBean();
        pending.abbreviation = "xx_PD";
        pending.keyboardState = LanBean.DOWNLOADING;
        DbManager2.getInstance().saveLan(done);
        DbManager2.getInstance().saveLan(pending);

        List<LanBean> downloaded = DbManager2.getInstance().getDownloadedLans();
        boolean hasDone = false;
        for (LanBean lan : downloaded) {
            // Every returned language must be DOWNLOADED, which rules out xx_PD. hasDone then
            // checks that xx_DL is among them.
            assertEquals(LanBean.DOWNLOADED, lan.keyboardState);
            hasDone |= "xx_DL".equals(lan.abbreviation);
        }
        assertTrue(hasDone);
    }
}
