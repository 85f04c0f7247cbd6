/*
 * Shows a native ad full screen for the placement named in the "placement" entry of the intent's
 * "args" bundle. onCreate inflates the ad layout detached and binds the ad through AdManager, with
 * this activity as the AdDisplay. It adds the ad view to its container only if the bundle exists
 * and binding succeeds; otherwise it finishes at once. The back key is consumed, so the cancel
 * control is the only way out; onPause asks the ad loader to preload the same placement, and
 * onDestroy posts a sticky FullScreenClosedEvent on every exit path.
 */
package com.melvalia.ad.adUi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.melvalia.ad.AdDisplay;
import com.melvalia.ad.AdManager;
import com.melvalia.inputmethod.event.FullScreenClosedEvent;
import com.melvalia.inputmethod.settings.ui.activity.BaseActivity;
import com.hitap.inputmethod.R;

import org.greenrobot.eventbus.EventBus;

public class FullScreenAdActivity extends BaseActivity implements View.OnClickListener, AdDisplay {

    private RelativeLayout cancelButton;
    private RelativeLayout adContainer;
    private RelativeLayout adView;
    private TextView titleView;
    private TextView socialContextView;
    private TextView bodyView;
    private MediaView mediaView;
    private ImageView adIconView;
    private Button ctaButton;
    private RelativeLayout adChoicesContainer;

    private Bundle args;
    private boolean reportOnPause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_ad_layout);

        adContainer = (RelativeLayout) findViewById(R.id.native_ad_container);

        // Passing the container as parent gives the inflated root its layout params, while
        // attachToRoot false keeps the view off screen until the checks below pass.
        adView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.fullscreen_ad, adContainer, false);

        adIconView = (ImageView) adView.findViewById(R.id.native_ad_icon);
        titleView = (TextView) adView.findViewById(R.id.native_ad_title);
        bodyView = (TextView) adView.findViewById(R.id.native_ad_body);
        mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
        socialContextView = (TextView) adView.findViewById(R.id.native_ad_social_context);
        ctaButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        adChoicesContainer = (RelativeLayout) adView.findViewById(R.id.ad_choices_view);

        cancelButton = (RelativeLayout) findViewById(R.id.cancel_ad);
        cancelButton.setOnClickListener(this);

        args = getIntent().getBundleExtra("args");
        if (args == null) {
            finish();
            return;
        }
        // If no ad can be bound, the activity closes before the ad view is added; onDestroy still
        // posts the closed event.
        if (!AdManager.getInstance().bindNativeAd(this, args.getString("placement"), this)) {
            finish();
            return;
        }
        try {
            // savedInstanceState is null on a first launch. A NullPointerException anywhere in
            // this chain is logged and startup goes on.
            AdManager.getInstance().getAdLoader().restoreState(savedInstanceState);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Add the ad view into the ad container.
        adContainer.addView(adView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While reportOnPause is false, each pause, including the one that follows the cancel
        // control's finish(), requests a preload for this placement.
        if (!reportOnPause) {
            try {
                AdManager.getInstance().getAdLoader().preload(args.getString("placement"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ad:
                reportOnPause = false;
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted sticky so that a subscriber registering after this activity is gone still
        // receives the latest event.
        EventBus.getDefault().postSticky(new FullScreenClosedEvent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming back keeps the user on the ad until the cancel control is pressed; other
            // keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void setCallToAction(String callToAction) {
        ctaButton.setText(callToAction);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setBody(String body) {
        bodyView.setText(body);
    }


    @Override
    public ImageView getIconView() {
        return adIconView;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        mediaView.setNativeAd(nativeAd);
    }

    @Override
    public void addAdChoicesView(AdChoicesView adChoicesView){
        adChoicesContainer.addView(adChoicesView);
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * Unlike the dialog form, this layout has a social context view, so the text is shown.
     */
    @Override
    public void setSocialContext(String socialMessage) {
        socialContextView.setText(socialMessage);
    }
}
