package com.melvalia.inputmethod.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import com.hitap.inputmethod.R;

public class HighlightView extends View {
	private static final String TAG = "d";
	private RectF highlightRect;
	private int maskColor;

	public HighlightView(Context context, RectF highlightRect) {
		super(context);
		this.highlightRect = highlightRect;
		this.maskColor = getResources().getColor(R.color.guide_bg);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMask(canvas);
	}

	private void drawMask(Canvas canvas) {
		// Clipping to the full view and then taking the difference with the rect leaves everything except the rect,
		// so the mask surrounds an uncovered highlight.
		canvas.clipRect(new RectF(0, 0, this.getWidth(), this.getHeight()));
		canvas.clipRect(highlightRect, Region.Op.DIFFERENCE);
		canvas.drawColor(maskColor);
	}
}
