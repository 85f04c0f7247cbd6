/*
 * Draws one candidate item as horizontally centred text, with an optional small contact icon just
 * right of the text. setText caches the text's measured width and height, and setIsContact sizes
 * the icon from that cached height. onMeasure and onDraw both read these cached values, so setText
 * must come before setIsContact whenever the text changes.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.melvalia.inputmethod.ui.manager.CandidateViewManager;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

/**
 * 联系人候选item
 */
public class ContactCandidateView extends View {

    private Drawable icon;
    private TextPaint textPaint;

    private String text;
    private int textWidth;
    private int textHeight;
    private boolean contact;

    private int iconSize;

    public ContactCandidateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.config_suggestion_text_size));
        textPaint.setColor(getResources().getColor(android.R.color.black));
        loadIcon();
    }

    /**
     * The image cache lookup is tried first, and the bundled icon_contact drawable is the fallback
     * when it returns null. Icon bounds are only set in setIsContact, so call that again after
     * reloading.
     */
    public void loadIcon() {
        icon = CandidateViewManager.getImageCache().getDrawable("IME_Cands_Contact", "ICON");
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.icon_contact);
        }
    }

    public void setText(String text) {
        this.text = text;
        // Null or empty text zeroes both cached sizes, so measured content shrinks to padding plus
        // icon.
        if (!TextUtils.isEmpty(text)) {
            textHeight = DisplayUtils.getTextHeight(textPaint);
            textWidth = (int) textPaint.measureText(text);
        } else {
            textHeight = textWidth = 0;
        }
    }

    public void setTypeface(Typeface fontStyle) {
        textPaint.setTypeface(fontStyle);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setIsContact(boolean contact) {
        this.contact = contact;
        if (contact) {
            // The icon is a square a third of the cached text height, e.g. 45 px text gives a 15
            // px icon; with no text it is 0.
            iconSize = textHeight / 3;

            Rect bounds = icon.getBounds();
            int boundsHeight = bounds.height();
            int boundsWidth = bounds.width();
            if (boundsHeight != iconSize || boundsWidth != iconSize) {
                icon.setBounds(0, 0, iconSize, iconSize);
            }

        } else {
            iconSize = 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact spec each dimension is content plus padding, with the icon size added
        // to both width and height; AT_MOST and UNSPECIFIED are treated alike.
        int realWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : textWidth + iconSize + getPaddingLeft()
                + getPaddingRight();

        int realHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : textHeight + iconSize + getPaddingTop()
                + getPaddingBottom();

        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        int lineHeight = metrics.bottom - metrics.top;
        // Centres the font's top-to-bottom line box vertically; metrics.top is negative, so
        // subtracting it moves from the box's top edge down to the baseline.
        int baseLine = (getHeight() - lineHeight) / 2 - metrics.top;
        // x centres the text alone; the icon is then drawn outside that centred span.
        int x = getWidth() / 2 - textWidth / 2;
        if (text != null) {
            canvas.drawText(text, x, baseLine, textPaint);
        }

        if (contact) {
            if (icon != null) {
                canvas.save();
                // Moves the origin to the text's right edge and to the top of the text-height band
                // around the vertical centre, where the icon's 0,0 bounds begin.
                canvas.translate(getWidth() / 2 + textWidth / 2, getHeight() / 2 - textHeight / 2);
                icon.draw(canvas);
                canvas.restore();
            }
        }
    }

    public TextPaint getPaint() {
        // Returns a copy, so callers can change size or typeface for measuring without affecting
        // how this view draws.
        return new TextPaint(textPaint);
    }
}
