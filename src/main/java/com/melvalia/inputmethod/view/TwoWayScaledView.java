/*
 * Draws two drawables centered in a square whose side is the view's width, showing one at full
 * size and the other at zero size depending on the open flag. When that flag changes, a 0-to-1
 * animator cross-scales the two drawables. Bounds are applied through updateBounds only after
 * onLayout has cached the size. They are centered on the origin because onDraw translates the
 * canvas to the view's center. An optional filled circle badge is drawn in the top-right corner
 * afterwards, outside that translation.
 */
package com.melvalia.inputmethod.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.hitap.inputmethod.R;

public class TwoWayScaledView extends View
    implements ValueAnimator.AnimatorUpdateListener {

    /**
     * When true the primary drawable is shown and the secondary hidden, and the reverse when
     * false, as long as both drawables are set.
     */
    private boolean open;
    /**
     * Runs a fraction from 0 to 1; onAnimationUpdate turns each step into bounds for both
     * drawables.
     */
    private ValueAnimator animator;
    /**
     * Cached in onLayout; the width alone sizes both drawables and the badge, while the height is
     * used only to center the drawing.
     */
    private int width;
    private int height;
    private Drawable primaryDrawable;
    private Drawable secondaryDrawable;
    private Paint circlePaint;
    /**
     * Whether onDraw adds the corner badge.
     */
    private boolean isNew;
    /**
     * Animation length in milliseconds, used when the XML attribute is absent.
     */
    private int defaultDuration = 270;
    private int duration = defaultDuration;
    /**
     * Guards updateBounds: before onLayout the cached width is still 0, so bounds would collapse
     * to nothing; cleared again on detach.
     */
    private boolean laidOut;
    /**
     * Resource ids last passed to setDrawableResources, compared there to avoid reloading the same
     * drawable.
     */
    private int firstResId;
    private int secondResId;

    public TwoWayScaledView(Context context) {
        this(context, null);
    }

    public TwoWayScaledView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayScaledView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TwoWayScaledView);

        primaryDrawable = a.getDrawable(R.styleable.TwoWayScaledView_scaledPrimaryDrawable);
        secondaryDrawable = a.getDrawable(R.styleable.TwoWayScaledView_scaledSecondaryDrawable);
        open = a.getBoolean(R.styleable.TwoWayScaledView_scaledOpen, false);
        duration = a.getInteger(R.styleable.TwoWayScaledView_scaledDuration, defaultDuration);

        a.recycle();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(this);
    }

    /**
     * Invalidates only when a reference actually changes, but always recomputes bounds so the
     * given drawables are sized for the current open state.
     */
    public void setDrawables(Drawable primaryDrawable, Drawable secondaryDrawable) {
        if (this.primaryDrawable != primaryDrawable
                || this.secondaryDrawable != secondaryDrawable) {
            this.primaryDrawable = primaryDrawable;
            this.secondaryDrawable = secondaryDrawable;
            invalidate();
        }
        updateBounds();
    }

    public void setDrawableResources(int primaryDrawableResId, int secondaryDrawableResId) {
        Drawable primaryDrawable = null;
        // Reuses the held drawable when the id matches and one is held; otherwise loads it, and a
        // missing resource leaves it null.
        if (this.firstResId == primaryDrawableResId && this.primaryDrawable != null) {
            // use old
            primaryDrawable = this.primaryDrawable;
        } else {
            try {
                primaryDrawable = getResources().getDrawable(primaryDrawableResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // Recorded even when loading failed, so the next call with this id reloads only because
        // the held drawable is null.
        this.firstResId = primaryDrawableResId;


        Drawable secondaryDrawable = null;
        if (this.secondResId == secondaryDrawableResId && this.secondaryDrawable != null) {
            // use old
            secondaryDrawable = this.secondaryDrawable;
        } else {
            try {
                secondaryDrawable = getResources().getDrawable(secondaryDrawableResId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        this.secondResId = secondaryDrawableResId;

        setDrawables(primaryDrawable, secondaryDrawable);
    }

    /**
     * Does nothing when the state is unchanged. updateBounds first snaps both drawables to the new
     * final state; with only one drawable there is nothing to swap, so no animation or redraw is
     * started.
     */
    public void setOpen(boolean open, boolean animate) {
        if (this.open == open) return;

        this.open = open;

        updateBounds();

        if (animate) {
            if (primaryDrawable != null && secondaryDrawable != null) {
                animator.cancel();
                // Starting from fraction 0 makes the newly shown drawable begin at size 0 and the
                // hidden one at full size.
                animator.start();
            }
        } else {
            if (primaryDrawable != null && secondaryDrawable != null) {
                invalidate();
            }
        }
    }

    public boolean getOpen() {
        return open;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int minWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int minHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Prefers the primary drawable's intrinsic size, falling back to the secondary's.
        Drawable d = primaryDrawable != null ? primaryDrawable : secondaryDrawable != null ? secondaryDrawable : null;
        // Any mode other than EXACTLY, including AT_MOST, takes the drawable's intrinsic size plus
        // padding and ignores the given size; with no drawable the dimension is 0.
        if (widthMode != MeasureSpec.EXACTLY) {
            minWidth = d != null ? getPaddingLeft() + d.getIntrinsicWidth() + getPaddingRight() : 0;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            minHeight = d != null ? getPaddingTop() + d.getIntrinsicHeight() + getPaddingBottom() : 0;
        }
        setMeasuredDimension(minWidth, minHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The size is now known, so bounds skipped by earlier calls are applied here.
        laidOut = true;

        width = getWidth();
        height = getHeight();

        updateBounds();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Later bounds updates are skipped until the view is laid out again.
        laidOut = false;
    }

    private void updateBounds() {
        if (!laidOut) return;

        // Width 100 gives halfWidth 50 and bounds (-50,-50,50,50): a square with the width as its
        // side, whatever the height.
        int halfWidth = width / 2;

        if (primaryDrawable != null && secondaryDrawable != null) {
            if (open) {
                primaryDrawable.setBounds(
                        -halfWidth,
                        -halfWidth,
                        halfWidth,
                        halfWidth
                );

                // Zero-size bounds hide the inactive drawable.
                secondaryDrawable.setBounds(
                        0,
                        0,
                        0,
                        0
                );
            } else {
                primaryDrawable.setBounds(
                        0,
                        0,
                        0,
                        0
                );

                secondaryDrawable.setBounds(
                        -halfWidth,
                        -halfWidth,
                        halfWidth,
                        halfWidth
                );
            }
        } else { // just show whatever's non-null
            if (primaryDrawable != null) {
                primaryDrawable.setBounds(
                        -halfWidth,
                        -halfWidth,
                        halfWidth,
                        halfWidth
                );
            }

            if (secondaryDrawable != null) {
                secondaryDrawable.setBounds(
                        -halfWidth,
                        -halfWidth,
                        halfWidth,
                        halfWidth
                );
            }
        }

        // Ending jumps the animation to fraction 1, whose update produces the same final bounds
        // set above, so no later animation step can overwrite them.
        if (animator.isRunning()) {
            animator.end();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        // The cast applies before halving: width 100 and fraction 0.3 give size 15 and otherSize
        // 35, so one drawable grows from 0 to half the width while the other shrinks to 0.
        int size = (int) (width * fraction) / 2;
        int otherSize = (width / 2) - size;

        if (open) {
            if (primaryDrawable != null) {
                primaryDrawable.setBounds(
                        -size,
                        -size,
                        size,
                        size
                );
            }

            if (secondaryDrawable != null) {
                secondaryDrawable.setBounds(
                        -otherSize,
                        -otherSize,
                        otherSize,
                        otherSize
                );
            }
        } else {
            if (primaryDrawable != null) {
                primaryDrawable.setBounds(
                        -otherSize,
                        -otherSize,
                        otherSize,
                        otherSize
                );
            }

            if (secondaryDrawable != null) {
                secondaryDrawable.setBounds(
                        -size,
                        -size,
                        size,
                        size
                );
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // Moves the origin to the view center so the origin-centered bounds are drawn in the
        // middle.
        canvas.translate(width / 2, height / 2);

        if (primaryDrawable != null) {
            primaryDrawable.draw(canvas);
        }
        // Drawn after the primary, so the secondary lies on top wherever the two overlap.
        if (secondaryDrawable != null) {
            secondaryDrawable.draw(canvas);
        }

        canvas.restore();

        // Drawn after restore, so the badge uses unshifted view coordinates.
        if (isNew) {
            drawNewBadge(canvas);
        }
    }

    /**
     * Redraws only when the flag changes.
     */
    public void setNew(boolean isNew) {
        if (this.isNew == isNew) return;

        this.isNew = isNew;

        invalidate();
    }

    private void drawNewBadge(Canvas canvas) {
        double idealImageWidth = 3.4;
        double idealWidth = 8;

        // The radius grows with the square root of the width. For width 100 it is 10*3.4/8 = 4.25,
        // times 1.7 ≈ 7.2. The center then sits 1.7 radii (≈ 12.3) in from the right and top
        // edges, which keeps the circle inside the corner.
        float radius = (float) ((Math.sqrt(width) * idealImageWidth) / idealWidth);

        radius *= 1.7F;
        float offset = 1.7F * radius;

        canvas.drawCircle(width - offset, offset, radius, circlePaint);
    }

}
