/*
 * Keeps one checked flag that onClick and setChecked write and onDraw reads. The view makes itself
 * its own click listener, so each click goes through onClick. Its default size is 44 x 24 dp, and
 * position is only stored and returned.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a track and a thumb. A click flips the state and then tells the listener
 * the new state; setChecked does not call the listener.
 */
public class Switch extends View implements View.OnClickListener {

    public interface CheckListener {
        void onCheckChanged(Switch view, boolean nextState);
    }

    private static final int COLOR_ON = 0xff2fb5f0;
    private static final int COLOR_OFF = 0xffbdbdbd;
    private static final int COLOR_THUMB = 0xffffffff;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private int position;
    private CheckListener listener;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // This goes through View's own setter, so a later setOnClickListener call from outside
        // replaces this listener, and clicks would then stop flipping the state.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The state flips before the listener is told, so the listener and isChecked both see the
        // new state.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    public void setOncheckListener(CheckListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isOn() {
        return checked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the parent asks otherwise: an exact spec wins, and
        // AT_MOST caps the default. At density 2.0 the default is 88 x 48 px.
        int w = resolveSize((int) (44 * density), widthMeasureSpec);
        int h = resolveSize((int) (24 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float r = h / 2f;
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        // A disabled switch draws its track at an alpha of 100 out of 255. setAlpha must come
        // after setColor, because setColor also sets the alpha.
        paint.setAlpha(isEnabled() ? 255 : 100);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(COLOR_THUMB);
        // The thumb's centre sits one radius in from the left edge when off and from the right
        // edge when on. For 88 x 48 px, r = 24, so cx is 24 or 64, and the circle's radius of 22
        // leaves a 2 px rim.
        float cx = checked ? w - r : r;
        canvas.drawCircle(cx, r, r - 2, paint);
    }
}
