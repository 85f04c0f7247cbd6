/*
 * Robolectric tests of push handling. Each test builds a RemoteMessage from a Bundle and hands it
 * to a freshly created MyFirebaseMessagingService. It then checks the notification posted under id
 * 9 and where its content intent leads. A payload under "hitap" with code webNotification ends in
 * an ACTION_VIEW of its resource. A payload under "content" opens VcNewsActivity with the URL in
 * vc_news_url. The stub server, ensured once per class, receives the statistics the first test
 * reads back; the last test checks the topics subscribed from locale and version.
 */
package com.melvalia.inputmethod.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melvalia.inputmethod.StubServerRecords;
import com.melvalia.inputmethod.stats2.NotificationStat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any test because the notification statistics sent in the first test go to
        // this server and are read back through StubServerRecords.
        StubServer.ensureRunning();
    }

    @Test
    public void pushedWebNoticeShowsNotificationWhoseClickOpensThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the http ACTION_VIEW intent of the click an activity to resolve to.
        addBrowser(app);
        Bundle data = new Bundle();
        // The JSON's title and content become the notification's title and text, and resource is
        // the page the click must open; showPicUrl is empty, so no picture is fetched.
        data.putString("hitap", "{\"code\":\"webNotification\",\"content\":\"Read the news\","
                + "\"resource\":\"http://news.example/today.html\",\"showPicUrl\":\"\",\"title\":\"Today\"}");

        // onMessageReceived is called directly on the created service, so no Firebase delivery
        // takes part.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // All three push tests look up the notification under the same id 9.
        Notification notification = shadowOf(manager).getNotification(9);
        assertEquals("Today", shadowOf(notification).getContentTitle().toString());
        assertEquals("Read the news", shadowOf(notification).getContentText().toString());

        // Sending the PendingIntent and then draining the main looper lets any work it posts run
        // before the started activity is read.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://news.example/today.html", opened.getDataString());

        // shown (step 0) and clicked (step 1) are both reported
        NotificationStat.getInstance().send();
        // Waits for the shown record first; the clicked record is the one whose noticeType is
        // checked, compared as a string.
        StubServerRecords.waitForRecord("/api/stats/notification", "step", "0");
        assertEquals("15", StubServerRecords.waitForRecord("/api/stats/notification", "step", "1").getString("noticeType"));
    }

    @Test
    public void pushedNewsOpensTheNewsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        // Same delivery path, but the payload sits under "content" with no "hitap" key, and picUrl
        // is present but empty.
        data.putString("content", "{\"picUrl\":\"\",\"title\":\"Hot news\",\"url\":\"http://news.example/hot.html\"}");

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(9);
        assertEquals("Hot news", shadowOf(notification).getContentTitle().toString());
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // News goes to the app's own VcNewsActivity, with the URL handed over in the vc_news_url
        // extra, not to a browser.
        assertEquals(VcNewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news.example/hot.html", opened.getStringExtra("vc_news_url"));
    }

    @Test
    public void pushedNewsWithoutPictureFieldStillShowsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        // Unlike the test before, picUrl is absent altogether, and the notification must still be
        // posted.
        data.putString("content", "{\"title\":\"Plain news\",\"url\":\"http://news.example/plain.html\"}");

        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(9);
        // The message makes a missing notification fail clearly, not with a NullPointerException
        // on the next line.
        assertNotNull("no notification was shown", notification);
        assertEquals("Plain news", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void topicsFollowLanguageAndVersion() {
        // Locale.US gives the language "en", hence the expected topic language_en.
        Locale.setDefault(Locale.US);
        TopicSubscriptionManager topics = TopicSubscriptionManager.getInstance();
        // The singleton needs its context set before refreshTopics can subscribe.
        topics.setContext(RuntimeEnvironment.getApplication());

        topics.refreshTopics();

        // Expects one topic for the language, one for the version, and version_all together in the
        // subscribed set.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("language_en"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("version_1.0"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("version_all"));
    }

    /**
     * Registers an activity whose filter matches ACTION_VIEW on http with BROWSABLE and DEFAULT
     * categories; an implicit startActivity only resolves to filters that carry CATEGORY_DEFAULT.
     */
    private static void addBrowser(Application app) throws Exception {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // The activity must be known to the package manager before a filter can be added for it.
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, filter);
    }
}
