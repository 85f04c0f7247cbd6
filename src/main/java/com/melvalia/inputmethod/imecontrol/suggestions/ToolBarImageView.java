/*
 * Draws a toolbar image and can overlay a small filled dot near its top-right corner, painted with
 * the red colour resource. The constructor reads a type, a drawable and two size fractions from
 * styled attributes. onLayout sizes the dot from the view height, nudges it inside the bounds, and
 * sizes the stored drawable by the two fractions. onDraw paints the dot over the image when the
 * type maps to a stored preference flag that is set.
 */
package com.melvalia.inputmethod.imecontrol.suggestions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.common.res.values.Styleable;
import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.hitap.inputmethod.R;

@SuppressLint("AppCompatCustomView")
public class ToolBarImageView extends ImageView {
    private Paint paint;
    private Drawable icon;
    private int type;
    private boolean themeBadgeShown;
    private boolean soundBadgeShown;
    private float circleRadius;
    private float circleX;
    private float circleY;
    private float iconWidthScale;
    private float iconHeightScale;
    private int touchSlop;

    public ToolBarImageView(Context context) {
        this(context, null);
    }

    public ToolBarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        themeBadgeShown = false;
        soundBadgeShown = false;

        // Values are read by index from the shared styleable. Defaults are type -1, which matches
        // no badge case, a width fraction of 0.7 and a height fraction of 1.0.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ToolBarImageView, defStyleAttr, 0);
        type = a.getInteger(3, -1);
        icon = a.getDrawable(0);
        iconWidthScale = a.getFraction(2, 1, 1, 0.7f);
        iconHeightScale = a.getFraction(1, 1, 1, 1.0f);
        a.recycle();

        initPaint();
    }

    private void initPaint() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int h = getHeight();
        int w = getWidth();
        // The radius is a fifteenth of the height, and the centre starts up and to the right of
        // the middle. It then moves in 5px steps until the circle lies inside the view. Example: a
        // 150×150 view gives radius 10, x = 75 + 42.86 = 117.86 and y = 75 − 50 = 25, and both
        // already fit.
        circleRadius = h / 15f;
        circleX = (w / 2.0f) + h / 3.5f;
        while (circleX + circleRadius > w)
            circleX -= 5;
        circleY = (h / 2.0f) - h / 3.0f;
        while (circleY - circleRadius < 0)
            circleY += 5;
        if (null != icon) {
            // The drawable's bounds start at the top-left corner and are scaled from the view size
            // by the fractions, rounded to nearest.
            icon.setBounds(0, 0, (int) (w * iconWidthScale + 0.5f), (int) (h
                    * iconHeightScale + 0.5f));
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any state other than visible resets both badge flags before the superclass is notified.
        if (visibility != VISIBLE) {
            themeBadgeShown = false;
            soundBadgeShown = false;
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas);
    }

    private void drawBadge(Canvas canvas) {
        boolean show = false;
        // Type 1 reads the new-theme flag and type 2 the new-sound flag; any other type draws
        // nothing. The flag is read on each draw, so a change shows only after the view redraws.
        switch (type) {
            case 1:
                show = KeyboardProperties.ShowHasNewTheme.getValue();
                break;
            case 2:
                show = KeyboardProperties.ShowHasNewSound.getValue();
                break;
        }

        if (show)
            canvas.drawCircle(circleX, circleY, circleRadius, paint);
    }

}
