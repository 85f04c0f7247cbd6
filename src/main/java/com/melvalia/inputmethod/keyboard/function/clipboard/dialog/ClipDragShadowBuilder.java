/*
 * Builds the drag shadow for the clipboard bottom buttons. It draws the pressed view inside a
 * border a few dp wide and puts the touch point at the shadow's bottom-right corner.
 */
package com.melvalia.inputmethod.keyboard.function.clipboard.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SizeUtils;

public class ClipDragShadowBuilder extends View.DragShadowBuilder {
    private static final String TAG = "d";

    private float blurRadius;
    private float offset;
    private float spread;
    private int shadowColor;

    public ClipDragShadowBuilder(View view) {
        super(view);
        blurRadius = SizeUtils.dp2px(3);
        offset = 0;
        spread = SizeUtils.dp2px(1);
        shadowColor = 0xdd000000;
    }

    private int getInset() {
        // The inset is 3 dp of blur, plus an offset of 0, plus 1 dp of spread; at two pixels per
        // dp that gives 6 + 0 + 2 = 8 px.
        return (int) (blurRadius + offset + spread);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {

        View view = getView();
        if (view != null) {
            // set dimension to view size + inset
            int inset = getInset();
            int dimension = 2 * inset;
            // Each side gains the inset, so a 100 by 50 view with an 8 px inset gives a 116 by 66
            // shadow.
            shadowSize.set(view.getWidth() + dimension,
                    view.getHeight() + dimension);
            // With the touch point at the bottom-right corner, the shadow sits above and to the
            // left of the finger.
            shadowTouchPoint.set(shadowSize.x, shadowSize.y);

        } else {
            Log.e(TAG, "Asked for drag thumb metrics but no view");
        }
    }

    @Override
    public void onDrawShadow(Canvas canvas) {

        View view = getView();

        if (view != null) {
            Paint paint = new Paint();
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            int shadowDiameter = Math.max(view.getWidth(), view.getHeight());
            int inset = getInset();
            // Shifting by the inset places the view inside the enlarged canvas, and the shift is
            // undone afterwards.
            canvas.translate(inset, inset);

            // draw the view inside the inset
            view.draw(canvas);
            canvas.translate(-inset, -inset);
        } else {
            Log.d(TAG, "try to draw shadow,but view is null");
        }
    }


}
