/*
 * Draws one animated hint letter over a key: type 3 floats the first letter of the hint label
 * upward, and type 4 drops the key's label downward. The constructor converts the key's keyboard
 * coordinates into window coordinates and picks the text. Each onDraw frame grows, moves and fades
 * the text, then re-posts itself every 3 ms until the progress reaches the key height. The first
 * frame also schedules one replay after the duration.
 */
package com.melvalia.inputmethod.guide;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;

import com.melvalia.inputmethod.imecontrol.FunnyIME;
import com.melvalia.inputmethod.keyboard.Key;
import com.melvalia.inputmethod.settings.KeyboardLayout;

public class KeyHintView extends View {

    private static final String TAG = "c";

    private Key key;
    private int hintType;
    private String text;

    private float textSizePx;

    private float keyX;
    private float keyY;

    /**
     * Fixed when the class loads, from KeyboardLayout's width scaling. baselineOffset is the text
     * baseline's distance below the moving origin.
     */
    private static final int stepSize = KeyboardLayout.getInstance().scaleWidth(4);
    private static final int baselineOffset = KeyboardLayout.getInstance().scaleWidth(96);
    private static final int defaultTextSize = KeyboardLayout.getInstance().scaleWidth(50);//hint文本默认大小


    private long duration;

    private int animProgress;

    private boolean scheduled;

    private TextPaint textPaint = new TextPaint();

    public KeyHintView(FunnyIME context, Key key, int hintType, boolean shift) {
        super(context);
        this.hintType = hintType;
        this.key = key;
        keyX = key.getX();
        keyY = key.getY();
        int coord[] = new int[2];
        context.getMainKeyboard().getLocationInWindow(coord);
        // Adding the main keyboard's window offset turns keyX and keyY from keyboard coordinates
        // into window coordinates.
        keyX += coord[0];
        keyY += coord[1];
        // "q" stays the text for any type other than 3 or 4 unless setText replaces it. Type 3
        // needs a non-empty hint label, because substring(0, 1) throws on an empty string.
        text = "q";
        textSizePx = defaultTextSize;
        duration = 1500;

        switch (hintType) {
            case 3:
                text = key.getHintLabel().toString().toUpperCase().substring(0, 1);
                break;
            case 4:
                if (shift) {
                    text = key.getLabel().toString().toUpperCase();
                } else {
                    text = key.getLabel().toString().toLowerCase();
                }
                break;
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(float sizePx) {
        this.textSizePx = sizePx;
    }

    /**
     * Takes effect only if set before the first frame, because that frame posts the replay using
     * the value it reads then.
     */
    public void setOnceDuration(long duration) {
        this.duration = duration;
    }

    public long getOnceDuration() {
        return duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (hintType) {
            case 3:
                drawRising(canvas);
                break;
            case 4:
                drawFalling(canvas);
                break;

        }

    }

    private void drawRising(Canvas canvas) {
        canvas.save();
        // Example with a 4 px step and a 120 px key: progress runs 0, 4, … 116, so the text grows
        // by up to 116 px and rises by up to 232 px. Alpha is 255 - 2*progress, which is 55 at
        // progress 100. The last frame (116 + 4 >= 120) is drawn fully transparent.
        textPaint.setTextSize(animProgress + textSizePx);
        float textWidth = textPaint.measureText(text);
        // The text is re-centred on the key each frame because its measured width grows with the
        // size.
        canvas.translate(keyX + (key.getWidth() - textWidth) / 2, keyY - animProgress * 2);//loop 中animProgress随动画叠加，y坐标也随之叠加，实现上升效果
        if (animProgress + 4 >= key.getHeight())//alpha随动画变换，animProgress叠加至最大值时正好alpha=0
            textPaint.setColor(0xFFFFFF);
        else {
            int t = 255 - animProgress * 2 > 0 ? 255 - animProgress * 2 : 0;
            int alphaColor = t << 24;
            int rgb = 0x00ffffff & 0xffffff;//rgb颜色
            textPaint.setColor(alphaColor + rgb);
        }
        canvas.drawText(text, 0, baselineOffset, textPaint);
        canvas.restore();
        animProgress += stepSize;
        if (animProgress < key.getHeight()) {
            postInvalidateDelayed(3);
        }

        // scheduled never resets, so only one replay is queued: the hint plays on first draw and
        // once more after duration ms (1500 by default).
        if (!scheduled) {
            scheduled = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animProgress = 0;
                    KeyHintView.this.invalidate();
                }
            }, duration);
        }
    }

    private void drawFalling(Canvas canvas) {
        canvas.save();
        textPaint.setTextSize(animProgress + textSizePx);

        float textWidth = textPaint.measureText(text);
        // Same steps as drawRising, except the origin moves down by twice the progress instead of
        // up.
        canvas.translate(keyX + (key.getWidth() - textWidth) / 2, keyY + animProgress * 2);
        if (animProgress + 4 >= key.getHeight())
            textPaint.setColor(0xFFFFFF);
        else {
            int t = 255 - animProgress * 2 > 0 ? 255 - animProgress * 2 : 0;
            int alphaColor = t << 24;
            int rgb = 0x00ffffff & 0xffffff;//rgb颜色
            textPaint.setColor(alphaColor + rgb);
        }
        canvas.drawText(text, 0, baselineOffset, textPaint);
        canvas.restore();
        animProgress += stepSize;
        if (animProgress < key.getHeight()) {
            postInvalidateDelayed(3);
        }

        if (!scheduled) {
            scheduled = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    animProgress = 0;
                    KeyHintView.this.invalidate();
                }
            }, duration);
        }
    }
}
