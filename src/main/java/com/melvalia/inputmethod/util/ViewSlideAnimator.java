/*
 * Slides views down to the bottom edge of the screen while fading them out, or back to rest while
 * fading them in, over 300 ms. Each direction keeps one AnimatorSet, which is rebuilt on every
 * call. A call is ignored while its own direction is running. Starting either direction first ends
 * both sets, which jumps a running one to its final values. moveOffScreen places views in the
 * hidden position with no animation and no fading.
 */
package com.melvalia.inputmethod.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.HashSet;

public class ViewSlideAnimator {
    private AnimatorSet hideAnimator = new AnimatorSet();
    private AnimatorSet showAnimator = new AnimatorSet();

    /**
     * 将View移动到屏幕下方不可见区域
     */
    public void hide(View... views){
        if (!hideAnimator.isRunning()) {
            HashSet<Animator> set = new HashSet<>();
            for (View view : views) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int screenHeight = DisplayUtils.getScreenHeight();
                // If any view's top is already at or below the screen height, the method returns
                // and no view is animated.
                if (location[1] >= screenHeight) {
                    return;
                }
                // With a 1920-pixel screen and a top at 1500, the view moves 420 pixels so that
                // its top meets the bottom edge.
                ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationY", 0, (screenHeight - location[1]));
                ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
                set.add(slide);
                set.add(fade);

            }
            showAnimator.end();
            hideAnimator.end();
            hideAnimator = new AnimatorSet();
            hideAnimator.playTogether(set);
            hideAnimator.setDuration(300);
            hideAnimator.start();
        }
    }

    /**
     * 将View直接移动到屏幕下方不可见区域
     */
    public void moveOffScreen(View...views){
        for (View view : views) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int screenHeight = DisplayUtils.getScreenHeight();
            if (location[1] >= screenHeight) {
                // Stops at the first view already off screen; later views stay where they are.
                break;
            }
            view.setTranslationY(screenHeight - location[1]);
        }
    }

    /**
     * 将View显示
     */
    public void show(View...views){
        if (!showAnimator.isRunning()) {
            HashSet<Animator> set = new HashSet<>();
            for (View view : views) {
                // A view with zero translation counts as shown, and then nothing is animated.
                if(view.getTranslationY()==0){
                    return;
                }
                ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0);
                ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
                set.add(slide);
                set.add(fade);
            }
            showAnimator.end();
            hideAnimator.end();
            showAnimator = new AnimatorSet();
            showAnimator.playTogether(set);
            showAnimator.setDuration(300);
            showAnimator.start();
        }
    }

    public void cancelAll(){
        showAnimator.cancel();
        hideAnimator.cancel();
    }
}
