/*
 * Lays out adapter views in one horizontally scrolling row and keeps only the children that fit on
 * screen. Each layout pass takes a target scroll offset from a pending reset, restored state or
 * the scroller, and clamps it to 0..maxScrollX. It then recycles children that moved fully off
 * either side into per-type bins, adds adapter views on the right and then the left, and positions
 * them from firstChildLeft; while the scroller runs, it reposts itself each animation frame.
 * Drawing adds dividers, edge glows when a scroll hits an end, and in expanded mode a clipped
 * overlay with a poster that slides in from the left. A load-more callback fires at most once per
 * adapter.
 */
package com.melvalia.inputmethod.settings.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.hitap.inputmethod.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FloatingHorizontalListView extends AdapterView<ListAdapter> {

    // savedInstanceState properties
    private static final String BUNDLE_ID_PARENT_STATE = "BUNDLE_ID_PARENT_STATE";
    /**
     * currentX is saved, and after restore the next layout pass uses it as the target offset.
     */
    private static final String BUNDLE_ID_CURRENT_X = "BUNDLE_ID_CURRENT_X";
    // fallback velocity for the edge glow on older platforms
    private static final int MAX_VELOCITY = 30;
    /**
     * Offset read from saved state; null when nothing is pending, and cleared once a layout pass
     * has used it.
     */
    private Integer restoredScrollX;
    private Drawable divider;
    /**
     * Gap in pixels between neighbouring children, used by every fill, removal, layout and divider
     * step.
     */
    private int dividerWidth;
    /**
     * Set by the data observer so the next onLayout drops all children and rebuilds them, keeping
     * the old scroll offset.
     */
    private boolean resetPending;
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged () {
            resetPending = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            // currently no handling
        }

    };
    /**
     * currentX is the offset last laid out and targetX the offset the next pass moves to; their
     * difference is how far children shift.
     */
    protected int currentX;
    protected int targetX;
    /**
     * One queue of detached views per adapter view type, indexed by the type number and rebuilt in
     * setAdapter.
     */
    private List<Queue<View>> recycleBins = new ArrayList<Queue<View>>();
    /**
     * Adapter positions of the leftmost and rightmost children, or INVALID_POSITION while no child
     * is laid out.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private int selectedPosition;
    protected ListAdapter adapter;
    /**
     * Largest allowed scroll offset; Integer.MAX_VALUE until the last adapter item has been laid
     * out and its right edge is known.
     */
    private int maxScrollX;
    /**
     * Left edge of the first child relative to the left padding; shifted by each delta and
     * adjusted as children are added or removed on the left.
     */
    private int firstChildLeft;
    private EdgeEffectCompat leftEdgeEffect = new EdgeEffectCompat(getContext());
    private EdgeEffectCompat rightEdgeEffect = new EdgeEffectCompat(getContext());
    /**
     * Height spec from the last onMeasure, reused to measure each child as it is added during
     * layout.
     */
    private int measureHeightSpec;
    private OnClickListener clickListener;
    private View pressedView;
    private Rect dividerBounds = new Rect();
    private OnLoadMoreListener loadMoreListener;
    private int loadMoreThreshold;
    /**
     * Blocks repeated load-more callbacks until setAdapter resets it.
     */
    private boolean loadingMore;
    private OnScrollStateChangedListener scrollStateListener;
    private OnScrollStateChangedListener.ScrollState scrollState;
    private boolean parentDisallowIntercept; // last value passed to the scrolling parent
    /**
     * Posted on each animation frame while the scroller runs, so onLayout runs again and reads the
     * scroller's new position.
     */
    private Runnable postAnimationRunnable = new Runnable() {
        public void run() {

            requestLayout();
            invalidate();
        }
    };
    /**
     * While computing, the scroller's current X becomes the layout target in onLayout.
     */
    protected Scroller scroller;

    /**
     * Saves the scroll position along with the parent state.
     */
    @Override
    public Parcelable onSaveInstanceState () {
        Bundle bundle = new Bundle();
        bundle.putParcelable (BUNDLE_ID_PARENT_STATE, super.onSaveInstanceState());
        bundle.putInt (BUNDLE_ID_CURRENT_X, currentX);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState (Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The offset is not applied here; onLayout moves to it on the next pass, after the
            // children can be rebuilt.
            restoredScrollX = bundle.getInt (BUNDLE_ID_CURRENT_X);
            super.onRestoreInstanceState (bundle.getParcelable (BUNDLE_ID_PARENT_STATE));
        }

    }

    /**
     * Sets the divider drawable between each list item.
     */
    public void setDivider (Drawable divider) {
        this.divider = divider;
        if (divider != null) {
            // A divider drawable's intrinsic width becomes the gap; null removes the gap.
            setDividerWidth (divider.getIntrinsicWidth());
        } else {
            setDividerWidth (0);
        }
    }

    /**
     * Sets the width of each divider.
     */
    public void setDividerWidth (int width) {
        dividerWidth = width;
        requestLayout();
        invalidate();
    }

    private void resetScrollState () {
        // Back to an empty, unscrolled state; maxScrollX stays unbounded until the end of the data
        // is laid out again.
        firstVisiblePosition = AdapterView.INVALID_POSITION;
        lastVisiblePosition = AdapterView.INVALID_POSITION;
        firstChildLeft = 0;
        currentX = 0;
        targetX = 0;
        maxScrollX = Integer.MAX_VALUE;
        setCurrentScrollState (OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
    }

    private void resetLayout () {
        resetScrollState();
        // Children are detached without being recycled.
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int index) {
        selectedPosition = index;
    }

    /**
     * Gets the currently selected view.
     */
    @Override
    public View getSelectedView () {
        // Returns null when the selected position is not among the laid-out children.
        return getChildAtPosition (selectedPosition);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter from triggering resets on this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver (dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            loadingMore = false;
            this.adapter.registerDataSetObserver (dataSetObserver);
        }
        // The bins must match the new adapter's view type count before any view is recycled; a
        // null adapter leaves no bins.
        createRecycleBins(adapter != null ? adapter.getViewTypeCount() : 0);
        resetLayout();
    }

    /**
     * Gets the adapter associated with this view
     */
    @Override
    public ListAdapter getAdapter () {
        return adapter;
    }

    private void createRecycleBins (int viewTypeCount) {
        recycleBins.clear();
        for(int i = 0; i < viewTypeCount; i++) {
            recycleBins.add(new LinkedList<View>());
        }
    }

    private View getRecycledView (int position) {
        int itemViewType = adapter.getItemViewType (position);
        // Returns null for an empty bin or an unrecyclable type, which makes the adapter create a
        // new view.
        if (isViewTypeRecyclable (itemViewType)) {
            return recycleBins.get (itemViewType).poll();
        } else {
            return null;
        }
    }

    private void recycleView (int position, View view) {
        int itemViewType = adapter.getItemViewType (position);
        if (isViewTypeRecyclable (itemViewType)) {
            recycleBins.get (itemViewType).offer (view);
        }
    }

    private boolean isViewTypeRecyclable (int viewType) {
        // A type is recyclable only if it indexes an existing bin.
        return viewType < recycleBins.size();
    }

    private void addChildInLayout(View child, int viewPosition) {
        // Index -1 appends on the right and 0 prepends on the left; the child is measured at once
        // so the fill loops can use its width.
        addViewInLayout (child, viewPosition, getOrCreateLayoutParams (child), true);
        measureChild (child);
    }

    private void measureChild (View child) {
        ViewGroup.LayoutParams childLayoutParams = getOrCreateLayoutParams (child);
        int widthParams = childLayoutParams.width;
        int heightParams = childLayoutParams.height;
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Height follows the child's layout height within the stored height spec minus vertical
        // padding. Width is exact for a positive fixed width and otherwise unspecified, so the
        // child takes its own width.
        int heightMeasureSpec = ViewGroup.getChildMeasureSpec (measureHeightSpec,
                verticalPadding, heightParams);
        int measureSpec = widthParams > 0 ? MeasureSpec.makeMeasureSpec (widthParams,
                MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec (0, MeasureSpec.UNSPECIFIED);
        child.measure (measureSpec, heightMeasureSpec);
    }

    private ViewGroup.LayoutParams getOrCreateLayoutParams (View childView) {
        LayoutParams viewLayoutParams = childView.getLayoutParams();
        // Falls back to a width of {@link #WRAP_CONTENT} and a height of {@link #MATCH_PARENT}
        if(viewLayoutParams == null) {
            viewLayoutParams = new LayoutParams (LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
        }
        return viewLayoutParams;
    }

    @Override
    @SuppressLint("WrongCall")
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout (changed, l, t, r, b);
        if (adapter == null) {
            return;
        }
        invalidate();
        if (resetPending) {
            // A data change rebuilds from scratch but keeps the old offset as the target, so the
            // list stays near where it was.
            int oldX = currentX;
            resetScrollState();
            removeAllViewsInLayout();
            targetX = oldX;
            resetPending = false;
        }
        // A restored offset overrides the reset target.
        if(restoredScrollX != null) {
            targetX = restoredScrollX;
            restoredScrollX = null;
        }
        if(scroller.computeScrollOffset()) {
            // Smooth Scrolling
            targetX = scroller.getCurrX();
        }
        // Overshooting either end clamps the target, starts that side's glow with the current
        // velocity unless one is already playing, stops the scroller and sets the idle state.
        if(targetX < 0) {
            targetX = 0;
            if(leftEdgeEffect.isFinished()) {
                leftEdgeEffect.onAbsorb ((int)getCurrentVelocity());
            }
            scroller.forceFinished (true);
            setCurrentScrollState (OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        } else if(targetX > maxScrollX) {
            targetX = maxScrollX;
            if(rightEdgeEffect.isFinished()) {
                rightEdgeEffect.onAbsorb((int) getCurrentVelocity());
            }
            scroller.forceFinished(true);
            setCurrentScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        // Example: currentX 100 and targetX 160 give delta -60, so every child moves 60 px left.
        int delta = currentX - targetX;
        // Children leaving the screen are removed and recycled before the fill steps, so the fills
        // see the current edges and can reuse those views.
        removeOffscreenChildren(delta);
        fillEdges(delta);
        layoutChildren(delta);
        currentX = targetX;
        // Once the last item is visible, the real maxScrollX becomes known; if it changed, the
        // pass repeats so the target is clamped against it, until the value stops changing.
        if (updateMaxScrollX()) {
            onLayout(changed, l, t, r, b);
            return;
        }
        // A running scroller reposts layout for the next frame, and a finished fling drops back to
        // idle.
        if (scroller.isFinished()) {
            if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
                setCurrentScrollState (OnScrollStateChangedListener.ScrollState
                        .SCROLL_STATE_IDLE);
            }
        } else {
            ViewCompat.postOnAnimation (this, postAnimationRunnable);
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength () {
        // Fades over the fading-edge length: with a length of 40 px and currentX 10 the strength
        // is 0.25, and there is no fade at offset 0.
        int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();
        if (currentX == 0) {
            return 0.0f;
        } else if (currentX < horizontalFadingEdgeLength) {
            return (float) currentX / horizontalFadingEdgeLength;
        } else {
            return 1.0f;
        }
    }

    @Override
    protected float getRightFadingEdgeStrength () {
        // Same ramp as the left edge, measured by the distance still left to maxScrollX.
        int horizontalFadingEdgeLength = getHorizontalFadingEdgeLength();
        if (currentX == maxScrollX) {
            return 0.0f;
        } else if ((maxScrollX - currentX) < horizontalFadingEdgeLength) {
            return (float) (maxScrollX - currentX) / horizontalFadingEdgeLength;
        } else {
            return 1.0f;
        }
    }

    /**
     * Velocity for the edge glow: the scroller's velocity on API 14 and up, otherwise the fixed
     * fallback.
     */
    private float getCurrentVelocity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ScrollerVelocityApi14.getVelocity(scroller);
        }
        return MAX_VELOCITY;
    }

    /**
     * The API 14 call sits in its own class so the class is only loaded after the version check
     * passes.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static final class ScrollerVelocityApi14 {
        static {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                throw new RuntimeException("Should not get to IceCreamSandwichPlus class unless sdk" +
                        " is >= 14!");
            }
        }
        public static float getVelocity (Scroller scroller) {
            return scroller.getCurrVelocity();
        }

    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        // Kept so children added later during layout are measured against the same height spec.
        measureHeightSpec = heightMeasureSpec;
    }

    /**
     * Returns true only when the last adapter item is visible and the computed limit differs from
     * the previous one.
     */
    private boolean updateMaxScrollX() {
        boolean determinedWidth = false;
        if (isLastPosition (lastVisiblePosition)) {
            View rightChild = getRightmostChild();
            if (rightChild != null) {
                int oldMaxScrollX = maxScrollX;
                // Example: currentX 300, last child right edge 1000, left padding 0 and render
                // width 720 give maxScrollX 580; content narrower than the view gives 0.
                maxScrollX = currentX + (rightChild.getRight() - getPaddingLeft()) - getRenderWidth
                        ();
                if (maxScrollX < 0) {
                    maxScrollX = 0;
                }
                if(maxScrollX != oldMaxScrollX) {
                    determinedWidth = true;
                }
            }
        }
        return determinedWidth;
    }

    /**
     * Fills the right side first, from the last child's right edge, then the left side from the
     * first child's left edge; with no children, both start from 0, so an empty view fills
     * rightward from the start.
     */
    private void fillEdges (int delta) {
        View rightChild = getRightmostChild();
        fillRight(rightChild != null ? rightChild.getRight() : 0, delta);
        View leftChild = getLeftmostChild();
        fillLeft(leftChild != null ? leftChild.getLeft() : 0, delta);
    }

    /**
     * A child is dropped when, after shifting by delta, its right edge is at or before 0 or its
     * left edge is at or past the view width. firstChildLeft advances by each width removed on the
     * left so the remaining children keep their place.
     */
    private void removeOffscreenChildren (int delta) {
        View leftChild = getLeftmostChild();
        while (leftChild != null && leftChild.getRight() + delta <= 0) {
            int childWidth;
            if (isLastPosition (firstVisiblePosition)) {
                childWidth = leftChild.getMeasuredWidth();
            } else {
                childWidth = dividerWidth + leftChild.getMeasuredWidth();
            }
            firstChildLeft += childWidth;
            recycleView (firstVisiblePosition, leftChild);
            removeViewInLayout (leftChild);
            firstVisiblePosition++;
            leftChild = getLeftmostChild();
        }
        View rightChild = getRightmostChild();
        while (rightChild != null && rightChild.getLeft() + delta >= getWidth()) {
            recycleView (lastVisiblePosition, rightChild);
            removeViewInLayout (rightChild);
            lastVisiblePosition--;
            rightChild = getRightmostChild();
        }
    }

    /**
     * Adds items while the next divider would still start inside the view and items remain. The
     * first item added to an empty view also becomes firstVisiblePosition, and each new child may
     * trigger load-more.
     */
    private void fillRight(int rightEdge, int delta) {
        while (rightEdge + delta + dividerWidth < getWidth() && lastVisiblePosition + 1 < adapter
                .getCount()) {
            lastVisiblePosition++;
            if (firstVisiblePosition < 0) {
                firstVisiblePosition = lastVisiblePosition;
            }
            View newRightChild = adapter.getView(lastVisiblePosition, getRecycledView
                    (lastVisiblePosition), this);
            addChildInLayout(newRightChild, -1);
            // No divider is counted before item 0.
            rightEdge += (lastVisiblePosition == 0 ? 0 : dividerWidth) + newRightChild.getMeasuredWidth();
            checkLoadMore();
        }
    }

    private void fillLeft (int leftEdge, int delta) {
        // Adds earlier items while, after the shift, space is still left of the first child.
        while (leftEdge + delta - dividerWidth > 0 && firstVisiblePosition >= 1) {
            firstVisiblePosition--;
            View newLeftChild = adapter.getView(firstVisiblePosition, getRecycledView
                    (firstVisiblePosition), this);
            addChildInLayout(newLeftChild, 0);
            leftEdge -= (firstVisiblePosition == 0 ? newLeftChild.getMeasuredWidth() :
                    dividerWidth + newLeftChild.getMeasuredWidth());
            // firstChildLeft moves left by the child's width plus one divider, matching the
            // spacing used in layoutChildren.
            firstChildLeft -= dividerWidth + newLeftChild.getMeasuredWidth();
        }
    }

    private void layoutChildren (int delta) {
        int childCount = getChildCount();
        if (childCount > 0) {
            // Children are placed left to right from the shifted first-child offset, each one
            // child width plus a divider after the previous one, all at the top padding.
            firstChildLeft += delta;
            int childLeft = firstChildLeft;
            for(int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int left = getPaddingLeft() + childLeft;
                int top = getPaddingTop();
                int right = left + child.getMeasuredWidth();
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
                childLeft += child.getMeasuredWidth() + dividerWidth;
            }
        }
    }

    private View getLeftmostChild () {
        return getChildAt (0);
    }

    private View getRightmostChild () {
        return getChildAt(getChildCount() - 1);
    }

    private View getChildAtPosition (int position) {
        View view = null;
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // The child index is the adapter position minus firstVisiblePosition, because children
            // are kept in adapter order.
            view = getChildAt (position - firstVisiblePosition);
        }
        return view;
    }

    private boolean isLastPosition (int position) {
        return position == adapter.getCount() - 1;
    }

    private int getRenderHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getRenderWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Gets the adapter position of the first visible child.
     */
    @Override
    public int getFirstVisiblePosition () {
        return firstVisiblePosition;
    }

    /**
     * Gets the adapter position of the last visible child.
     */
    @Override
    public int getLastVisiblePosition () {
        return lastVisiblePosition;
    }

    @Override
    protected void dispatchDraw (Canvas canvas) {
        super.dispatchDraw (canvas);
        drawEdgeEffects (canvas);
    }

    private void drawEdgeEffects (Canvas canvas) {
        // draw the left or right edge effect on the canvas
        boolean needsInvalidate = false;
        // The canvas is rotated so the glow, drawn along a horizontal edge, runs down the left or
        // right side. Only one side is drawn per frame, and only when there is content to scroll.
        if (leftEdgeEffect != null && !leftEdgeEffect.isFinished() &&
                hasScrollableContent()) {
            final int restoreCount = canvas.save();
            final int height = getHeight();
            canvas.rotate (-90, 0, 0);
            canvas.translate (-height + getPaddingBottom(), 0);
            leftEdgeEffect.setSize (getRenderHeight(), getRenderWidth());
            needsInvalidate = leftEdgeEffect.draw (canvas);
            canvas.restoreToCount (restoreCount);
        } else if (rightEdgeEffect != null && !rightEdgeEffect.isFinished() &&
                hasScrollableContent()) {
            final int restoreCount = canvas.save();
            final int width = getWidth();
            canvas.rotate (90, 0, 0);
            canvas.translate (getPaddingTop(), -width);
            rightEdgeEffect.setSize (getRenderHeight(), getRenderWidth());
            needsInvalidate = rightEdgeEffect.draw (canvas);
            canvas.restoreToCount (restoreCount);
        }
        // Keeps redrawing while the glow animation is still running.
        if (needsInvalidate) {
            invalidate();
        }
    }

    // The pressed state is not passed on to the children.
    @Override
    protected void dispatchSetPressed (boolean pressed) {}

    /**
     * Draws a divider after each child, clamped to the padded area, except after the last child
     * when it is the final adapter item; a gap before the first child is also filled with the
     * divider.
     */
    private void drawDividers (Canvas canvas) {
        int count = getChildCount();
        Rect bounds = dividerBounds;
        dividerBounds.top = getPaddingTop();
        dividerBounds.bottom = dividerBounds.top + getRenderHeight();
        for(int i = 0; i < count; i++) {
            if (!(i == (count - 1) && isLastPosition (lastVisiblePosition))) {
                View child = getChildAt(i);
                bounds.left = child.getRight();
                bounds.right = child.getRight() + dividerWidth;
                if (bounds.left < getPaddingLeft()) {
                    bounds.left = getPaddingLeft();
                }
                if (bounds.right > getWidth() - getPaddingRight()) {
                    bounds.right = getWidth() - getPaddingRight();
                }
                drawDivider (canvas, bounds);
                if (i == 0) {
                    // Draw dividers between left view and container view if it exists
                    if (child.getLeft() > getPaddingLeft()) {
                        bounds.left = getPaddingLeft();
                        bounds.right = child.getLeft();
                        drawDivider(canvas, bounds);
                    }
                }
            }
        }
    }

    private void drawDivider (Canvas canvas, Rect bounds) {
        if (divider != null) {
            divider.setBounds (bounds);
            divider.draw (canvas);
        }
    }

    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw (canvas);
        drawDividers (canvas);
    }

    /**
     * Clip region used while in expanded mode.
     */
    private Rect clipBounds;

    /**
     * Bounds of the expanded view, used to detect clicks on it.
     */
    private Rect expandedBounds;

    /**
     * The currently expanded view
     */
    private View expandedView;

    /**
     * Space we leave when drawing the theme poster in [drawExpandedView].
     */
    private int posterInset;

    /**
     * Insets the overlay within the bounding rect.
     */
    private int insetTop;

    /**
     * True while the expanded view is drawn over the list.
     */
    private boolean expandedMode;

    /**
     * Horizontal offset of the expanded view, animated towards zero.
     */
    private int slideOffset;

    /**
     * Base for the left edge of the clip region in expanded mode.
     */
    private int targetScrollX;

    @Override
    public void draw(Canvas canvas) {
        // In expanded mode the list is drawn through a clip whose left edge follows slideOffset,
        // and the expanded overlay is drawn on top of it afterwards.
        if (expandedMode) {
            canvas.save();
            if (clipBounds != null) {
                clipBounds.left = targetScrollX + dividerWidth + slideOffset;
                canvas.clipRect(clipBounds);
            }
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
        drawExpandedView(canvas);
    }


    /**
     * Draws a white rectangle and then the poster drawable of the expanded view, both inset and
     * shifted by slideOffset. Sizes come from the expanded view's layout width and height, not
     * from a measured size.
     */
    private void drawExpandedView(Canvas canvas) {
        if (!isExpanded()) {
            return;
        }
        if (expandedView == null) {
            return;
        }
        View currentExpandedView = expandedView;
        int expandedViewWidth = currentExpandedView.getLayoutParams().width;
        int expandedViewHeight = currentExpandedView.getLayoutParams().height;
        Drawable overlay = getResources().getDrawable(R.drawable.bg_white).mutate();
        canvas.save();
        canvas.clipRect(slideOffset, /* left */
                insetTop, /* top */
                expandedViewWidth - insetTop * 2 + slideOffset, /* right */
                expandedViewHeight - insetTop); /* bottom */
        overlay.setBounds(slideOffset,
                insetTop,
                expandedViewWidth - insetTop * 2 + slideOffset,
                expandedViewHeight - insetTop);
        overlay.draw(canvas);
        canvas.restore();
        // The expanded view must contain a theme_poster view that is a ThemeImageView.
        ThemeImageView poster = (ThemeImageView) currentExpandedView.findViewById(R.id.theme_poster);
        Drawable posterDrawable = poster.getDrawable();
        canvas.save();
        canvas.clipRect(posterInset - insetTop + slideOffset, /* left */
                posterInset, /* top */
                expandedViewWidth - posterInset - insetTop + slideOffset, /* right */
                expandedViewHeight - posterInset); /* bottom */
        if (posterDrawable != null) {
            posterDrawable.setBounds(posterInset - insetTop + slideOffset,
                    posterInset,
                    expandedViewWidth - posterInset - insetTop + slideOffset,
                    expandedViewHeight - posterInset);
            posterDrawable.draw(canvas);
        }
        canvas.restore();

        // A negative slideOffset grows by 30 px per frame, clamped at 0, with a redraw every 10
        // ms; for example, -100 becomes -70, -40, -10 and then 0 over four frames.
        if (slideOffset == 0) {
            return;
        }
        slideOffset += 30;
        if (slideOffset > 0) {
            slideOffset = 0;
        }
        this.postInvalidateDelayed(10);
    }

    private boolean isExpanded() {
        if (expandedMode) {
            return true;
        }
        return false;
    }

    private void clearPressedView () {
        if (pressedView != null) {
            pressedView.setPressed (false);
            refreshDrawableState();
            pressedView = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev) {
        // In expanded mode, a finger lifted inside expandedBounds counts as a click on the
        // expanded view at position 0 and is consumed before the children see it.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (expandedBounds != null && isExpanded()) {
                if (expandedBounds.contains (x, y)) {
                    performItemClick(expandedView, 0, -1);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent (ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On lift or cancel the edge glows are released and the scrolling parent may intercept
        // again. A lift sets idle only when no scroll is running, so a fling keeps its state until
        // onLayout ends it.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (scroller == null || scroller.isFinished()) {
                setCurrentScrollState (OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
            }
            requestParentDisallowIntercept (false);
            releaseEdgeEffects();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearPressedView();
            releaseEdgeEffects();
            requestParentDisallowIntercept (false);
        }
        return super.onTouchEvent(ev);
    }

    private void releaseEdgeEffects() {
        if (leftEdgeEffect != null) {
            leftEdgeEffect.onRelease();
        }
        if (rightEdgeEffect != null) {
            rightEdgeEffect.onRelease();
        }
    }

    private void checkLoadMore() {
        if (loadMoreListener != null && adapter != null) {
            // Example: with 50 items, last visible position 45 and a threshold of 5,
            // remainingItems is 4, so the listener is called once.
            int remainingItems = adapter.getCount() - (lastVisiblePosition + 1);
            if (remainingItems < loadMoreThreshold && !loadingMore) {
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Notified when the list gets close to its end and more items should be loaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Stores the click listener; AdapterView itself does not accept one.
     */
    @Override
    public void setOnClickListener (OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Set the {@link OnScrollStateChangedListener} to be called. Other
     * classes can respond to state changes of the scroller.
     */
    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.scrollStateListener = listener;
    }

    private void setCurrentScrollState(OnScrollStateChangedListener.ScrollState newState) {
        // Listeners hear only real changes; the new state is stored either way.
        if(scrollState != newState && scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(newState);
        }
        scrollState = newState;
    }

    /**
     * Implement this interface if your component wants to be notified of changes of the state
     * of this view's scroller.
     *
     */
    public interface OnScrollStateChangedListener {

        /** Enumerates the scroller states supported */
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL,
            SCROLL_STATE_FLING
        }

        /**
         * Callback method to notify a change of the scroller state.
         *
         * This method is called only when the scroller's state actually changes.
         *
         * @param newState  the new state of the scroller
         */
        void onScrollStateChanged(ScrollState newState);

    }

    private boolean hasScrollableContent() {
        // True only when there are items and the content is wider than the view.
        return !(adapter == null || adapter.isEmpty()) && (maxScrollX > 0);
    }

    /**
     * Walks up to the first ListView or ScrollView parent and tells it whether it may intercept
     * touches; the cached value skips the walk when nothing changed.
     */
    private void requestParentDisallowIntercept (Boolean disallowIntercept) {
        if (parentDisallowIntercept != disallowIntercept) {
            for (View view = this; view.getParent() instanceof View; view = (View) view.getParent()) {
                if (view.getParent() instanceof ListView || view.getParent() instanceof ScrollView) {
                    view.getParent().requestDisallowInterceptTouchEvent (disallowIntercept);
                    parentDisallowIntercept = disallowIntercept;
                    return;
                }
            }
        }
    }

    protected FloatingHorizontalListView() {
        super(null);
    }

}
