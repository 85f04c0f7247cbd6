/*
 * An image view that replaces ImageView's own drawing. It stretches the current drawable into the
 * view's bounds inset by a small scaled padding, then overlays tag badges chosen by bits of the
 * tags field. setTags stores the bit mask and requests a redraw. Each badge drawable is loaded on
 * the first draw that needs it and reused afterwards.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.hitap.inputmethod.R;

/**
 * Image view that draws theme tags over its image.
 */
@SuppressLint("DrawAllocation")
public class TagImageView extends AppCompatImageView {

    /**
     * Tag bit flags:
     * NEW = 00000010
     * HOT = 00000100
     * MUSIC = 00001000
     */
    private int tags = 0;
    /**
     * Both paddings are 2 layout units converted through the keyboard layout's width scaling.
     */
    private int imagePadding;
    private int tagPadding;
    private Drawable newTagDrawable;
    private Drawable hotTagDrawable;
    private Drawable musicTagDrawable;

    public TagImageView(Context context) {
        super(context);
        initDimens(context, null);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context, attrs);
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context, attrs);
    }

    public void setTags(int tag) {
        tags = tag;
        invalidate();
    }

    private void initDimens(Context context, AttributeSet attrs) {
        imagePadding = KeyboardLayout.getInstance().scaleWidth(2);
        tagPadding = KeyboardLayout.getInstance().scaleWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the scale type and image matrix have no effect, and the
        // drawable is stretched to the padded rectangle.
        int w = getWidth();
        int h = getHeight();
        // save canvas state
        canvas.save();
        // clip to the padded area
        canvas.clipRect(imagePadding, imagePadding, getWidth() - imagePadding, getHeight()
                - imagePadding);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // bounds must be set before drawing
            drawable.setBounds(imagePadding, imagePadding,
                    getWidth() - imagePadding, getHeight() - imagePadding);
            drawable.draw(canvas);
        }
        // restore canvas state
        canvas.restore();

        // Bit 8 places the music badge in the bottom-left corner, inset by tagPadding. For
        // example, tags = 10 (8 | 2) shows the music and new badges.
        if ((tags & 8) == 8) {
            if (musicTagDrawable == null) {
                // mutate detaches the badge from the constant state shared by drawables loaded
                // from the same resource.
                musicTagDrawable = getResources().getDrawable(R.drawable.theme_tag_music).mutate();
            }
            musicTagDrawable.setBounds(
                    tagPadding,
                    h - musicTagDrawable.getIntrinsicHeight() - tagPadding,
                    musicTagDrawable.getIntrinsicWidth() + tagPadding,
                    h - tagPadding);
            musicTagDrawable.draw(canvas);
        }
        // The new and hot badges both sit flush in the top-right corner with no padding. When both
        // bits are set, the hot badge is drawn last and covers the new one.
        if ((tags & 2) == 2) {
            if (newTagDrawable == null) {
                newTagDrawable = getResources().getDrawable(R.drawable.theme_tag_new).mutate();
            }
            newTagDrawable.setBounds(w - newTagDrawable.getIntrinsicWidth(), 0, w,
                    newTagDrawable.getIntrinsicHeight());
            newTagDrawable.draw(canvas);
        }
        if ((tags & 4) == 4) {
            if (hotTagDrawable == null) {
                hotTagDrawable = getResources().getDrawable(R.drawable.theme_tag_hot).mutate();
            }
            hotTagDrawable.setBounds(w - hotTagDrawable.getIntrinsicWidth(), 0, w,
                    hotTagDrawable.getIntrinsicHeight());
            hotTagDrawable.draw(canvas);
        }
    }
}
