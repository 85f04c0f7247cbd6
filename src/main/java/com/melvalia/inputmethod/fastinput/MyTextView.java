/*
 * TextView that fits its text to its height whenever its size changes. It lowers its paint's text
 * size in 3-pixel steps until the measured text height is at most 2 px above 64% of the view
 * height. The number of steps and the final heights are written to the verbose log. Drawing is
 * left entirely to the base class.
 */
package com.melvalia.inputmethod.fastinput;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;

public class MyTextView extends AppCompatTextView {

    private static final String TAG = "MyTextView";

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after the base class has applied the new size, so getHeight already returns the new
        // height.
        adjustTextSize();
    }

    private void adjustTextSize() {
        TextPaint paint = getPaint();
        // For a 100 px tall view the limit is 64, and the loop stops once the text measures at
        // most 66 px.
        float height = getHeight() * 0.64f;
        float textHeight = DisplayUtils.getTextHeight(paint);
        int count = 0;
        // Shrink the text until it fits into 64% of the view height
        while (height < textHeight - 2) {
            count++;
            float textSize = paint.getTextSize();
            // The size is changed on the paint directly, 3 px per step, and re-measured before the
            // next check.
            paint.setTextSize(textSize - 3);
            textHeight = DisplayUtils.getTextHeight(paint);
        }
        LogUtils.verbose(TAG, "---------------------------------");
        LogUtils.verbose(TAG, "count:" + count);
        LogUtils.verbose(TAG, "textHeight:" + textHeight);
        LogUtils.verbose(TAG, "height:" + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
