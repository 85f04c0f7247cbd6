/*
 * Follows the news page into its full-screen ad. VcNewsActivity is set up, paused, stopped and
 * restarted, and whatever activity it then started is built and checked. The ad ignores the back
 * key and finishes from cancel_ad. Once destroyed, it leaves a sticky FullScreenClosedEvent on the
 * default EventBus.
 */
package com.melvalia.ad.adUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.event.FullScreenClosedEvent;
import com.melvalia.inputmethod.push.VcNewsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdActivityTest {

    @After
    public void tearDown() {
        System.clearProperty("stub.ads.fill");
    }

    /** The news page loads its ad, the user leaves and comes back: the page asks for the full-screen ad. */
    private Intent returnToNewsPage() {
        Intent news = new Intent(RuntimeEnvironment.getApplication(), VcNewsActivity.class)
                .putExtra("vc_news_url", "http://news.example/today.html");
        ActivityController<VcNewsActivity> page = Robolectric.buildActivity(VcNewsActivity.class, news).setup();
        // Lets the page's ad load run before the page is left.
        shadowOf(Looper.getMainLooper()).idle();
        page.pause().stop().restart();
        // Returns null when nothing was started, which the no-fill test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fullScreenAdOpensAndClosesThroughItsCancelButton() {
        // Cleared first, so the sticky event checked at the end must come from this test's close.
        EventBus.getDefault().removeStickyEvent(FullScreenClosedEvent.class);
        Intent started = returnToNewsPage();
        assertEquals(FullScreenAdActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FullScreenAdActivity> controller = Robolectric.buildActivity(FullScreenAdActivity.class, started).setup();
        FullScreenAdActivity ad = controller.get();
        assertEquals("Ad vs_news_cancel_ad", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // onKeyDown is called directly, and the ad must still not be finishing afterwards.
        assertTrue("back does not close the ad", !ad.isFinishing());

        ad.findViewById(R.id.cancel_ad).performClick();
        assertTrue(ad.isFinishing());
        // The lifecycle is run down to destroy before the event is checked.
        controller.pause().stop().destroy();
        assertNotNull(EventBus.getDefault().getStickyEvent(FullScreenClosedEvent.class));
    }

    @Test
    public void withoutAFillTheNewsPageGoesOnWithoutTheAd() {
        // Set before the page loads its ad.
        System.setProperty("stub.ads.fill", "false");
        assertNull(returnToNewsPage());
    }
}
