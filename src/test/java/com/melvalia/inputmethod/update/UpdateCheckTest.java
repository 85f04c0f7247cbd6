package com.melvalia.inputmethod.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.settings.ui.bean.UpgradeResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private UpgradeResult found;
    private Throwable failed;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureRunning();
    }

    @Test
    public void newerVersionOnTheServerIsOffered() throws Exception {
        checkUpgrade();

        assertNull(failed);
        assertEquals(4001, found.versionCode);
        assertEquals("1.1", found.versionName);
        assertTrue(found.fileDownloadUrl.startsWith(ApiConfig.HOST + "/api/app/upgrade/"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void noneIsOfferedWhenTheAppIsCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 4001;

        checkUpgrade();

        assertNull(found);
        assertEquals("no new version", failed.getMessage());
    }

    private void checkUpgrade() throws InterruptedException {
        UpdateManager.getInstance().checkUpgrade(new UpdateManager.UpdateListener() {
            @Override
            public void onUpgradeFound(UpgradeResult upgradeResult) {
                found = upgradeResult;
            }

            @Override
            public void onUpgradeFailed(Throwable error) {
                failed = error;
            }
        });
        long deadline = System.currentTimeMillis() + 60000;
        while (found == null && failed == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
