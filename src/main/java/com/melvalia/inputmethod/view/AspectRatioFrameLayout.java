/*
 * A FrameLayout that, after its normal measurement, resizes its width or height toward a requested
 * width-to-height ratio according to a resize mode, then measures its children again with those
 * exact sizes. Listener calls go through a private Runnable posted to the view's queue, so they
 * happen after the measure pass, and several passes before it runs collapse into one call with the
 * latest values. A ratio of zero or less turns both the resizing and the notification off.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.app.res.attrs.Styleable;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class AspectRatioFrameLayout extends FrameLayout {

    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode {

    }

    public interface AspectRatioListener {
        void onAspectRatioChanged(float targetAspectRatio, float naturalAspectRatio,
                                  boolean aspectRatioMismatch);
    }


    /**
     * A single posted Runnable that carries the latest target and measured ratios to the listener.
     */
    private final AspectRatioNotifier notifier;
    private float aspectRatio;
    private AspectRatioListener listener;
    /**
     * 0 fits inside the measured box, 1 keeps the width, 2 keeps the height and 4 grows to cover
     * the box; any other value just re-measures with the first-pass sizes.
     */
    private int resizeMode = 0;

    public AspectRatioFrameLayout(final Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if(attrs != null){
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,Styleable.AspectRatioFrameLayout,0,0);
            try{
                // Index 0 of the styleable array is the resize mode, which defaults to 0; the
                // finally block recycles the array even if the read fails.
                resizeMode = typedArray.getInt(0,0);
            }finally {
                typedArray.recycle();
            }
        }
        notifier = new AspectRatioNotifier();
    }

    public void setAspectRatio(final float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setAspectRatioListener(final AspectRatioListener listener) {
        this.listener = listener;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(final int resizeMode){
        if(this.resizeMode != resizeMode){
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A ratio of zero or less means no constraint, so the plain FrameLayout measurement stands
        // and no notification is sent.
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        final float naturalAspectRatio = (float) width / height;
        // Gives the relative gap between the requested and measured ratio; e.g. a target of 1.5 on
        // a 400x400 measurement gives a natural ratio of 1.0 and a deformation of 0.5.
        final float aspectDeformation = aspectRatio / naturalAspectRatio - 1;
        // Within 1% the sizes are kept and the listener is told there is no mismatch.
        if (Math.abs(aspectDeformation) <= 0.01F) {
            notifier.schedule(aspectRatio,naturalAspectRatio,false);
            return;
        }
        switch (resizeMode) {
            // 固定宽度
            case 1:
                height = (int)(width / aspectRatio);
                break;
            // 固定高度
            case 2:
                width = (int)(height * aspectRatio);
                break;
            // 适应
            case 0:
                // When the target is wider than the box, the height shrinks (400/1.5 = 266 in the
                // example above); otherwise the width shrinks.
                if (aspectDeformation > 0) {
                    height = (int)(width / aspectRatio);
                } else {
                    width = (int)(height * aspectRatio);
                }
                break;
            // 放大裁剪
            case 4:
                // The opposite of mode 0, enlarging one side so the box covers the target; e.g.
                // the width becomes 400*1.5 = 600.
                if (aspectDeformation > 0) {
                    width = (int)(height * aspectRatio);
                } else {
                    height = (int)(width / aspectRatio);
                }
                break;
        }
        notifier.schedule(aspectRatio,naturalAspectRatio,true);
        // Measures a second time with EXACTLY specs so the children are laid out against the
        // corrected size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY));
    }

    private final class AspectRatioNotifier implements Runnable{
        private float ratio;
        private float measuredAspect;
        private boolean animate;
        private boolean scheduled;

        public void schedule(final float ratio,final float measuredAspect, final boolean animate){
            this.ratio = ratio;
            this.measuredAspect = measuredAspect;
            this.animate = animate;
            // Only one post is pending at a time; later calls just overwrite the values, so the
            // listener sees the latest measurement once.
            if(!scheduled){
                scheduled = true;
                post(this);
            }
        }
        @Override
        public void run() {
            // Cleared before calling the listener, so a schedule made from inside the callback
            // posts again.
            scheduled = false;
            if(listener == null){
                return;
            }
            listener.onAspectRatioChanged(ratio,measuredAspect,animate);
        }
    }
}
