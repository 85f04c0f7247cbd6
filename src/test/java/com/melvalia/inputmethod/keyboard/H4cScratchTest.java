package com.melvalia.inputmethod.keyboard;

import com.melvalia.inputmethod.AppInitializer;
import com.melvalia.inputmethod.OwnSignaturePackageManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.preferences.DefaultProperties;
import com.melvalia.inputmethod.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

// temporary diagnostic of helper h4c; removed before the report
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OwnSignaturePackageManager.class)
public class H4cScratchTest {
    @Test
    public void dump() throws Exception {
        ShadowLog.stream = System.out;
        Thread.sleep(500);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 900000, 900000);
        ThemeManager2.getInstance().checkVersionUpgrade();
        long end = System.currentTimeMillis() + 20000;
        while (!AppInitializer.getInstance().isInitialized() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("H4C init=" + AppInitializer.getInstance().isInitialized()
                + " saved=" + DefaultProperties.PREF_KEY_CUR_VERSION_CODE.getValue()
                + " cur=" + AppUtils.getCurrentVersionCode());
        ThemeManager2 m = ThemeManager2.getInstance();
        System.out.println("H4C cache=" + m.getCacheDir() + " layout=" + m.getLayoutDir());
        File root = new File(m.getDataDir()).getParentFile().getParentFile();
        Files.walk(root.toPath()).forEach(p -> System.out.println("H4C " + p));
        for (File f : new File(root, "files").listFiles()) if (f.getName().startsWith("crash")) System.out.println("H4C CRASH " + new String(Files.readAllBytes(f.toPath())));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] st = t.getStackTrace();
            StringBuilder sb = new StringBuilder();
            for (StackTraceElement e : st) { if (e.getClassName().contains("melvalia")) sb.append("\n   ").append(e); }
            if (sb.length() > 0) System.out.println("H4C THREAD " + t.getName() + sb);
        }
    }
}
