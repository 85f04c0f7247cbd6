// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): the "loading" footer,
// here three dots in one colour while it shows.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class BallPulseFooter extends View implements RefreshFooter {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFEEEEEE;
    private int animatingColor = 0xFFE75946;

    public BallPulseFooter(Context context) {
        this(context, null);
    }

    public BallPulseFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (40 * context.getResources().getDisplayMetrics().density));
    }

    public BallPulseFooter setNormalColor(int color) {
        normalColor = color;
        invalidate();
        return this;
    }

    public BallPulseFooter setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
        return this;
    }

    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setAnimatingColor(colors[0]);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 8f;
        paint.setColor(isShown() ? animatingColor : normalColor);
        for (int i = -1; i <= 1; i++) {
            canvas.drawCircle(getWidth() / 2f + i * 3 * r, getHeight() / 2f, r, paint);
        }
    }
}
