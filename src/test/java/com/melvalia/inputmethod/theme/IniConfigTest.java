/*
 * Robolectric tests of the INI parser and the skin rect reader. Each case writes text to a
 * temporary file and parses it by path. Bad lines and bad values must not stop the parse. A rect
 * can be read through another section named by SCREEN_STYLE, and a missing file gives null.
 */
package com.melvalia.inputmethod.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IniConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void malformedLinesAreSkippedAndBadValuesReadAsMissing() throws Exception {
        // The first "W=0.5" comes before any section; "[Broken" lacks its closing bracket, so
        // CODES below it does not land in Key.
        IniConfig config = parse("en_US_qwerty.ini", "W=0.5\n"
                + "[Key]\n"
                + "W=0.1\n"
                + "this line has no value\n"
                + "H=abc\n"
                + "[Broken\n"
                + "CODES=-5\n"
                + "[ROW1]\n"
                + "KEYS=Q,W,E\n");

        // 0.1 comes from the Key section, not from the earlier 0.5 outside any section.
        assertEquals(0.1, config.getDouble("Key", "W"), 1e-9);
        // "abc" is not a number, so the value reads as missing rather than throwing.
        assertNull(config.getDouble("Key", "H"));
        assertFalse(config.hasKey("Key", "this line has no value"));
        assertFalse(config.hasKey("Key", "CODES"));
        assertEquals("Q,W,E", config.getString("ROW1", "KEYS"));
        assertNull(config.getValue("Keyboard", "W"));
    }

    @Test
    public void aRectWithAScreenStyleInAPhoneSkinIsReadFromThatFile() throws Exception {
        IniConfig config = parse("phoneSkin.ini", "[Popup]\n"
                + "SCREEN_STYLE=Wide\n"
                + "[Wide]\n"
                + "PADDINGS=0.1,0.2,0.3,0.4\n");

        // Fractions are scaled by 1000, so 0.1 gives 100 and 0.4 gives 400. They are read from
        // Wide because Popup's SCREEN_STYLE names it.
        assertEquals(new Rect(100, 200, 300, 400),
                SkinDrawables.getRect(config, "Popup", "PADDINGS", 1000, SkinDrawables.EMPTY_RECT));
    }

    private IniConfig parse(String name, String text) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return IniConfig.KeyboardConfigParser.parse(file.getPath());
    }

    @Test
    public void missingFileGivesNoConfig() {
        // A path with no file gives null rather than an exception.
        assertNull(IniConfig.KeyboardConfigParser.parse(new File(folder.getRoot(), "none.ini").getPath()));
    }
}
