/*
 * Holds the look and animation settings of key preview popups. The constructor reads defaults from
 * a styled attribute array, and applyParams then overrides them from a KeyDrawParams2 and its
 * popup style. KeyPreviewManager writes keyWidth and keyHeight for each key before calling
 * measureContent, which derives the content size and yOffset from the preview view's padding. When
 * scaling is enabled, the two animator factories build a scale AnimatorSet from the values given
 * to setAnimation. Otherwise they inflate the animator resources read in the constructor.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.hitap.inputmethod.R;

public final class PreviewStyle {
    public int keyHeight;//按键高
    public int keyWidth;//按键宽
    public int textSize;//字体大小
    public int textColor;//字体颜色
    public Typeface typeface;//字体样式
    public Drawable previewBackground;//弹窗背景
    public Drawable indicatorBackground;//指示器背景
    public int verticalOffset;//y轴偏移量
    private int yOffset;//预览纵向偏移量

    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    private int contentWidth;//显示宽度
    private int contentHeight;//显示高度
    private boolean visible = true;
    /**
     * Read from the linger timeout attribute and later used as the upper bound on the scale
     * dismiss duration; setVisibility can replace it.
     */
    private int visibility;

    private boolean useScaleAnimation;
    private float showScaleX;
    private float showScaleY;
    private int showDuration;

    private float dismissScaleX;
    private float dismissScaleY;
    private int dismissDuration;

    private final int showAnimatorResId;
    private final int dismissAnimatorResId;

    public PreviewStyle(TypedArray previewStyle) {
        verticalOffset = previewStyle.getDimensionPixelOffset(R.styleable.MainKeyboardView_keyPreviewOffset, 0);
        keyHeight = previewStyle.getDimensionPixelSize(R.styleable.MainKeyboardView_keyPreviewHeight, 0);
        previewBackground = previewStyle.getDrawable(R.styleable.MainKeyboardView_keyPreviewBackground);
        visibility = previewStyle.getInt(R.styleable.MainKeyboardView_keyPreviewLingerTimeout, 0);
        showAnimatorResId = previewStyle.getResourceId(R.styleable.MainKeyboardView_keyPreviewShowUpAnimator, 0);
        dismissAnimatorResId = previewStyle.getResourceId(R.styleable.MainKeyboardView_keyPreviewDismissAnimator, 0);
        textSize = previewStyle.getDimensionPixelSize(R.styleable.MainKeyboardView_keyPreviewTextSize, 0);
        textColor = previewStyle.getColor(R.styleable.MainKeyboardView_keyPreviewTextColor, 0);
    }

    /**
     * 设置基础键盘参数
     *
     * @param params 基础键盘属性
     */
    public void applyParams(@NonNull KeyDrawParams2 params) {
        // The guard is kept even though the parameter is marked non-null.
        if (params == null) {//参数空
            return;
        }
        // Any non-null params reset verticalOffset to 0, discarding the attribute value read in
        // the constructor.
        verticalOffset = 0;
        typeface = params.typeface;//字体样式
        // Text size and color are taken from params.hintWidth and params.hintColor.
        textSize = params.hintWidth;//字体大小
        textColor = params.hintColor;//字体颜色

        // Without a popup style, the size and backgrounds already held are kept.
        if (params.normalBackground == null) {//弹键背景空
            return;
        }
        keyWidth = params.normalBackground.minWidth;//按键基础宽
        keyHeight = params.normalBackground.minHeight;//按键基础高

        previewBackground = params.normalBackground.backgroundImage;//弹窗背景
        indicatorBackground = params.normalBackground.backgroundImage2;//弹窗指示器

        // An alpha of -1 leaves the drawable's alpha as it is. setAlpha changes this Drawable
        // instance for every holder of it.
        if (previewBackground != null && params.normalBackground.alpha != -1) {
            previewBackground.setAlpha(params.normalBackground.alpha);//设置透明度
        }
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    /**
     * 测量 KeyPreviewView 宽、高
     *
     * @param previewText 测量对象
     */
    public void measureContent(View previewText) {
        int paddingLeft = previewText.getPaddingLeft();
        int paddingRight = previewText.getPaddingRight();
        int paddingBottom = previewText.getPaddingBottom();
        int paddingTop = previewText.getPaddingTop();

        // Content size is the key size less the view's padding. For example, width 116 with
        // padding 8 on each side gives 100, and padding larger than the key gives a negative
        // value.
        contentWidth = keyWidth - paddingLeft - paddingRight;
        contentHeight = keyHeight - paddingTop - paddingBottom;

        // yOffset is verticalOffset less the bottom padding; for example, offset 0 and padding 8
        // give -8.
        setYOffset(verticalOffset - paddingBottom);
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setVisibility(boolean visible, int visibility) {
        this.visible = visible;
        this.visibility = visibility;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setAnimation(boolean showOnPressDown,
                             float showScaleX, float showScaleY, int showDuration,
                             float dismissScaleX, float dismissScaleY, int dismissDuration) {
        this.useScaleAnimation = showOnPressDown;
        this.showScaleX = showScaleX;
        this.showScaleY = showScaleY;
        this.showDuration = showDuration;
        this.dismissScaleX = dismissScaleX;
        this.dismissScaleY = dismissScaleY;
        this.dismissDuration = dismissDuration;
    }

    /**
     * 创建按键按下显示动画
     *
     * @param view 显示容器
     */
    public Animator createShowAnimator(final View view) {
        if (useScaleAnimation) {
            // Grows from the show scale to full size on both axes together, with one duration and
            // a decelerating curve.
            Animator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, showScaleX, 1.0f);
            Animator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, showScaleY, 1.0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.setDuration(showDuration);
            animatorSet.setInterpolator(DECELERATE_INTERPOLATOR);
            return animatorSet;
        } else {
            // Without scaling, the resource animator is used, so its duration comes from the
            // resource rather than from setAnimation.
            Animator animator = AnimatorInflater.loadAnimator(view.getContext(), showAnimatorResId);
            animator.setTarget(view);
            animator.setInterpolator(DECELERATE_INTERPOLATOR);
            return animator;
        }
    }

    /**
     * 创建按键预览隐藏动画
     *
     * @param view 显示组件
     */
    public Animator createDismissAnimator(final View view) {
        if (useScaleAnimation) {
            // Only a target value is given, so the dismiss animation scales from the view's
            // current scale down to the dismiss scale.
            final Animator scaleXAnimator = ObjectAnimator.ofFloat(view, View.SCALE_X, dismissScaleX);
            final Animator scaleYAnimator = ObjectAnimator.ofFloat(view, View.SCALE_Y, dismissScaleY);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            // Duration is the smaller of the dismiss duration and the linger value. For example,
            // 200 and 100 give 100, and a linger of 0 ends the animation at once.
            animatorSet.setDuration(Math.min(dismissDuration, visibility));
            animatorSet.setInterpolator(ACCELERATE_INTERPOLATOR);
            return animatorSet;
        } else {
            final Animator animator = AnimatorInflater.loadAnimator(view.getContext(), dismissAnimatorResId);
            animator.setTarget(view);
            animator.setInterpolator(ACCELERATE_INTERPOLATOR);
            return animator;
        }
    }
}
