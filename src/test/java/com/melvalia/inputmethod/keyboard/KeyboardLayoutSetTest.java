package com.melvalia.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;

import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.OwnSignaturePackageManager;
import com.melvalia.inputmethod.imecontrol.MultiLingualSubtype;
import com.melvalia.inputmethod.keyboard.internal.KeyboardParams;
import com.melvalia.inputmethod.keyboard.internal.KeyboardRow;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.theme.IniConfig;
import com.melvalia.inputmethod.theme.SkinDrawables;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.util.DelimitedTokenizer;
import com.melvalia.inputmethod.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OwnSignaturePackageManager.class)
public class KeyboardLayoutSetTest {

    @Before
    public void waitForStartUp() throws Exception {
        // The Application from the manifest has started; its first start unpacks the resources.
        long end = System.currentTimeMillis() + 60000;
        while (!AppInitializer.getInstance().isInitialized() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        KeyboardProperties.CurLanguage.setValueAndApply("en_US");
    }

    @Test
    public void firstStartUnpacksResourcesAndReportsInitialized() {
        assertTrue(AppInitializer.getInstance().isInitialized());
        ThemeManager2 manager = ThemeManager2.getInstance();
        assertTrue(new File(manager.getCacheDir(), "images.ini").exists());
        assertTrue(new File(manager.getLayoutDir() + "en_US/layout/en_US_qwerty.ini").exists());
        assertTrue(new File(manager.getBaseDir(), "key_normal.png").exists());
        // The language archive's word list goes to the engine's folder on ARM devices only.
        assertEquals(DeviceUtils.isArmCpu(), ThemeManager2.hasLexicon("en_US"));
    }

    /**
     * Our build does not carry the maker's signature, so the builder's signature check refuses:
     * the keyboard gets no rows and the refusal is logged and reported.
     */
    @Test
    public void alphabetKeyboardHasNoRowsWhenTheSignatureCheckRefuses() {
        Keyboard keyboard = new KeyboardLayoutSet.Builder(HitapApp.initConfig(), new EditorInfo())
                .setKeyboardGeometry(1000, 800)
                .setSubtype(MultiLingualSubtype.fromCurrentLanguage())
                .build()
                .getKeyboard(KeyboardId.KEYBOARD_ALPHABET);

        assertTrue(keyboard.getSortedKeys().isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Keyboard.Builder")) {
            logged |= item.msg.contains("inconsistent signature");
        }
        assertTrue(logged);
    }

    /**
     * The rows and keys of the unpacked en_US layout, read with the readers the builder uses after
     * its check (ROWS and KEYS lists, W and H as fractions of the keyboard) and laid out in the
     * key model: the first row's letters stand in INI order at the INI positions.
     */
    @Test
    public void englishLettersStandInIniOrderAtIniPositions() {
        ThemeManager2 manager = ThemeManager2.getInstance();
        manager.notifyLanguageChanged("en_US");
        IniConfig layout = manager.loadSkin(ThemeManager2.getOrientedPath(
                manager.getLayoutFileName("en_US", 4)));

        KeyboardParams params = new KeyboardParams();
        params.mBaseWidth = 1000;
        params.mBaseHeight = 800;
        params.mDefaultRowHeight = SkinDrawables.getScreenInt(layout, "Key", "H", 800, 0);
        String firstRow = new DelimitedTokenizer(
                SkinDrawables.getString(layout, "Keyboard", "ROWS", (String) null), ',').nextToken();
        KeyboardRow row = new KeyboardRow(params, firstRow, layout, 0, false);
        DelimitedTokenizer keys = new DelimitedTokenizer(
                SkinDrawables.getString(layout, firstRow, "KEYS", (String) null), ',');
        while (keys.hasMoreTokens()) {
            String section = keys.nextToken();
            String label = SkinDrawables.getString(layout, section, "LABEL", (String) null);
            int width = SkinDrawables.getScreenInt(layout, section, "W", 1000,
                    SkinDrawables.getScreenInt(layout, "Key", "W", 1000, 0));
            Key key = new Key(section, label, label.codePointAt(0), null, null, 0, 1,
                    row.getRowY(), row.getX(), width, row.getRowHeight(), 0, 0);
            row.advance(width);
            params.onAddKey(key);
        }

        String letters = "qwertyuiop";
        assertEquals(letters.length(), params.mSortedKeys.size());
        int i = 0;
        for (Key key : params.mSortedKeys) {
            assertEquals(String.valueOf(letters.charAt(i)), key.getLabel());
            assertEquals(letters.charAt(i), key.getCode());
            assertEquals(i * 100, key.getX());
            assertEquals(0, key.getY());
            assertEquals(100, key.getWidth());
            assertEquals(200, key.getHeight());
            i++;
        }
    }
}
