/*
 * Shows one recommended step as an icon and a label inside an inner layout sized to the keyboard
 * preview width. Construction reads styled attributes and inflates a left-to-right or
 * right-to-left layout. When animate-on-show is set, it hides the inner layout and, after the
 * configured delay, slides it in from the right edge to a horizontally centred x. Callers then
 * pick one of four visual states for a step number, each setting background, text colour, opacity
 * and icon.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.res.attrs.Styleable;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.hitap.inputmethod.R;

public class RecommendButton extends RelativeLayout {

    private ImageView iconView;
    private TextView nameView;
    private RelativeLayout layoutView;

    private int showDelay;
    private int backgroundRes;
    private int selectedBackgroundRes;
    private boolean animateOnShow;

    private int offsetX;

    /**
     * Read once when the class loads and shared by every instance. A later change to the preview
     * width does not reach it; setLayoutWidth sets a width per instance.
     */
    private static final int itemWidth = KeyboardLayout.getInstance().getPreviewWidth();

    private ObjectAnimator translateAnimator;

    public RecommendButton(Context context) {
        super(context);
        initView(context, null);
    }

    public RecommendButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RecommendButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(final Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indices follow the styleable's order: 0 is the animate-on-show flag, 1 the show
            // delay in ms, 2 the selected background and 3 the normal background, with a missing
            // resource reading as -1. With no attribute set, these fields keep their Java defaults
            // of 0 or false.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RecommendButton);
            showDelay = a.getInt(1, 0);
            backgroundRes = a.getResourceId(3, -1);
            selectedBackgroundRes = a.getResourceId(2, -1);
            animateOnShow = a.getBoolean(0, false);
            a.recycle();
        }

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The right-to-left variant is chosen from the device language, and both layouts must
        // supply the layout, num and name ids looked up below.
        View view = LayoutInflater.from(context).inflate(
                DeviceUtils.isRtlLanguage() ? R.layout.recommend_button_arab
                        : R.layout.recommend_button, this);

        layoutView = (RelativeLayout) view.findViewById(R.id.layout);
        layoutView.getLayoutParams().width = itemWidth;
        iconView = (ImageView) view.findViewById(R.id.num);
        nameView = (TextView) view.findViewById(R.id.name);

        // Centres the inner layout: with a 1080 px screen and a 300 px item, offsetX is (1080 -
        // 300) / 2 = 390.
        if (animateOnShow) {
            offsetX = (KeyboardLayout.getInstance().getScreenWidth() - itemWidth) / 2;
        } else {
            offsetX = 0;
        }

        if (animateOnShow) {
            // Stays invisible until slideIn runs after showDelay, so the view does not show at its
            // starting position first.
            layoutView.setAlpha(0.0f);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideIn(layoutView, offsetX);
                }
            }, showDelay);
        }
        // The keyframes swing around offsetX by 25, 25, 15 and 6 px and end at offsetX, a damped
        // shake over 1500 ms. offsetX is captured here, so a value set later by setPosition is not
        // used by this animator.
        translateAnimator = ObjectAnimator.ofFloat(layoutView, "translationX",
                offsetX, offsetX + 25, offsetX - 25, offsetX + 25, offsetX - 25, offsetX + 15,
                offsetX - 15, offsetX + 6, offsetX - 6, offsetX + 0);
        translateAnimator.setDuration(1500);
    }

    public void setLayoutWidth(int width) {
        // Takes an unscaled width and converts it through the keyboard layout's scaling.
        layoutView.getLayoutParams().width = KeyboardLayout.getInstance().scaleWidth(width);
    }

    public void setPosition(int x) {
        offsetX = x;
    }

    /** Slides the view in from the right screen edge to the given x. */
    private void slideIn(final View target, final float x) {
        // Setting x to the screen width puts the view just past the right edge. The property
        // animator then starts on its own and moves x to the target, and the overshoot
        // interpolator carries it briefly past before it settles.
        int width = KeyboardLayout.getInstance().getScreenWidth();
        target.setAlpha(1.0f);
        target.setX(width);

        ViewPropertyAnimator animate = target.animate().x(x);
        animate.setDuration(1500);
        animate.setInterpolator(new OvershootInterpolator());
    }

    public void setInitStatus(int step) {
        layoutView.setBackgroundResource(backgroundRes);
        nameView.setTextColor(Color.parseColor("#ffffff"));
        initStatus(step);
    }

    /**
     * The only state that uses the _n icons and the primary colour for the label; it also restores
     * full opacity.
     */
    public void setTargetStatus(int step) {
        layoutView.setBackgroundResource(selectedBackgroundRes);
        layoutView.setAlpha(1.0f);
        nameView.setTextColor(getResources().getColor(R.color.colorPrimary));
        targetStatus(step);
    }

    public void setSelectedStatus(int step) {
        layoutView.setBackgroundResource(selectedBackgroundRes);
        nameView.setTextColor(Color.parseColor("#ffffff"));
        layoutView.setAlpha(1.0f);
        initStatus(step);
    }

    public void setSelectedStatusBlue(int step) {
        layoutView.setBackgroundResource(backgroundRes);
        nameView.setTextColor(Color.parseColor("#ffffff"));
        layoutView.setAlpha(0.5f);

        initStatus(step);
    }

    public void setButtonClickable(boolean clickable) {
        setClickable(clickable);
    }

    /**
     * Steps other than 1 and 2 match neither case and leave the icon and label unchanged.
     */
    private void initStatus(int step) {
        switch (step) {
            case 1:
                iconView.setImageResource(R.drawable.icon_step1_d);
                nameView.setText(R.string.recommend_step_1);
                break;
            case 2:
                iconView.setImageResource(R.drawable.icon_step2_d);
                nameView.setText(R.string.recommend_step_2);
                break;
        }
    }

    private void targetStatus(int step) {
        switch (step) {
            case 1:
                iconView.setImageResource(R.drawable.icon_step1_n);
                nameView.setText(R.string.recommend_step_1);
                break;
            case 2:
                iconView.setImageResource(R.drawable.icon_step2_n);
                nameView.setText(R.string.recommend_step_2);
                break;
        }
    }
}
