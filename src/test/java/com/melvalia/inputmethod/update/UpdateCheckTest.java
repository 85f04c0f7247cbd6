/*
 * Runs the app's update check under Robolectric against a local stub server that is started once
 * for the class. checkUpgrade gives UpdateManager a listener that stores what it reports in found
 * or failed, then runs the main looper until one of them is set or a minute passes. The first test
 * follows an offered update from notification id 3 through the settings screen into the shadow
 * download manager and on to the install intent. The second raises the installed versionCode to
 * the offered one and expects the check to report an error instead of a result.
 */
package com.melvalia.inputmethod.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.melvalia.inputmethod.ApiConfig;
import com.melvalia.inputmethod.settings.ui.activity.HitapSettingsActivity;
import com.melvalia.inputmethod.settings.ui.bean.UpgradeResult;
import com.melvalia.inputmethod.theme.ThemeScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Set only by the listener in checkUpgrade. JUnit makes a new instance for each test method,
     * so a null here means that callback did not run in this test.
     */
    private UpgradeResult found;
    private Throwable failed;

    @BeforeClass
    public static void startServer() throws Exception {
        // Called once for the whole class, before any test asks for an upgrade.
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
        // After the check, a notification with id 3 must exist; its contentIntent is what the
        // simulated tap below opens.
        assertNotNull(shadowOf(manager).getNotification(3));

        // The device's part: the keyboard is the default one, storage is mounted and the system
        // download manager is installed.
        Application app = RuntimeEnvironment.getApplication();
        ThemeScreens.makeKeyboardDefault();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(provider);
        // The user taps the notification: the settings screen downloads the update through it.
        Robolectric.buildActivity(HitapSettingsActivity.class,
                shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent()).setup();
        // The request may not be enqueued by the time setup returns, so the test polls with
        // ThemeScreens.waitUntil for exactly one recorded request before reading it.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        ThemeScreens.waitUntil(() -> downloads.getRequestCount() == 1);
        long id = 0; // Robolectric numbers its first download 0
        // The download manager reports the download finished: the app installs it and keeps the file.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Setting the status alone changes nothing the app can see. The change notice on the
        // download's content URI is the signal for the app to react, and idling the main looper
        // lets that reaction run before the install intent is read.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The install intent is recognised by its APK MIME type, not by its action.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull("the finished download was removed", downloads.getRequest(id));
    }

    @Test
    public void noneIsOfferedWhenTheAppIsCurrent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting this app's installed versionCode to 4001, the version the first test sees
        // offered, leaves the server nothing newer to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 4001;

        checkUpgrade();

        assertNull(found);
        // Being up to date comes back through onUpgradeFailed with this message, not as a null
        // result.
        assertEquals("no new version", failed.getMessage());
    }

    /**
     * Callbacks may be posted to the main looper, which Robolectric runs only when idled, so each
     * round idles it and then sleeps briefly. If neither callback runs within the limit, the
     * method returns anyway and the caller's assertions fail.
     */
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
        // The limit is 60000 ms, one minute; at 50 ms of sleep per round that is at most about
        // 1200 rounds.
        long deadline = System.currentTimeMillis() + 60000;
        while (found == null && failed == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
