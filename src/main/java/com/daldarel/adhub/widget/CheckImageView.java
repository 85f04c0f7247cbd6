/*
 * An image view that works as a two-state toggle, showing the checkImage or unCheckImage drawable
 * from its XML attributes according to a checked flag. Every tap flips the flag, and setChecked
 * changes it from code. Both paths redraw through updateImage and notify an optional
 * OnCheckedChangeListener.
 */
package com.daldarel.adhub.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.daldarel.adhub.R;

public class CheckImageView extends ImageView implements View.OnClickListener {
    private Drawable checkImage;
    private Drawable unCheckImage;
    private boolean checked;
    private OnCheckedChangeListener changeListener;

    /**
     * A drawable attribute left out of the XML comes back as null, so that state shows no image at
     * all.
     */
    private void updateImage() {
        setImageDrawable(checked ? checkImage : unCheckImage);
    }


    public CheckImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckImageView);
        checkImage = array.getDrawable(R.styleable.CheckImageView_checkImage);
        unCheckImage = array.getDrawable(R.styleable.CheckImageView_unCheckImage);
        // The initial state comes from the checked attribute and defaults to false; updateImage
        // runs right away so the first frame already matches it.
        checked = array.getBoolean(R.styleable.CheckImageView_checked, false);
        updateImage();
        // The view registers itself as its own click listener, so any later setOnClickListener
        // call on it replaces the toggling behaviour.
        setOnClickListener(this);
        array.recycle();
    }

    public CheckImageView(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        updateImage();
        if (changeListener != null) {
            changeListener.onCheckedChanged(checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Unlike onClick, this notifies the listener only when the value really changes; setting the
     * current value again fires no callback.
     */
    public void setChecked(boolean checked) {
        if (checked != this.checked) {
            this.checked = checked;
            updateImage();
            if (changeListener != null) {
                changeListener.onCheckedChanged(checked);
            }
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }
}
