/*
 * Shows one of two bitmaps and, when the open state changes, shrinks one into the centre while
 * growing the other from it over a fixed time. setDrawable fills the front (open) and back
 * (closed) bitmaps. setOpen flips the state and arms the animation, and onDraw advances it by
 * elapsed uptime, redrawing until it ends. onMeasure sizes the view from the front bitmap, or the
 * back one if there is no front.
 */
package com.melvalia.inputmethod.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvalia.inputmethod.common.KeyStates;
import com.hitap.inputmethod.R;

/**
 * 在两种状态的图片之间切换时显示缩放动画的View
 * */
public class TwoWayScaledView extends View {
	private boolean open = true;
	/**
	 * Animation length in milliseconds, compared against SystemClock.uptimeMillis differences.
	 */
	private int duration = 270;
	/**
	 * Current scale in pixels, from 0 up to the view width.
	 */
	private int animSize;
	private int animState = 0;
	private long startTime;
	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	/**
	 * True when no animation frame is running; onDraw uses it to decide whether a new start time
	 * is taken.
	 */
	private boolean idle = true;
	private Paint paint;
	private Rect srcRect;
	private Rect dstRect;
	private boolean showDot;

	public TwoWayScaledView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TwoWayScaledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TwoWayScaledView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.getResources().getColor(R.color.red));
		paint.setStyle(Paint.Style.FILL);
		srcRect = new Rect();
		dstRect = new Rect();
	}

	public void setDrawable(Drawable d) {
		if (d == null)
			return;

		// A plain bitmap gives only a front image, so setOpen cannot animate until a back image
		// exists.
		if (d instanceof BitmapDrawable) {
			frontBitmap = ((BitmapDrawable) d).getBitmap();
			backBitmap = null;
		} else if (d instanceof StateListDrawable) {
			// The drawable's state is changed temporarily to read the bitmap for each state, then
			// restored so callers see no change. Other drawable types are ignored.
			int[] states = d.getState();
			d.setState(KeyStates.StateSets.OPEN);
			Drawable current = d.getCurrent();
			if (current instanceof BitmapDrawable) {
				frontBitmap = ((BitmapDrawable) current).getBitmap();
			}
			d.setState(KeyStates.StateSets.CLOSED);
			Drawable otherCurrent = d.getCurrent();
			if (otherCurrent instanceof BitmapDrawable) {
				backBitmap = ((BitmapDrawable) otherCurrent).getBitmap();
			}
			d.setState(states);
		}
	}

	public void setDrawable(int resId) {
		Drawable d = getResources().getDrawable(resId);
		setDrawable(d);

	}

	public void setOpen(boolean open, boolean animate) {
		// Any running animation stops on the next draw. No redraw is requested here unless
		// the state changes.
		animState = 0;
		if (this.open != open) {
			this.open = open;
			invalidate();
			// The animation is only armed when both images exist, since it draws one shrinking and
			// the other growing.
			if (animate && frontBitmap != null && backBitmap != null) {
				animState = 1;
				invalidate();
			}
		}
	}

	public boolean getOpen() {
		return open;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		Bitmap bmp = null;
		// Measurement follows the same front-then-back preference. With no bitmap and a non-exact
		// spec, the size is 0.
		if (frontBitmap != null) {
			bmp = frontBitmap;
		} else if (backBitmap != null) {
			bmp = backBitmap;
		}
		int w = 0;
		int h = 0;
		if (widthMode == MeasureSpec.EXACTLY) {
			w = widthSize;
		} else {
			if (bmp != null) {
				w = getPaddingLeft() + bmp.getWidth() + getPaddingRight();
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			h = heightSize;
		} else {
			if (bmp != null) {
				h = getPaddingTop() + bmp.getHeight() + getPaddingBottom();
			}
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();

		// animState: 0 静止, 1 动画开始, 2 动画进行中
		switch (animState) {
		case 0:
			idle = true;
			break;
		case 1:
			if (idle) {
				// The start time is taken only after an idle frame, so re-arming before any idle
				// frame keeps the old start time. Falls through to case 2 on purpose.
				startTime = SystemClock.uptimeMillis();
			}
		case 2:
			if (startTime >= 0) {
				// Example: width 100 and 54 ms elapsed give progress 0.2 and animSize 20.
				float progress = ((float) (SystemClock.uptimeMillis() - startTime)) / duration;
				idle = progress >= 1f;
				animSize = (int) (Math.min(progress, 1f) * w);
				if (idle) {
					animState = 0;
				}
			}
			break;
		default:
		}

		canvas.save();
		
		// Both axes are shifted by half the width, so the drawing assumes a square view with its
		// origin at the centre.
		canvas.translate(w / 2, w / 2);
		if (!idle) {
			// Continuing the example, size0 = 10 and size1 = 40. When opening, the front grows to
			// a half-size of 10 while the back shrinks to 40, and they sum to half the width.
			int size0 = animSize / 2;
			int size1 = w / 2 - animSize / 2;
			if (open) {
				if(frontBitmap!=null){
					srcRect.set(-size0, -size0, size0, size0);
					canvas.drawBitmap(frontBitmap, null, srcRect, paint);
				}
				if(backBitmap!=null){
					dstRect.set(-size1, -size1, size1, size1);
					canvas.drawBitmap(backBitmap, null, dstRect, paint);
								}
			} else {
				if(frontBitmap!=null){
					srcRect.set(-size1, -size1, size1, size1);
					canvas.drawBitmap(frontBitmap, null, srcRect, paint);
				}
				if(backBitmap!=null){
					dstRect.set(-size0, -size0, size0, size0);
					canvas.drawBitmap(backBitmap, null, dstRect, paint);
				}
			}
		} else {
			int size = w / 2;
			// On an armed frame that is still idle, the image of the previous state is shown.
			if (animState == 1) {
				if (!open) {
					if(frontBitmap!=null){
						srcRect.set(-size, -size, size, size);
						canvas.drawBitmap(frontBitmap, null, srcRect, paint);		
					}
				} else {
					if (backBitmap!=null) {
						dstRect.set(-size, -size, size, size);
						canvas.drawBitmap(backBitmap, null, dstRect, paint);
					}
				}
			} else {
				if (open) {
					if(frontBitmap!=null){
						srcRect.set(-size, -size, size, size);
						canvas.drawBitmap(frontBitmap, null, srcRect, paint);
					}
				} else {
					if (backBitmap!=null) {
						dstRect.set(-size, -size, size, size);
						canvas.drawBitmap(backBitmap, null, dstRect, paint);
					}
				}
			}
		}
		canvas.restore();
		if(showDot){
			drawDot(canvas);
		}
		if(!idle){
			invalidate();
		}
		// Moves to state 2 so later frames do not pass through the start-time step again.
		if(animState==1){
			animState = 2;
			invalidate();
		}
	}
	
	/**
	 * No redraw is requested, so the dot appears or disappears on the next draw.
	 */
	public void setNew(boolean showDot){
		this.showDot = showDot;
	}
	
	private void drawDot(Canvas c){
        int viewSize = getWidth();
        // Example: width 100 gives radius 3.4·10/8·1.7 ≈ 7.2, centred about 12.3 px in from the
        // right and top edges.
        float radius = (float) (3.4 * Math.sqrt(viewSize) / 8) * 1.7f;
        c.drawCircle(viewSize - radius * 1.7f, radius * 1.7f, radius, paint);
	}
}
