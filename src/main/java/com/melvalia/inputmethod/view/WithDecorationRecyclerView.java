/*
 * A RecyclerView that adds a divider item decoration chosen by its layout manager's type, built
 * from divider attributes read from XML. The attributes are read once in the constructor and
 * recycled as soon as setLayoutManager first runs with them, so at most one decoration is ever
 * added.
 */
package com.melvalia.inputmethod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.app.res.styles.Styleable;

public class WithDecorationRecyclerView extends RecyclerView {

    private static final String TAG = "WithDecorationRecyclerView";

    private Context context;
    private TypedArray dividerStyle;
    private boolean decorationAdded = false;

    public WithDecorationRecyclerView(Context context) {
        this(context, null);
    }

    public WithDecorationRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithDecorationRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // A setLayoutManager call made while the superclass constructor runs sees dividerStyle
        // still null and adds nothing, so a manager already present is passed through
        // setLayoutManager again here.
        dividerStyle = context.obtainStyledAttributes(attrs, Styleable.RecyclerDividerStyle);
        if (getLayoutManager() != null) {
            setLayoutManager(getLayoutManager());
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);

        if (dividerStyle != null && !decorationAdded) {
            // GridLayoutManager is checked first because it is a subclass of LinearLayoutManager.
            if (layout instanceof GridLayoutManager) {
                addItemDecoration(new GridDividerDecoration(context, dividerStyle, layout));
            } else if (layout instanceof LinearLayoutManager) {
                addItemDecoration(new LinearDividerDecoration(context, dividerStyle, layout));
            }
            // The flag is set even when neither branch matched, so a manager set later gets no
            // decoration.
            try {
                dividerStyle.recycle();
            } catch (Exception e) {}
            decorationAdded = true;
        }
    }
}
