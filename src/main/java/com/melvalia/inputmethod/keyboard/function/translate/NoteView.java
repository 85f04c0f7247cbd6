/*
 * Draws a filled bubble with a small upward arrow on top and a fixed hint string centred inside,
 * sizing itself to that text. The constructor measures the string once. onMeasure turns those
 * bounds into the bubble rectangle, the view size and the arrow path, and onDraw paints them.
 * onDraw needs onMeasure to have run first, because the rectangle and path only exist after it.
 */
package com.melvalia.inputmethod.keyboard.function.translate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;
import com.hitap.inputmethod.R;

public class NoteView extends View {

    private int backgroundColor = 0xFF53A8F9;

    private RectF bubbleRect;
    private Path arrowPath;
    private Paint bubblePaint;

    private TextPaint textPaint;
    private Rect textBounds;
    private String text;

    /**
     * Paddings and arrow size are converted from dp to pixels once, when the view is built.
     */
    int verticalPadding = SizeUtils.dp2px(8);
    int horizontalPadding = SizeUtils.dp2px(20);

    int arrowSize = SizeUtils.dp2px(10);

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        text = getResources().getString(R.string.click_the_translated_text_to_input);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(backgroundColor);

        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(SizeUtils.sp2px(15));
        textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bubbleRect = new RectF();
        bubbleRect.left = 0;
        // Worked example at density 2 with text 200x20 px: horizontal padding 40 gives right 280,
        // top is the arrow's 20, and bottom is 20+20+32 = 72.
        bubbleRect.right = textBounds.width() + horizontalPadding * 2;
        bubbleRect.top = arrowSize;
        bubbleRect.bottom = bubbleRect.top + textBounds.height() + verticalPadding * 2;

        // The incoming measure specs are ignored; with the example numbers the view is 280 wide
        // and 52+20 = 72 tall.
        setMeasuredDimension((int) bubbleRect.width(), (int) bubbleRect.height() + arrowSize);

        arrowPath = new Path();
        // The triangle's base lies on the bubble's top edge and its apex at y 0, so it is
        // 2*arrowSize wide and arrowSize tall.
        arrowPath.moveTo(bubbleRect.height(), arrowSize);
        arrowPath.rLineTo(arrowSize, -arrowSize);
        arrowPath.rLineTo(arrowSize, arrowSize);
        arrowPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(arrowPath, bubblePaint);
        // A corner radius of half the height gives the bubble fully rounded ends.
        canvas.drawRoundRect(bubbleRect, bubbleRect.height() / 2, bubbleRect.height() / 2, bubblePaint);
        // Because ascent is negative, adding -descent-ascent to the bubble height and halving
        // centres the glyphs vertically; x centres the measured text width.
        canvas.drawText(text, (bubbleRect.width() - textBounds.width()) / 2, bubbleRect.top + (bubbleRect.height() + (-textPaint.descent() - textPaint.ascent())) / 2, textPaint);
    }
}
