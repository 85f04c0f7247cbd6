/*
 * A View that draws an optional drawable followed by one line of text, the pair centred in its
 * bounds, with the drawable sized to the text's line height. Attributes are read once in the
 * constructor, and updateMetrics derives the line height, text width, drawable bounds and paint
 * colour from them. onMeasure uses those sizes, onLayout records the final size, and onDraw
 * positions from it. Selection and press changes pass through updateState, which gives the current
 * drawable state to a stateful drawable and picks the text colour from the colour state list when
 * one is set.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;

import com.hitap.inputmethod.R;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.melvalia.inputmethod.util.LogUtils;

public class ImageTextView extends View {
    /**
     * The log tag; initAttributes appends the text to it so log lines tell instances apart.
     */
    private String tag = ImageTextView.class.getSimpleName();
    private int textColor = Color.BLACK;
    private ColorStateList textColorStateList;
    /**
     * The colour painted in onDraw: the plain textColor, or the state list's colour for the
     * current drawable state when a list is set.
     */
    private int currentColor;
    private String text;
    private int textSize;
    private int drawablePadding;
    /**
     * The side of the square drawable bounds: lineHeight when a drawable is present, 0 otherwise.
     */
    private float drawableSize;
    private Drawable leftDrawable;
    private TextPaint textPaint;
    private float lineHeight;
    private float textWidth;
    /**
     * Initialised after the super constructor returns, so getContext() is ready here, before
     * initAttributes runs in the constructor body.
     */
    private final Context context = getContext();
    /**
     * The last laid-out size, written in onLayout and read by onDraw for centring.
     */
    private int viewWidth;
    private int viewHeight;

    public ImageTextView(final Context context,@Nullable final AttributeSet attrs,final int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initAttributes(attrs);
    }

    public ImageTextView(Context context){
        this(context,null);
    }

    public ImageTextView(final Context context,@Nullable final AttributeSet attrs){
        this(context,attrs,0);
    }

    private void initAttributes(@Nullable final AttributeSet attrs){
        if(attrs != null){
            final TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
            leftDrawable = typedArray.getDrawable(R.styleable.ImageTextView_imageTextDrawable);
            applyDrawable(leftDrawable);
            text = typedArray.getString(R.styleable.ImageTextView_imageTextText);
            tag = tag + "_" +text;
            textColorStateList = typedArray.getColorStateList(R.styleable.ImageTextView_imageTextTextColor);
            // A plain colour is read only when the attribute gave no colour state list; it falls
            // back to black.
            if(textColorStateList == null){
                textColor = typedArray.getColor(R.styleable.ImageTextView_imageTextTextColor, Color.BLACK);
            }
            // Defaults to 12sp text and a 5dp gap between the drawable and the text, both
            // converted to pixels.
            textSize = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_imageTextTextSize,(int)DisplayUtils.spToPx(context,12F));
            drawablePadding = typedArray.getDimensionPixelSize(R.styleable.ImageTextView_imageTextPadding, DisplayUtils.dpToPx(context,5F));
            typedArray.recycle();
        }else{
            textColor = Color.BLACK;
            textSize = (int)DisplayUtils.spToPx(context,12F);
            drawablePadding = DisplayUtils.dpToPx(context,5F);
        }
        // The paint must exist before updateMetrics, which sets its size and measures the text
        // with it.
        textPaint = new TextPaint();
        updateMetrics();
    }

    private void updateMetrics() {
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        lineHeight = DisplayUtils.getFontHeight(textPaint);
        textWidth = DisplayUtils.getTextWidth(text,textPaint);
        if(textColorStateList != null){
            currentColor = textColorStateList.getDefaultColor();
        }
        else{
            currentColor = textColor;
        }
        // With no drawable the gap is zeroed too, so measurement and centring count only the text.
        if(leftDrawable != null){
            drawableSize = lineHeight;
            leftDrawable.setBounds(0,0,(int)drawableSize,(int)drawableSize);
        }
        else{
            drawablePadding = 0;
            drawableSize = 0;
        }
    }

    /**
     * Reuses the lineHeight from updateMetrics for the new bounds and gives a stateful drawable
     * the current state so it draws right at once; it only redraws and asks for no new measure.
     */
    public void setTextLeftDrawable(final Drawable drawable){
        if(leftDrawable != drawable){
            leftDrawable = drawable;
            applyDrawable(leftDrawable);
            if(leftDrawable != null){
                drawableSize = lineHeight;
                leftDrawable.setBounds(0,0,(int)drawableSize,(int)drawableSize);
                if(leftDrawable.isStateful()){
                    leftDrawable.setState(getDrawableState());
                }
            }
            else {
                drawablePadding = 0;
                drawableSize = 0;
            }
            invalidate();
        }
    }

    /**
     * Setting a plain colour drops any state list, so later state changes no longer alter the text
     * colour.
     */
    public void setTextColor(final int textColor){
        if(this.textColor != textColor){
            textColorStateList = null;
            this.textColor = textColor;
            currentColor = this.textColor;
            invalidate();
        }
    }

    public void setTextColorStateList(final ColorStateList textColorStateList){
        if(this.textColorStateList != textColorStateList){
            this.textColorStateList = textColorStateList;
            if(textColorStateList != null){
                // Picks the colour for the current state at once, falling back to the list's
                // default colour.
                final int[] state = getDrawableState();
                currentColor = this.textColorStateList.getColorForState(state,textColorStateList.getDefaultColor());
            }
            else{
                currentColor = this.textColor;
            }
            invalidate();
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        LogUtils.debug(tag,"selected:" + selected);
        super.setSelected(selected);
        updateState();
    }

    @Override
    public void setPressed(final boolean pressed) {
        LogUtils.debug(tag,"pressed:" + pressed);
        super.setPressed(pressed);
        updateState();
    }

    @Override
    public void refreshDrawableState() {
        LogUtils.debug(tag,"refreshDrawableState");
        super.refreshDrawableState();
    }

    /**
     * Runs after the super setter, so getDrawableState() already includes the new selected or
     * pressed flag.
     */
    private void updateState(){
        final int[] state = getDrawableState();
        LogUtils.debug(tag,"updateState:" + StateSet.dump(state));
        if(leftDrawable != null && leftDrawable.isStateful()){
            leftDrawable.setState(state);
        }
        if(textColorStateList != null){
            currentColor = textColorStateList.getColorForState(state,textColorStateList.getDefaultColor());
        }
        invalidate();
    }

    /**
     * The preferred width is the padding plus the drawable, gap and text width; the preferred
     * height is the padding plus one line height. Each += truncates the float sum to int. Under
     * AT_MOST the preferred size is used only when it fits; e.g. 10+10 padding, a 20 drawable, a 5
     * gap and 60 of text give 105, so a 100 px limit stays 100 and a 200 px limit gives 105.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int preferredWidth = getPaddingLeft() + getPaddingRight();
        switch (widthMode){
            case MeasureSpec.UNSPECIFIED:
                preferredWidth += drawableSize + drawablePadding + textWidth;
                width = preferredWidth;
                break;
            case MeasureSpec.AT_MOST:
                preferredWidth += drawableSize + drawablePadding + textWidth;
                if(preferredWidth <= width){
                    width = preferredWidth;
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                width = preferredWidth;
                break;
        }
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int preferredHeight = getPaddingTop() + getPaddingBottom();
        switch (heightMode){
            case MeasureSpec.UNSPECIFIED:
                preferredHeight += lineHeight;
                height = preferredHeight;
                break;
            case MeasureSpec.AT_MOST:
                preferredHeight += lineHeight;
                if(preferredHeight <= height){
                    height = preferredHeight;
                }
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                height = preferredHeight;
                break;
        }
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(currentColor);
        // Centres the drawable, gap and text as one block; e.g. a width of 200 with 20+5+60 = 85
        // starts at 57.5, and the drawable is also centred vertically.
        float drawableLeft = (viewWidth - (drawableSize + textWidth + drawablePadding))/2;
        float drawableTop = (viewHeight - drawableSize)/2;
        if(leftDrawable != null){
            canvas.save();
            canvas.translate(drawableLeft,drawableTop);
            leftDrawable.draw(canvas);
            canvas.restore();
        }
        float textLeft = drawableLeft + drawablePadding + drawableSize;
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom box and turns that into a baseline by subtracting the
        // negative top. Integer division truncates; e.g. height 40, top -20 and bottom 5 give
        // (40-25)/2 = 7, plus 20 = 27.
        float textTop = (viewHeight - (fontMetricsInt.bottom - fontMetricsInt.top))/2 - fontMetricsInt.top;
        if(text != null){
            canvas.drawText(text,textLeft,textTop,textPaint);
        }
    }

    /**
     * Called whenever a drawable is set; its body is empty, so it changes nothing.
     */
    private void applyDrawable(Drawable tintDrawable){
        // 空实现
    }


}
