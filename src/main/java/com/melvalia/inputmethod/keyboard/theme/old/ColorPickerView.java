/*
 * A horizontal color strip picker that chooses a color from the touch x position alone. The strip
 * combines a 100-pixel grayscale ramp with a hue sweep across the remaining width. In LTR the gray
 * ramp (black to white) comes first, followed by hue falling from 360; in RTL hue rises from 0,
 * followed by gray running from white to black. Touches convert x into HSV through hueAt, satAt
 * and valAt, and drawPicker converts HSV back to a tracker x through getTrackerPoint. Nothing can
 * be drawn or touched until onSizeChanged has set the bounds, and it also drops the cached
 * gradient bitmap. The listener is notified on touch updates and, optionally, from
 * setColorAndNotify.
 */
package com.melvalia.inputmethod.keyboard.theme.old;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

/**
 * A color picker custom view which creates an HSV 'color picker' component
 *
 */
public class ColorPickerView extends View {
    /**
     * Its color follows sliderTrackerColor; it is the paint used to draw the tracker bitmap.
     */
    private Paint strokePaint;
    private Paint fillPaint;

    private int alpha = 0xff;
    /**
     * The initial HSV has saturation 0 and value 0, so getColor() returns opaque black until a
     * color is set or touched.
     */
    private float hue = 360, saturation = (float) 0, value = (float) 0;
    private Bitmap bigTracker;
    private Bitmap smallTracker;
    /**
     * Points to bigTracker while a finger is down and to smallTracker otherwise; only this bitmap
     * is drawn.
     */
    private Bitmap currentTracker;
    private int sliderTrackerColor = 0xffbdbdbd, borderColor = 0xff6e6e6e;
    /**
     * The down position; updates happen only while it is non-null and only when it lies inside
     * contentBounds.
     */
    private Point touchPoint = null;
    private OnColorChangedListener colorListener;
    /**
     * Holds the rendered strip and its canvas, so the per-column drawing runs once per size.
     */
    private class GradientCache {
        public Canvas canvas;
        public Bitmap bitmap;
    }
    private GradientCache gradientCache;
    /**
     * outerMargin and innerMargin are used only in onMeasure, where the height is derived as width
     * minus both margins.
     */
    private int outerMargin;
    private int innerMargin;
    private int minPadding;
    /**
     * contentBounds is the padded view area used for touch mapping and tracker x; trackBounds is
     * the 20 px strip that is drawn; drawBounds shares the trackBounds instance.
     */
    private Rect contentBounds;
    private Rect trackBounds;
    private Rect drawBounds;
	/**
	 * Read once in init; it decides which end of the strip holds the gray ramp.
	 */
	private boolean rtl;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The super state is wrapped in a bundle under "instanceState", and onRestoreInstanceState
        // unwraps it under the same key.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("alpha", alpha);
        bundle.putFloat("hue", hue);
        bundle.putFloat("sat", saturation);
        bundle.putFloat("val", value);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            alpha = bundle.getInt("alpha");
            hue = bundle.getFloat("hue");
            saturation = bundle.getFloat("sat");
            value = bundle.getFloat("val");
            // Replaces state with the unwrapped super state, so super receives its own type;
            // non-bundle states pass through unchanged.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    private void init(Context context, AttributeSet attrs) {
		rtl = DeviceUtils.isRtlLanguage();
        bigTracker = ((BitmapDrawable)getResources().getDrawable(R.drawable.color_picker_big)).getBitmap();
        smallTracker = ((BitmapDrawable)getResources().getDrawable(R.drawable.color_picker_small)).getBitmap();
        // 当前的滑块
        currentTracker = smallTracker;
        
        // Resets both colors to their defaults so that the equality checks in loadThemeColors see
        // defaults and replace both.
        sliderTrackerColor = 0xffbdbdbd;
        borderColor = 0xff6e6e6e;
        
        // 加载主题颜色
        loadThemeColors(context);

        outerMargin = DisplayUtils.dpToPx(getContext(), 15f);
        innerMargin = DisplayUtils.dpToPx(getContext(), 10f);
        minPadding = DisplayUtils.dpToPx(getContext(), 0f);

