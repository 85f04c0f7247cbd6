/*
 * Animates a hand drawable sliding over a key, in window coordinates, for use inside a
 * window-sized overlay. Each draw paints the hand offset by travelled, adds stepPx to it, and asks
 * for a redraw after 3 ms until travelled reaches handSize. The first draw also posts a runnable
 * after onceDuration that resets travelled and sets delayDone, which starts a second pass.
 * finished becomes true only at the end of that second pass. Direction -1 draws a still hand with
 * no redraw loop.
 */
package com.melvalia.inputmethod.guide;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.keyboard.MainKeyboardView;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.hitap.inputmethod.R;

/**
 * 滑动手指动画
 */
public class SlipHandView extends View {
    private static final String TAG = "f";
    private Key key;
    private Drawable handDrawable;
    private int direction;
    private boolean started;
    private boolean finished;
    /**
     * The distance in pixels the hand has moved in the current pass; it is reset to 0 when the
     * second pass starts.
     */
    private int travelled;
    /**
     * The pixels moved per frame, scaled from 4 by the KeyboardLayout singleton.
     */
    private int stepPx = KeyboardLayout.getInstance().scaleWidth(4);
    private int handSize;
    private long onceDuration;
    private float keyX, keyY;
    /**
     * This flag is set only by the delayed runnable, and it marks that the second pass has begun.
     */
    private boolean delayDone;

    public SlipHandView(FunnyIME context, Key key, int direction) {
        super(context);
        this.direction = direction;
        handDrawable = context.getResources().getDrawable(R.drawable.hand);
        this.key = key;
        MainKeyboardView mainKeyboard = context.getMainKeyboard();
        keyX = key.getX();
        keyY = key.getY();
        int[] location = new int[2];
        mainKeyboard.getLocationInWindow(location);
        // Shifts the key into window coordinates to match the full-window popup the hand is
        // drawn in.
        keyX += location[0];
        keyY += location[1];

        // 方向: 1 左划, 3 上划, 4 下划, -1 静止的手指
        switch (direction) {
            // The hand is three quarters of the key's width for the left swipe (key width 120
            // gives 90) and three quarters of its height for the other directions. Any other
            // direction leaves it at 0.
            case 1:
                handSize = (int) (key.getWidth() / 4f * 3 + 0.5f);
                break;
            case 3:
            case 4:
                handSize = (int) (key.getHeight() / 4f * 3 + 0.5f);
                break;
            case -1:
                handSize = (int) (key.getHeight() / 4f * 3 + 0.5f);
                break;
        }
        // The duration is (handSize / stepPx) × 24 ms: with handSize 90 and stepPx 4 this is 22.5
        // × 24 = 540 ms. That is eight times the 3 ms-per-frame time of one pass.
        onceDuration = (long) (handSize * 1f / stepPx * 3 * 8 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (direction) {
            case 3:
                drawUpSlide(canvas);
                break;
            case 4:
                drawDownSlide(canvas);
                break;
            case 1:
                drawLeftSlide(canvas);
                break;
            case -1:
                // The still hand sits at the key's horizontal centre, a quarter of the key height
                // down, and is drawn only when something else invalidates the view.
                canvas.translate(keyX + key.getWidth() / 2, keyY + key.getHeight() / 4);
                handDrawable.setBounds(0, 0, handSize, handSize);
                handDrawable.draw(canvas);
                break;
        }
    }


    public boolean isFinished() {
        return finished;
    }

    /**
     * 画个向左划的手指
     */
    private void drawLeftSlide(Canvas canvas) {
        canvas.save();
        // The hand begins flush with the key's right edge and moves left by travelled each frame,
        // near the bottom of the key.
        canvas.translate(keyX + key.getWidth() - handSize - travelled,
                keyY + key.getHeight() / 5 * 4);
        handDrawable.setBounds(0, 0, handSize, handSize);
        handDrawable.draw(canvas);
        canvas.restore();
        // The step is added after drawing, so the first frame is drawn at offset 0; with 90 and 4,
        // frames are drawn at 0 through 88, which is 23 frames.
        travelled += stepPx;
        if (travelled < handSize) {
            postInvalidateDelayed(3);
        } else {
            // At the end of the first pass delayDone is still false, so the view waits for the
            // runnable instead of finishing.
            if (delayDone) {
                finished = true;
            }
        }

        // started makes sure only one runnable is ever posted, so there are at most two passes.
        if (!started) {
            started = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable runs on the view's UI thread; resetting travelled and
                    // invalidating restarts the draw loop from offset 0.
                    travelled = 0;
                    delayDone = true;
                    invalidate();
                }
            }, onceDuration);
        }
    }

    public long getOnceDuration() {
        return onceDuration;
    }

    /**
     * The delay is read when the first draw posts the runnable, so a change made after that has no
     * effect on the pass timing.
     */
    public void setOnceDuration(long onceDuration) {
        this.onceDuration = onceDuration;
    }

    /**
     * 画个向下划的手指
     */
    private void drawDownSlide(Canvas canvas) {
        canvas.save();
        // The down slide starts at the key's right edge, at half the key height, and moves down by
        // travelled.
        canvas.translate(keyX + key.getWidth(),
                keyY + key.getHeight() / 2 + travelled);
        handDrawable.setBounds(0, 0, handSize, handSize);
        handDrawable.draw(canvas);
        canvas.restore();
        travelled += stepPx;
        if (travelled < handSize) {
            postInvalidateDelayed(3);
        } else {
            if (delayDone) {
                finished = true;
            }
        }

        if (!started) {
            started = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    travelled = 0;
                    delayDone = true;
                    invalidate();
                }
            }, onceDuration);
        }
    }

    /**
     * 画个向上划的手指
     */
    private void drawUpSlide(Canvas canvas) {
        canvas.save();
        // The up slide starts at the key's right edge, at the key's bottom, and moves up by
        // travelled.
        canvas.translate(keyX + key.getWidth(),
                keyY + key.getHeight() - travelled);
        handDrawable.setBounds(0, 0, handSize, handSize);
        handDrawable.draw(canvas);
        canvas.restore();
        travelled += stepPx;
        if (travelled < handSize) {
            postInvalidateDelayed(3);
        } else {
            if (delayDone) {
                finished = true;
            }
        }

        if (!started) {
            started = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    travelled = 0;
                    delayDone = true;
                    invalidate();
                }
            }, onceDuration);
        }
    }
}
