/*
 * Shows, animates and recycles the popup preview containers drawn above pressed keys.
 * obtainContainer returns the container already active for the key, else one from the recycle
 * queue, else inflates a new one into the parent. showPreview positions the container from the
 * key's geometry and the shared PreviewStyle, then shows it at once or starts a show animation
 * whose start marks it active. dismissPreview either plays the dismiss animation, whose end calls
 * dismissPreview again without animation, or hides the container at once, cancels its animators
 * and returns it to the queue. The AnimatorPair kept as the container's tag links the two
 * animations.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.inputmethod.latin.common.CoordinateUtils;
import com.melvalia.inputmethod.imecontrol.utils.ViewLayoutHelper;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.KeyPreviewViewContainer;
import com.hitap.inputmethod.R;

import java.util.ArrayDeque;
import java.util.HashMap;

public final class KeyPreviewManager {
    private final ArrayDeque<KeyPreviewViewContainer> recycledContainers = new ArrayDeque<>();
    /**
     * Maps each key to the container currently showing its preview. A container is put here only
     * once it becomes visible.
     */
    private final HashMap<Key, KeyPreviewViewContainer> activeContainers = new HashMap<>();
    private final PreviewStyle style;

    public KeyPreviewManager(PreviewStyle style) {
        this.style = style;
    }

    public KeyPreviewViewContainer obtainContainer(Key key, ViewGroup parent) {
        // Removing the entry hands the container to the caller; animatePreview puts it back when
        // it is shown.
        KeyPreviewViewContainer container = activeContainers.remove(key);
        if (container != null) return container;
        container = recycledContainers.poll();
        if (container != null) return container;
        final KeyPreviewViewContainer previewContainer = (KeyPreviewViewContainer) View.inflate(
                parent.getContext(), R.layout.key_preview_container, null);
        // New containers are added with zero size; layoutPreview sets their real bounds.
        parent.addView(previewContainer, ViewLayoutHelper.createLayoutParams(parent, 0, 0));
        return previewContainer;
    }

    /**
     * 按键预览消失
     *
     * @param key    按键
     * @param isGone 是否播放隐藏动画
     */
    public void dismissPreview(Key key, boolean isGone) {
        if (key == null) {//参数异常
            return;
        }
        final KeyPreviewViewContainer container = activeContainers.get(key);//获取对应的预览容器
        if (container == null) {//控件空
            return;
        }
        final Object tag = container.getTag();//获取容器标记
        // With an animation, the container stays registered until the dismiss animation ends and
        // calls back with isGone false.
        if (isGone && tag instanceof AnimatorPair) {//消失并且存在可加载的动画
            final AnimatorPair pair = (AnimatorPair) tag;//获取动画容器
            pair.playDismissAnimation();//播放隐藏动画
        } else {//不消失或者不存在动画
            activeContainers.remove(key);//移除指定按键（按住）
            // Cancelling both animators stops a stale animation from changing the container after
            // it is reused for another key.
            if (tag instanceof AnimatorPair) {//如果存在动画
                ((AnimatorPair) tag).showAnimator.cancel();//取消该动画
                ((AnimatorPair) tag).dismissAnimator.cancel();
            }
            container.setTag(null);//取消标记
            container.setVisibility(View.INVISIBLE);//不显示
            // The hidden container stays attached to its parent, so later obtainContainer calls
            // can reuse it without inflating.
            recycledContainers.add(container);//回收按键容器
        }
    }

    public void showPreview(Key key, KeyDrawParams2 params, int keyboardWidth,
                            int coords[], KeyPreviewViewContainer container, boolean inherit) {
        layoutPreview(key, container, params, keyboardWidth, coords);
        animatePreview(key, container, inherit);
    }

    /**
     * 属性计算
     *
     * @param key           按键
     * @param container     显示容器
     * @param params        基础键盘属性
     * @param keyboardWidth 键盘屏幕宽
     * @param coords        显示屏幕坐标
     */
    private void layoutPreview(Key key, KeyPreviewViewContainer container,
                               KeyDrawParams2 params, int keyboardWidth,
                               int[] coords) {
        final KeyPreviewView preview = (KeyPreviewView) container.findViewById(R.id.key_preview);//获取按键预览界面
        final ImageView indicator = (ImageView) container.findViewById(R.id.key_preview_indicator);//获取指示器

        preview.setBackgroundDrawable(style.previewBackground);//弹窗背景
        indicator.setBackgroundDrawable(style.indicatorBackground);//指示器背景

        // The key's size is written into the shared style so that measureContent below works from
        // this key's dimensions.
        style.keyWidth = key.getWidth();
        style.keyHeight = key.getHeight();

        final int paddingHorizontal = (int) preview.getResources().getDimension(R.dimen.more_keyboard_padding);

        // The popup is the key size plus padding on each side. For example, a 100×150 key with
        // padding 8 gives 116×166.
        final int previewWidth = style.keyWidth + 2 * paddingHorizontal;//弹窗宽
        final int previewHeight = style.keyHeight + 2 * paddingHorizontal;//弹窗高

        preview.measure(previewWidth, previewHeight);//测量弹窗尺寸
        indicator.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);//测量指示器宽高

        preview.bindKey(key, params);//绑定数据

        // Moves the indicator 4 pixels above its current top.
        indicator.setY(indicator.getTop() - 4);

        style.measureContent(preview);

        //计算x坐标偏移量，偏移量分别是键盘的格子的宽度、自定义弹窗布局的预览宽度、当前横坐标偏移量
        final int previewX = key.getDrawX() - (previewWidth - key.getDrawWidth()) / 2
                + CoordinateUtils.x(coords);//获取预览控件的横坐标

        // previewX centers the popup over the key's drawn area in screen coordinates. For example,
        // draw x 50, draw width 100 and popup width 116 give 42 plus the x of coords. Near an edge
        // the popup is clamped inside the keyboard, and align records which side. With keyboard
        // width 1080 and popup width 116, a previewX of 1000 exceeds 964, so posX becomes 964 with
        // align 2.
        int posX = 0;//弹窗长横坐标
        int align;//对齐方式标记
        if (previewX < 0) {//小于0显示不全，靠左
            align = 1;//弹窗指示器显示在左边
            posX = 0;//弹窗放在横轴0点
        } else if (previewX > keyboardWidth - previewWidth) {//超出屏幕的显示不全，靠右
            align = 2;//弹窗指示器显示在右边
            posX = keyboardWidth - previewWidth;//弹窗放在键盘右边
        } else {//在边界内
            align = 0;//弹窗指示器显示在中间
            posX = previewX;//弹窗放在横轴previewX点
        }

        preview.setIndicator(key.getMoreKeys() != null, align);//是否有更多按键及对齐方式

        // y puts the popup's bottom edge at the key's top, shifted by verticalOffset and the y of
        // coords.
        final int y = key.getY() - previewHeight + style.verticalOffset + CoordinateUtils.y(coords);//预览纵坐标

        //预览控件布局对象初始化
        ViewLayoutHelper.setLayoutBounds(preview, 0, 0, previewWidth, previewHeight);
        //自定义控件布局对象初始化
        ViewLayoutHelper.setLayoutBounds(container, posX, y - indicator.getMeasuredHeight(),
                previewWidth, previewHeight + indicator.getMeasuredHeight());

        //设置x轴中心点
        container.setPivotX(previewWidth / 2.0f);
        // The container is raised by the indicator's height and made that much taller. The pivot
        // sits at the popup's horizontal center and bottom edge, the point that scale animations
        // grow from and shrink toward.
        container.setPivotY(previewHeight);
    }

    /**
     * 显示按键预览，可选择播放动画
     *
     * @param key       按键
     * @param container 按键对应的预览
     * @param inherit   是否播放动画
     */
    void animatePreview(Key key, KeyPreviewViewContainer container, boolean inherit) {
        // Called directly when no animation is wanted and from the show animator's start callback,
        // so a container is registered as active only once it is visible.
        if (!inherit) {
            container.setVisibility(View.VISIBLE);
            activeContainers.put(key, container);
            return;
        }
        final Animator showAnimator = createShowAnimator(key, container);
        final Animator dismissAnimator = createDismissAnimator(key, container);
        final AnimatorPair pair = new AnimatorPair(showAnimator, dismissAnimator);
        // The pair is stored as the tag so dismissPreview can find these animators and either
        // chain or cancel them.
        container.setTag(pair);
        pair.playShowAnimation();
    }

    public Animator createShowAnimator(final Key key, final KeyPreviewViewContainer container) {
        Animator animator = style.createShowAnimator(container);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                animatePreview(key, container, false);
            }
        });
        return animator;
    }
    /**
     * 按键不再显示
     *
     * @param key 按键
     * @param container 按键对应的预览
     */
    private Animator createDismissAnimator(final Key key, final KeyPreviewViewContainer container) {
        Animator animator = style.createDismissAnimator(container);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                dismissPreview(key, false);
            }
        });
        return animator;
    }

    private static class AnimatorPair extends AnimatorListenerAdapter {
        private final Animator showAnimator;//显示动画
        private final Animator dismissAnimator;//隐藏

        public AnimatorPair(Animator showAnimator, Animator dismissAnimator) {
            this.showAnimator = showAnimator;
            this.dismissAnimator = dismissAnimator;
        }

        /**
         * 播放显示动画
         */
        public void playShowAnimation() {
            showAnimator.start();//启动动画
        }

        /**
         * 播放隐藏动画
         */
        public void playDismissAnimation() {
            // If the show animation is still running, the pair listens for its end and starts the
            // dismiss animation then, so the two never overlap.
            if (showAnimator.isRunning()) {//显示动画正在运行
                showAnimator.addListener(this);//添加动画监听
            } else {
                dismissAnimator.start();//执行隐藏动画
            }
        }

        /**
         * Registered only on the show animator, so this fires when that animation ends.
         */
        @Override
        public void onAnimationEnd(final Animator animator) {
            dismissAnimator.start();
        }
    }
}