        initPaints();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * 加载主题颜色
     */
    private void loadThemeColors(Context context) {
    	TypedValue typedValue = new TypedValue();
    	// Both colors come from the same textColorSecondary attribute, so afterwards they are
    	// equal unless the attribute cannot be resolved and the defaults remain.
    	TypedArray arr = context.obtainStyledAttributes(typedValue.data,
    			new int[] { android.R.attr.textColorSecondary});

    	if (borderColor == 0xff6e6e6e) {
    		borderColor = arr.getColor(0, 0xff6e6e6e);
    	}
    	if (sliderTrackerColor == 0xffbdbdbd) {
    		sliderTrackerColor = arr.getColor(0, 0xffbdbdbd);
    	}
    	arr.recycle();
	}

	private void initPaints() {
        strokePaint = new Paint();

        fillPaint = new Paint();

        strokePaint.setColor(sliderTrackerColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2f));
        strokePaint.setAntiAlias(true);
    }

    /**
     * Renders the gradient into the cache sized to drawBounds on first use, one vertical line per
     * pixel column, then draws the tracker over it.
     */
    private void drawPicker(Canvas canvas) {
        Rect rect = drawBounds;

        if (gradientCache == null) {
            gradientCache = new GradientCache();
            // Creating the bitmap needs a nonzero width and height; onDraw calls here only when
            // trackBounds has both.
            gradientCache.bitmap = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            gradientCache.canvas = new Canvas(gradientCache.bitmap);

            int width = (int)(rect.width() + 0.5f);
            // Both branches reserve 100 columns for gray, so the strip must be wider than 100 px
            // (in LTR the gray loop writes indexes 0 to 100).
            int[] colors = new int[width];
            
            if (rtl) {
            	// 从左到右先是色相渐变，最后100像素是白色到黑色的渐变
            	int grayStart = colors.length - 100;
            	for (int i = grayStart; i < colors.length; i++) {
					// Columns from grayStart onward run from value 1.0 (white) down to 0.01 at the
					// last column.
					colors[i] = Color.HSVToColor(new float[]{0, 0, (100 - (i - grayStart)) * 0.01f});
				}
            	
            	int hueCount = colors.length - 100;
            	// Even hue steps across the non-gray columns, e.g. 500 hue columns give 0.72
            	// degrees each.
            	float delta = 360f / hueCount;
            	float currentHue = 0f;
            	for (int i = 0; i < hueCount; i++) {
            		colors[i] = Color.HSVToColor(new float[]{currentHue, 1, 1});
            		currentHue += delta;
            	}
           
			} else {
				// 从左到右先是黑色到白色的渐变，然后是色相渐变
				for (int i = 0; i <= 100; i++) {
					// Indexes 0 to 100 inclusive (101 columns) run from value 0 (black) to 1.0
					// (white).
					colors[i] = Color.HSVToColor(new float[]{0, 0, 0.01f*i});
				}
				// The step is divided by length-100, but only the columns from 101 onward are
				// filled, so hue never reaches 0; with 600 columns the last one gets 360 -
				// 498*0.72 = 1.44.
				float delta = 360f / (colors.length - 100);
				int startIndex = 101;
				float currentHue = 360f;
				for (int i = startIndex; i < colors.length; i++) {
					colors[i] = Color.HSVToColor(new float[]{currentHue, 1, 1});
					currentHue -= delta;
				}
			}

            Paint paint = new Paint();
            paint.setStrokeWidth((float) 0.0);
            for (int i = 0; i < colors.length; i++) {
                paint.setColor(colors[i]);
                gradientCache.canvas.drawLine(i, 0, i, gradientCache.bitmap.getHeight(), paint);
            }
        }
        // 绘制渐变
        canvas.drawBitmap(gradientCache.bitmap, null, rect, null);
		
        // The tracker is centred on the computed x; vertically it is centred on the strip, and the
        // point's y is ignored.
        int x = getTrackerPoint(hue, saturation, value).x - currentTracker.getWidth() / 2;
        int y = rect.centerY() - currentTracker.getHeight() / 2;
        // 绘制滑块
        canvas.drawBitmap(currentTracker, x, y, strokePaint);
    }

    /**
     * Inverse of the touch mapping: saturation 0 places the tracker in the gray ramp by value, and
     * any other saturation places it in the hue sweep by hue alone. Here width is the content
     * width minus the 100 gray pixels.
     */
    private Point getTrackerPoint(float hue, float sat, float val) {
        Rect rect = contentBounds;
        Point out = new Point();
        float width = (rect.width() - 100);
        if (rtl) {
			// 从左到右先是色相渐变，最后是白色到黑色的渐变
			if (sat == 0) {
				// 第二个渐变
				out.x = (int)(width + (100f * (1 - val)) + rect.left);
				out.y = rect.top;
			} else {
				// 第一个渐变
				out.x = (int)((width * hue / 360) + rect.left);
				out.y = rect.top;
			}
		} else {
			if (sat == 0) {
				// 第一个渐变
				out.x = (int)((100*val)) + rect.left;
				out.y = rect.top;
			} else {
				// 第二个渐变
				out.x = (int)(width - (width * hue / 360) + rect.left) + 100;
				out.y = rect.top;
			}
		}

        return out;
    }
    
    /**
     * @param x 触摸点x坐标
     */
    private float hueAt(float x) {
        Rect rect = contentBounds;
        float w = rect.width();
    	float width = rect.width() - 100;
        float inX = 0f;
        if (x < rect.left) {
            inX = 0f;
        } else if (x > rect.right) {
            inX = w;
        } else {
            inX = x - rect.left;
        }
        
        float off = 0f;
        
        if (rtl) {
        	// 从左到右先是色相渐变，最后是白色到黑色的渐变
			if (inX >= (w - 100)) {				
				off = 0f;
			} else {				
				off = inX * 360 / width;
			}
        } else {
        	if (inX <= 100) {
        		off = 0;
        	} else {
        		off = 360f - (inX - 100 - 1) * 360 / (width);
        		Log.d("color-picker-view", "Hue: " + off);
        	}
		}
        
        return off;
    }

    /**
     * Saturation is 0 inside the gray ramp and 1 in the hue sweep, so a touch never produces an
     * intermediate saturation.
     */
    private float satAt(float x) {
        Rect rect = contentBounds;
        float w = rect.width();

        float inX = 0f;
        if (x < rect.left) {
            inX = 0f;
        } else if (x > rect.right) {
            inX = w;
        } else {
            inX = x - rect.left;
        }
        
        float off = 0f;
        
        if (rtl) {
			// 从左到右先是色相渐变，最后是白色到黑色的渐变
			if (inX >= (w - 100)) {
				off = 0f;
			} else {
				off = 1f;
			}
		} else {
			if (inX <= 100) {
				off = 0f;
			} else {
				off = 1f;
			}
		}
        
        return off;
    }

    /**
     * In LTR the gray ramp gives inX*0.01, so inX 50 gives 0.5; in RTL value falls from 1 at w-100
     * to 0 at w. The hue sweep always gives 1.
     */
    private float valAt(float x) {
        Rect rect = contentBounds;
        float w = rect.width();

        float inX = 0f;
        if (x < rect.left) {
            inX = 0f;
        } else if (x > rect.right) {
            inX = w;
        } else {
            inX = x - rect.left;
        }
        
        float off = 1.0f;

        
        if (rtl) {
			// 从左到右先是色相渐变，最后是白色到黑色的渐变
			if (inX >= (w - 100)) {
				off = (100 - (inX - (w - 100))) * 0.01f;
			} else {
				off = 1.0f;
			}
		} else {
			if (inX <= 100) {
				off = inX * 0.01f;
			} else {
				off = 1.0f;
			}
		}

        return off;
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only a down or move whose down point lies inside contentBounds produces an update. Up
        // clears touchPoint before handleTouch, so the release never updates, and cancel only
        // restores the small tracker.
        boolean update = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentTracker = bigTracker;
                touchPoint = new Point((int)event.getX(), (int)event.getY());
                update = handleTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                update = handleTouch(event);
                break;
                
            case MotionEvent.ACTION_UP:
                currentTracker = smallTracker;
                invalidate();
                touchPoint = null;
                update = handleTouch(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                currentTracker = smallTracker;
                touchPoint = null;
                invalidate();
                break;
        }

        if (update)
        {
            if (colorListener != null)
            {
                // The listener receives getColor(), which includes the stored alpha.
                colorListener.onColorChanged(getColor());
            }
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawing waits until onSizeChanged has produced a strip with nonzero size.
        if (trackBounds.width() > 0 && trackBounds.height() > 0) {
            drawPicker(canvas);
        }
    }

    private boolean handleTouch(MotionEvent event) {
        if (touchPoint == null)
        {
            return false;
        }
        boolean update = false;
        int touchX = touchPoint.x;
        int touchY = touchPoint.y;
        // Containment is checked on the down position rather than the current one, so a drag that
        // leaves the view keeps updating with x clamped.
        if (contentBounds.contains(touchX, touchY))
        {
            update = true;
            float x = event.getX();

            hue = hueAt(x);
            saturation = satAt(x);
            value = valAt(x);
        }
        return update;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = 0;
        int measuredHeight = 0;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        widthSize = widthSize - getPaddingLeft() - getPaddingRight();
        heightSize = heightSize - getPaddingBottom() - getPaddingTop();

        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
            measuredHeight = (widthSize - innerMargin - outerMargin);
            if (measuredHeight > heightSize) {
                measuredHeight = heightSize;
            }
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
            measuredWidth = heightSize + innerMargin + outerMargin;
            if (measuredWidth > widthSize) {
                measuredWidth = widthSize;
            }
        } else {
            boolean heightSizeFit = (heightSize + innerMargin + outerMargin) <= widthSize;
            boolean widthSizeFit = (widthSize - innerMargin - outerMargin) <= heightSize;

            if (heightSizeFit && widthSizeFit) {
                measuredHeight = (widthSize - innerMargin - outerMargin);
                measuredWidth = widthSize;
            } else {
                if (widthSizeFit && !heightSizeFit) {
                    measuredWidth = widthSize;
                    measuredHeight = (widthSize - innerMargin - outerMargin);
                } else if (heightSizeFit && !widthSizeFit) {
                    measuredHeight = heightSize;
                    measuredWidth = heightSize + innerMargin + outerMargin;
                }
            }
        }

        measuredWidth += getPaddingLeft() + getPaddingRight();
        measuredHeight += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), minPadding);
    }

    @Override
    public int getPaddingBottom() {
        return Math.max(super.getPaddingBottom(), minPadding);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), minPadding);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), minPadding);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        contentBounds = new Rect();
        contentBounds.left = getPaddingLeft();
        contentBounds.right = w - getPaddingRight();
        contentBounds.top = getPaddingTop();
        contentBounds.bottom =  h - getPaddingBottom();

        trackBounds = new Rect();
        trackBounds.left = getPaddingLeft();
        trackBounds.right = w - getPaddingRight();
        trackBounds.top = (h / 2) - 10;
        trackBounds.bottom = (h / 2) + 10;

        gradientCache = null;

        updateDrawBounds();
    }

    private void updateDrawBounds() {
    	// Shares the same Rect instance, so drawBounds and trackBounds always match.
    	drawBounds = trackBounds;     
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.colorListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    public void setColor(int color) {
        setColorAndNotify(color, false);
    }

    /**
     * Splits the color into alpha and HSV. A gray input (saturation 0) places the tracker in the
     * gray ramp; any other color is placed by hue alone. When notify is true the listener receives
     * the recomposed color.
     */
    public void setColorAndNotify(int color, boolean notify) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);

        this.alpha = alpha;
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];

        if (notify && colorListener != null) {
            colorListener.onColorChanged(Color.HSVToColor(this.alpha, new float[]{hue, saturation, value}));
        }

        invalidate();
    }

    public void setSliderTrackerColor(int sliderTrackerColor) {
        this.sliderTrackerColor = sliderTrackerColor;
        strokePaint.setColor(this.sliderTrackerColor);
        invalidate();
    }

    public int getSliderTrackerColor() {
        return sliderTrackerColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }


    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }
}
