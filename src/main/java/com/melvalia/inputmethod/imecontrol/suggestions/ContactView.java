/*
 * Controls an inflated row holding a contact icon, a label and a cancel button, and forwards taps
 * on it to a SuggestionPanel. Tapping the label reveals the cancel button and asks the panel for a
 * new mode. Tapping cancel asks the panel to show candidates again. refresh re-reads the label
 * colour and icon from the current theme. setVisibility re-hides the cancel button on every call,
 * so the button only appears after a label tap.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalia.inputmethod.keyboard.old.TextStyle;
import com.melvalia.inputmethod.theme.ThemeManager;
import com.melvalia.inputmethod.theme.ThemeManager2;
import com.melvalia.inputmethod.ui.KeyTheme;
import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.hitap.inputmethod.R;

public class ContactView implements View.OnClickListener {
    private Context context;
    private SuggestionPanel mListener;
    private View cancelButton;
    private View root;
    private TextView text;
    private ImageView icon;
    private int candidateColor;

    public ContactView(Context c, View root, SuggestionPanel l) {
        context = c;
        this.root = root;
        mListener = l;

        // The root view must contain all three ids, since click listeners are attached to the
        // label and the cancel button right away.
        icon = root.findViewById(R.id.iv_contact_icon);
        text = root.findViewById(R.id.tv_contact);
        text.setOnClickListener(this);
        cancelButton = root.findViewById(R.id.iv_cancel_popwindow);
        cancelButton.setOnClickListener(this);
    }

    public void setVisibility(int visibility) {
        root.setVisibility(visibility);
        cancelButton.setVisibility(View.INVISIBLE);
    }

    public void setContactText(CharSequence s) {
        // The text is trimmed and then prefixed with no space, so "  abc " shows as
        // "Contacts:abc".
        text.setText("Contacts:" + s.toString().trim());
    }

    public void refresh() {
        // Theme type two takes the shared brightness value. Otherwise the CandidateWordView text
        // colour is used, unless the theme is type three or no such view is themed; in those cases
        // the default candidate colour resource applies.
        if (ThemeManager2.getInstance().isThemeTypeTwo()) {
            candidateColor = ThemeManager.brightness;
        } else {
            KeyTheme theme = CandidateViewManager.getInstance(context).getView("CandidateWordView");
            if (theme != null) {
                TextStyle textStyle = theme.getTextStyle();
                if (!ThemeManager2.getInstance().isThemeTypeThree()) {
                    candidateColor = textStyle.color;
                } else {
                    candidateColor = context.getResources().getColor(R.color.default_candidate_color);
                }
            } else {
                candidateColor = context.getResources().getColor(R.color.default_candidate_color);
            }
        }
        text.setTextColor(candidateColor);

        Drawable drawable;
        // A themed icon from the image cache is used first; the bundled contact drawable is the
        // fallback when the cache has none.
        drawable = CandidateViewManager.getImageCache().getDrawable("IME_Cands_Contact", "ICON");
        if (drawable == null) {
            drawable = context.getResources().getDrawable(R.drawable.icon_contact);
        }
        icon.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_contact:
                cancelButton.setVisibility(View.VISIBLE);
                // The cancel button is shown before the panel changes mode, so it stays visible
                // until the next setVisibility call.
                mListener.setPanelMode(-18);
                break;
            case R.id.iv_cancel_popwindow:
                mListener.showCandidates();
                break;
            default:
                break;
        }
    }

    public boolean isShowing() {
        return root.getVisibility() == View.VISIBLE;
    }


}
