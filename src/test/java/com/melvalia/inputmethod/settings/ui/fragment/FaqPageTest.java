/*
 * Adds FAQFragment to a bare FragmentActivity and checks that its WebView loaded
 * FAQFragment.FAQ_URL.
 */
package com.melvalia.inputmethod.settings.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqPageTest {

    @Test
    public void shownFaqPageLoadsTheFaqAddress() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FAQFragment page = new FAQFragment();
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "faq").commitNow();

        // The WebView is expected as the first child of the fragment's root view.
        WebView webView = (WebView) ((ViewGroup) page.getView()).getChildAt(0);
        assertEquals(FAQFragment.FAQ_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
