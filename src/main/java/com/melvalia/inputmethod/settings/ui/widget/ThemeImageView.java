/*
 * An image view that paints three layers itself instead of through ImageView. First comes a
 * background drawable inset by backgroundPadding, then the current image inset by the larger
 * imagePadding, then tag badges selected by bits of the tags field. The background resource comes
 * from a styled attribute or from setBackground, and its drawable stays cached until setBackground
 * clears it. All drawing runs in one try block, so any exception is printed and the rest of that
 * frame is skipped.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.res.attrs.Styleable;
import com.melvalia.inputmethod.settings.KeyboardLayout;
import com.hitap.inputmethod.R;

/**
 * Image view that draws a background and theme tags around its image.
 */
@SuppressLint("DrawAllocation")
public class ThemeImageView extends ImageView {

    /**
     * Tag bit flags:
     * NEW = 00000010
     * HOT = 00000100
     * MUSIC = 00001000
     */
    private int tags = 0;
    /**
     * With scaled values of 15 and 6 units, the image sits about 9 scaled units inside the
     * background on each side.
     */
    private int imagePadding;
    private int backgroundPadding;
    private final int defaultBackground = R.drawable.bg_white;
    private int backgroundRes;

    private Drawable backgroundDrawable;
    private Drawable tagDrawable;
    private Drawable hotTagDrawable;
    private Drawable musicTagDrawable;

    public ThemeImageView(Context context) {
        super(context);
        initDimens(context, null);
    }

    public ThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens(context, attrs);
    }

    public ThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens(context, attrs);
    }

    public void setTags(int tag) {
        tags = tag;
        invalidate();
    }

    private void initDimens(Context context, AttributeSet attrs) {
        imagePadding = KeyboardLayout.getInstance().scaleWidth(15);
        backgroundPadding = KeyboardLayout.getInstance().scaleWidth(6);

        // Index 0 holds the background resource. When it is absent the bg_white default applies,
        // and a resolved id of 0 is also replaced by bg_white.
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.ThemeImageView);

        backgroundRes = a.getResourceId(0, R.drawable.bg_white);
        a.recycle();

        if (backgroundRes == 0) {
            backgroundRes = R.drawable.bg_white;
        }
    }

    /**
     * An overload taking a resource id. It does not change the View's own background, only the one
     * painted in onDraw, and dropping the cached drawable makes the next draw load the new
     * resource.
     */
    public void setBackground(int res) {
        backgroundRes = res;
        backgroundDrawable = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int w = getWidth();
            int h = getHeight();

            // Loaded on first draw and mutated, so it does not share constant state with other
            // drawables from the same resource.
            if (backgroundDrawable == null) {
                backgroundDrawable = getResources().getDrawable(backgroundRes).mutate();
            }

		/* save canvas state */
            canvas.save();
        /* clip to the padded area */
            canvas.clipRect(backgroundPadding, backgroundPadding, w - backgroundPadding, h
                    - backgroundPadding);

            // Clip and bounds both use backgroundPadding, so the background leaves the outer
            // margin unpainted.
            backgroundDrawable.setBounds(backgroundPadding, backgroundPadding, w
                    - backgroundPadding, h - backgroundPadding);
            backgroundDrawable.draw(canvas);
        /* restore canvas state */
            canvas.restore();

		/* save canvas state */
            canvas.save();
        /* clip to the padded area */
            canvas.clipRect(imagePadding, imagePadding, getWidth() - imagePadding, getHeight()
                    - imagePadding);

            // Since super.onDraw is not called, the image is stretched to its padded rectangle
            // rather than scaled by the scale type.
            Drawable drawable = getDrawable();
            if (drawable != null) {
            /* bounds must be set before drawing */
                drawable.setBounds(imagePadding, imagePadding,
                        getWidth() - imagePadding, getHeight() - imagePadding);
                drawable.draw(canvas);
            }
        /* restore canvas state */
            canvas.restore();

            // Bit 8 places the music badge at bottom-left, inset by backgroundPadding so it lines
            // up with the background's corner.
            if ((tags & 8) == 8) {
                if (musicTagDrawable == null) {
                    musicTagDrawable = getResources().getDrawable(R.drawable.theme_tag_music)
                            .mutate();
                }
                musicTagDrawable.setBounds(
                        backgroundPadding,
                        h - musicTagDrawable.getIntrinsicHeight() - backgroundPadding,
                        musicTagDrawable.getIntrinsicWidth() + backgroundPadding,
                        h - backgroundPadding);
                musicTagDrawable.draw(canvas);
            }
            // The new (bit 2) and hot (bit 4) badges share the view's top-right corner, outside
            // the background inset. With tags = 6, the hot badge is drawn over the new one.
            if ((tags & 2) == 2) {
                if (tagDrawable == null) {
                    tagDrawable = getResources().getDrawable(R.drawable.theme_tag_new).mutate();
                }
                tagDrawable.setBounds(w - tagDrawable.getIntrinsicWidth(), 0, w,
                        tagDrawable.getIntrinsicHeight());
                tagDrawable.draw(canvas);
            }
            if ((tags & 4) == 4) {
                if (hotTagDrawable == null) {
                    hotTagDrawable = getResources().getDrawable(R.drawable.theme_tag_hot).mutate();
                }
                hotTagDrawable.setBounds(w - hotTagDrawable.getIntrinsicWidth(), 0, w,
                        hotTagDrawable.getIntrinsicHeight());
                hotTagDrawable.draw(canvas);
            }
        } catch (Exception e) {
            // The exception is only printed, so the frame can be left partly drawn; the next
            // invalidation draws again from the start.
            e.printStackTrace();
        }

    }
}
