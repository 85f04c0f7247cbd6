/*
 * Builds an activity, initialises Sdk with the remote config and builds AdHub. It then loads a
 * native ad into an empty FrameLayout and checks both the callback and what ends up in the row.
 * With stub.ads.fill at "false", the test expects onLoadError and an empty row.
 */
package com.daldarel.adhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldarel.Sdk;
import com.hitap.inputmethod.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdRowTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty log. The exact
     * string matches also prove that no second callback ran.
     */
    private final StringBuilder events = new StringBuilder();

    @After
    public void tearDown() {
        System.clearProperty("stub.ads.fill");
    }

    private FrameLayout loadRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Sdk.init(activity, R.xml.remote_config, false);
        AdHub.getSingletonBuilder(activity).build();
        FrameLayout container = new FrameLayout(activity);
        NativeAd.loadAd(activity, R.layout.ad_theme_a, container, null, new Callback() {
            @Override
            public void onLoadError() {
                events.append("error;");
            }

            @Override
            public void onAdLoaded(View adView) {
                events.append("loaded;");
            }
        });
        // Runs the load's queued work, so the callback has fired before the container is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    @Test
    public void filledAdIsPutIntoTheRow() {
        FrameLayout container = loadRow();
        assertEquals("loaded;", events.toString());
        assertEquals(1, container.getChildCount());
        TextView title = (TextView) container.findViewById(R.id.native_ad_title);
        assertNotNull(title);
        assertEquals("Ad fb-banner", title.getText().toString());
    }

    @Test
    public void noFillReportsAnErrorAndLeavesTheRowEmpty() {
        // Must be set before loadRow, because loadRow does the loading.
        System.setProperty("stub.ads.fill", "false");
        FrameLayout container = loadRow();
        assertEquals("error;", events.toString());
        assertEquals(0, container.getChildCount());
    }
}
