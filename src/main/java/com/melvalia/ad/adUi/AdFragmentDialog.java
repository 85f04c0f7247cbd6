/*
 * Shows a native ad for one placement inside a dialog fragment with two close controls.
 * onCreateView inflates the layout, keeps references to the ad sub-views and wires the cancel and
 * quit controls. Only then does it pass this dialog as the AdDisplay to AdManager.bindNativeAd,
 * and the setters below write into those references. Outside touches and every key event are
 * ignored, so the only way out is a close control, which runs closeAction; onResume sizes the
 * window to the screen width less a side margin.
 */
package com.melvalia.ad.adUi;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class AdFragmentDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener, AdDisplay {

    private RelativeLayout adUnitView;
    private TextView titleView;
    private TextView bodyView;
    private MediaView mediaView;
    private ImageView adIconView;
    private Button ctaButton;
    private RelativeLayout adChoicesContainer;
    private ImageView cancelButton;
    private TextView quitButton;

    private Runnable closeAction;
    private String placement;

    /**
     * The system recreates a shown dialog through this constructor, after a rotation or a process
     * restore. Its placement's ad was already taken, so it only offers the close buttons, which
     * dismiss it.
     */
    public AdFragmentDialog() {
        this.closeAction = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
    }

    /**
     * Used by show(). onClick only runs closeAction and never calls dismiss() itself, so the
     * runnable passed here must close the dialog.
     */
    public AdFragmentDialog(String placement, Runnable closeAction) {
        this.placement = placement;
        this.closeAction = closeAction;
    }

    @Override
    public void onResume() {
        // The width is the screen width less the pixel value for 45 dp. For example, if that comes
        // to 90 px on a 1080 px screen, the window is 990 px wide and as tall as its content.
        int sideMargin = DisplayUtils.dipToPx(getActivity(), 45.0F);
        int maxwidth = DisplayUtils.getScreenWidth() - sideMargin;
        getDialog().getWindow().setLayout(maxwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title feature is requested here, before the returned view becomes the dialog's
        // content, because window features cannot be requested once content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // Registering this dialog as the key listener sends every key, back included, to onKey,
        // which consumes it.
        getDialog().setOnKeyListener(this);

        View mainView = inflater.inflate(R.layout.ad_dialog, null);

        // Ad fields are looked up inside the ad unit while the close controls come from the outer
        // layout, so getAdView exposes only the ad part.
        adUnitView = (RelativeLayout) mainView.findViewById(R.id.ad_unit);
        adIconView = (ImageView) adUnitView.findViewById(R.id.native_ad_icon);
        titleView = (TextView) adUnitView.findViewById(R.id.native_ad_title);
        bodyView = (TextView) adUnitView.findViewById(R.id.native_ad_body);
        mediaView = (MediaView) adUnitView.findViewById(R.id.native_ad_media);
        adChoicesContainer = (RelativeLayout) adUnitView.findViewById(R.id.ad_choices_view);
        ctaButton = (Button) adUnitView.findViewById(R.id.native_ad_call_to_action);

        cancelButton = (ImageView) mainView.findViewById(R.id.cancel_ad);
        quitButton = (TextView) mainView.findViewById(R.id.quit_button);

        cancelButton.setOnClickListener(this);
        quitButton.setOnClickListener(this);


        // Binding runs last because the AdDisplay setters dereference the fields found above.
        // After recreation through the no-argument constructor, placement is null here.
        AdManager.getInstance().bindNativeAd(getActivity(), placement, this);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        // Both close controls take the same path.
        switch (v.getId()) {
            case R.id.quit_button:
            case R.id.cancel_ad:
                closeAction.run();
                break;
        }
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

    /**
     * Left empty because this layout has no social context view.
     */
    @Override
    public void setSocialContext(String socialMessage) {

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
    public void addAdChoicesView(AdChoicesView adChoicesView) {
        adChoicesContainer.addView(adChoicesView);
    }

    @Override
    public View getAdView() {
        return adUnitView;
    }

    public static void show(Activity activity, String placement, Runnable closeAction) {
        AdFragmentDialog dialog = new AdFragmentDialog(placement, closeAction);
        // The fragment tag is fixed, so repeated calls add dialogs under the same tag.
        dialog.show(activity.getFragmentManager(), "KeyboardGridView");
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
