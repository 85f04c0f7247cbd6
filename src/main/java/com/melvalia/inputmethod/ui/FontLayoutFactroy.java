/*
 * Inflater factory that lets AppCompat build each view and then applies the app's chosen typeface
 * to text views. The three typefaces are static, so every factory instance shares them. They are
 * refreshed whenever a factory is constructed or reloadTypefaces is called.
 */
package com.melvalia.inputmethod.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatDelegate;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melvalia.inputmethod.HitapApp;
import com.melvalia.inputmethod.db.DbManager2;
import com.melvalia.inputmethod.keyboard.customtheme.customfont.CustomFontBean;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.typeface.MediumTextView;
import com.melvalia.inputmethod.typeface.RegularTextView;
import com.melvalia.inputmethod.typeface.TypefaceManager;

public class FontLayoutFactroy implements LayoutInflaterFactory {

    public AppCompatDelegate delegate;  //get the inappcompactivity delegate

    public FontLayoutFactroy(AppCompatDelegate delegate) {
        init(delegate);
    }

    private void init(AppCompatDelegate delegate) {
        loadTypefaces();
        this.delegate = delegate;
    }

    private static Typeface defaultTypeface;
    private static Typeface mediumTypeface;
    private static Typeface regularTypeface;

    /**
     * 初始化
     */
    private static void loadTypefaces() {
        HitapApp.initConfig();
        int fontType = KeyboardProperties.SettingsFontType.getValue();
        // For -1 the type is taken from the database: a used font row with fontType 0 gives 0, and
        // anything else, including no row at all, gives 1.
        if (fontType == -1) {//get from db
            CustomFontBean font = DbManager2.getCustomFontDao().findUsedFont();
            if (font != null && font.fontType == 0) {
                fontType = 0;
            } else {
                fontType = 1;
            }
        }

        // Type 0 uses the system default everywhere; any other type loads the Roboto Medium and
        // Regular assets, and plain text views get the medium one.
        if (fontType == 0) {
            defaultTypeface = Typeface.DEFAULT;
            mediumTypeface = Typeface.DEFAULT;
            regularTypeface = Typeface.DEFAULT;
        } else {
            mediumTypeface = TypefaceManager.getInstance().loadTypeface("Roboto-Medium.ttf");
            regularTypeface = TypefaceManager.getInstance().loadTypeface("Roboto-Regular.ttf");
            defaultTypeface = mediumTypeface;
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = delegate.createView(parent, name, context, attrs);
        // Matching uses fully qualified class names, so layouts must use those tags; the view the
        // delegate built is then replaced by a fresh instance.
        if (MediumTextView.className.equals(name)) {
            view = new MediumTextView(context, attrs);
            ((MediumTextView) view).setTypeface(mediumTypeface);
        } else if (RegularTextView.className.equals(name)) {
            view = new RegularTextView(context, attrs);
            ((RegularTextView) view).setTypeface(regularTypeface);
        } else {
            // Also covers TextView subclasses such as buttons and edit fields. A null from the
            // delegate falls through and is returned, leaving creation to the inflater.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(defaultTypeface);
            }
        }
        return view;
    }

    public static void reloadTypefaces() {
        loadTypefaces();
    }

}
