/*
 * Draws the resize overlay: a translucent frame with a dashed border, grab handles on its left,
 * right and top edges, and OK and reset buttons at its centre. setRectSize supplies the starting
 * frame, and refreshSizes supplies the height and width limits; onDraw draws nothing until a frame
 * is set. onTouchEvent uses hitHandle to pick the edge under the finger and moves that edge,
 * clamping it to the screen and to the size limits. Each clamp flag swaps the edge's full handle
 * for a half handle, which updateHandleRects builds. On release, the result goes to the
 * ResizeCallback as a dismiss, a reset or a resize.
 */
package com.melvalia.inputmethod.keyboard.resize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melvalia.inputmethod.preferences.KeyboardProperties;
import com.melvalia.inputmethod.settings.AppConfig;
import com.melvalia.inputmethod.typeface.TypefaceManager;
import com.melvalia.inputmethod.ui.DrawableFilters;
import com.melvalia.inputmethod.util.DeviceUtils;
import com.melvalia.inputmethod.util.DisplayUtils;
import com.hitap.inputmethod.R;

public class KeyboardResizeView extends View {

    /**
     * Values for dragEdge: the edge the current gesture moves, or none.
     */
    private static final int DRAG_EDGE_NONE = -1;
    private static final int DRAG_EDGE_LEFT = 0;
    private static final int DRAG_EDGE_RIGHT = 1;
    private static final int DRAG_EDGE_TOP = 2;

    private Drawable resizeLeftIcon;
    private Drawable resizeTopIcon;
    private Drawable leftBoundIcon;
    /**
     * Half handles are drawn by onDraw with different icons on each side of the frame, not by
     * fixed edge.
     */
    private Drawable rightBoundIcon;
    private Drawable topBoundIcon;
    private Drawable bottomBoundIcon;
    /**
     * Taken from the top icon and shared by all handles; the top handle swaps the two, so it is
     * handleHeight wide and handleWidth tall.
     */
    private int handleWidth;
    private int handleHeight;

    /**
     * Snapshot of the frame taken in setRectSize and after each reported resize; on release it
     * tells a real change apart from a tap.
     */
    private Rect originalBounds;
    private Rect bounds;
    private Rect leftHandleRect;
    private Rect topHandleRect;
    private Rect rightHandleRect;
    /**
     * Half-size handles shown while an edge is clamped; each lies either inside or outside the
     * frame edge, as built in updateHandleRects.
     */
    private Rect leftMinHandleRect;
    private Rect leftBoundHandleRect;
    private Rect rightMinHandleRect;
    private Rect rightBoundHandleRect;
    private Rect topMinHandleRect;
    private Rect topBoundHandleRect;
    private Rect okButtonRect;
    private Rect resetButtonRect;

    /**
     * Last touch point used for drag tests; it is set on ACTION_DOWN outside the buttons and after
     * every applied drag step.
     */
    private int downX;
    private int downY;
    /**
     * Both axes must move less than 2dp for a MOVE to be ignored; touchSlop sets how near a screen
     * edge counts as touching it.
     */
    private int dragThreshold;
    private int touchSlop;

    private Paint maskPaint;
    private Paint borderPaint;
    private Paint textPaint;

    private boolean rtl;

    private int lineColor;
    private int selectedLineColor;
    private int borderLineColor;
    private int dragEdge = DRAG_EDGE_NONE;
    private boolean okPressed = false;
    private boolean resetPressed = false;
    private int screenWidth;
    private int screenHeight;
    private int minWidth;
    /**
     * Height limits for the top edge; they stay 0 until refreshSizes runs.
     */
    private int maxHeight;
    private int minHeight;

    private Paint.FontMetricsInt fontMetrics;
    private int buttonWidth;
    private int buttonHeight;
    private int textSize = 0;

    /**
     * Clamp flags record which limit an edge is held at; updateHandleRects reads them, and they
     * are cleared on each release.
     */
    private boolean topClamped = false;
    private boolean topMinClamped = false;

    private boolean leftClamped = false;
    private boolean leftMinClamped = false;

    private boolean rightMinClamped = false;
    private boolean rightClamped = false;
    /**
     * Terms in the divisor of computeKeyboardHeight; with both at 0.8, the divisor is 1.2 or 1.4.
     */
    float leftWeight = 0.8f;
    float rightWeight = 0.8f;
    private float density;
    private Context context;

    /**
     * onTouchEvent passes, in order: the frame's left inset, its right inset from screenWidth,
     * computeKeyboardHeight of the frame height, and the frame top.
     */
    public interface ResizeCallback {
        void onResized(int topOffset, int bottomOffset, int candidateOffset, int bottomPosition);
        void onReset();
        void onDismiss();
    }

    private ResizeCallback callback;

    public KeyboardResizeView(Context context) {
        super(context);

        this.context = context;
        this.density = getResources().getDisplayMetrics().density;
        rtl = DeviceUtils.isRtlLanguage();

        loadColors();

        // init border paint
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(lineColor);
        // The dash and the gap are both 5dp, with a phase of 2px.
        int dashLen = (int) (5 * density);
        float[] intervals = new float[] { dashLen, dashLen, dashLen, dashLen };
        DashPathEffect effect = new DashPathEffect(intervals, 2);
        borderPaint.setPathEffect(effect);
        borderPaint.setStrokeWidth((int) (1 * density));

        resizeTopIcon = getResources().getDrawable(R.drawable.keyboard_resize_top);
        resizeLeftIcon = getResources().getDrawable(R.drawable.keyboard_resize_left);

        leftBoundIcon = getResources().getDrawable(R.drawable.keyboard_resize_left_bound);
        rightBoundIcon = getResources().getDrawable(R.drawable.keyboard_resize_right_bound);
        topBoundIcon = getResources().getDrawable(R.drawable.keyboard_resize_top_bound);
        bottomBoundIcon = getResources().getDrawable(R.drawable.keyboard_resize_bottom_bound);

        handleWidth = resizeTopIcon.getIntrinsicWidth();
        handleHeight = resizeTopIcon.getIntrinsicHeight();

        // init mask paint
        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        // Alpha 76 of 255 makes the black mask about 30% opaque.
        maskPaint.setAlpha(76);
        maskPaint.setStyle(Paint.Style.FILL);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Drags that make the frame narrower than minWidth are pushed back to exactly this width.
        // On a 1080px wide screen that is 756px.
        minWidth = (int) ((screenWidth) * 0.7);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(TypefaceManager.getInstance().getTypeface());
        textPaint.setAntiAlias(true);

        // Button size scales with the short side; for example, a 1080px short side gives 275x236px
        // buttons.
        buttonHeight = AppConfig.getShortSide(context) * 236 / 1080;
        buttonWidth = AppConfig.getShortSide(context) * 275 / 1080;

        // The label's line height is sized to about a quarter of the button height, for example
        // 59px for a 236px button.
        textSize = computeTextSize(buttonHeight / 4);
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetricsInt();

        dragThreshold = (int) (2 * density);

        leftHandleRect = new Rect();
        topHandleRect = new Rect();
        rightHandleRect = new Rect();

        leftMinHandleRect = new Rect();
        leftBoundHandleRect = new Rect();
        rightMinHandleRect = new Rect();
        rightBoundHandleRect = new Rect();
        topMinHandleRect = new Rect();
        topBoundHandleRect = new Rect();
    }

    public void setCallback(ResizeCallback callback) {
        this.callback = callback;
    }

    private void loadColors() {
        lineColor = DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_line_normal_color));
        selectedLineColor = DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_line_selected_color));
        borderLineColor = DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_line_border_color));
    }

    /**
     * Clears all clamp flags and half handles first, so that updateHandleRects builds the three
     * full handles around the new frame.
     */
    public void setRectSize(Rect rect) {
        loadColors();

        this.bounds = rect;
        this.originalBounds = new Rect(bounds);
        leftClamped = false;
        topClamped = false;
        rightClamped = false;
        rightMinClamped = false;
        topMinClamped = false;
        leftMinClamped = false;
        leftHandleRect.setEmpty();
        topHandleRect.setEmpty();
        rightHandleRect.setEmpty();

        leftMinHandleRect.setEmpty();
        leftBoundHandleRect.setEmpty();
        rightMinHandleRect.setEmpty();
        rightBoundHandleRect.setEmpty();
        topMinHandleRect.setEmpty();
        topBoundHandleRect.setEmpty();
        updateHandleRects();
        borderPaint.setColor(lineColor);
    }

    /**
     * When an edge is unclamped, its full handle is centred on the edge. When it is clamped and
     * the full handle has been emptied, a half handle is built instead. It lies inside the frame
     * at the screen limit and outside at the size limit. The buttons sit side by side around the
     * frame centre, with their order swapped for RTL.
     */
    private void updateHandleRects() {
        // handle left
        if (!leftClamped && !leftMinClamped) {
            leftHandleRect = new Rect(
                    bounds.left - handleWidth / 2,
                    bounds.centerY() - handleHeight / 2,
                    bounds.left + handleWidth / 2,
                    bounds.centerY() + handleHeight / 2);
        } else {
            // The left side at the screen edge keeps the inner half, so the handle stays on
            // screen.
            if (leftHandleRect.isEmpty() && leftClamped && !leftMinClamped) {
                leftBoundHandleRect = new Rect(
                        bounds.left,
                        bounds.centerY() - handleHeight / 2,
                        bounds.left + handleWidth / 2,
                        bounds.centerY() + handleHeight / 2);
            } else if (leftHandleRect.isEmpty() && leftMinClamped && !leftClamped) {
                leftMinHandleRect = new Rect(
                        bounds.left - handleWidth / 2,
                        bounds.centerY() - handleHeight / 2,
                        bounds.left,
                        bounds.centerY() + handleHeight / 2);
            }
        }

        // handle right
        if (!rightMinClamped && !rightClamped) {
            rightHandleRect = new Rect(
                    bounds.right - handleWidth / 2,
                    bounds.centerY() - handleHeight / 2,
                    bounds.right + handleWidth / 2,
                    bounds.centerY() + handleHeight / 2);
        } else {
            // On the right side, the min-width clamp gives the outer half, and the screen clamp
            // gives the inner half in rightMinHandleRect.
            if (rightHandleRect.isEmpty() && rightMinClamped && !rightClamped) {
                rightBoundHandleRect = new Rect(
                        bounds.right,
                        bounds.centerY() - handleHeight / 2,
                        bounds.right + handleWidth / 2,
                        bounds.centerY() + handleHeight / 2);
            } else if (rightHandleRect.isEmpty() && rightClamped && !rightMinClamped) {
                rightMinHandleRect = new Rect(
                        bounds.right - handleWidth / 2,
                        bounds.centerY() - handleHeight / 2,
                        bounds.right,
                        bounds.centerY() + handleHeight / 2);
            }
        }

        // handle top
        if (!topClamped && !topMinClamped) {
            topHandleRect = new Rect(
                    bounds.centerX() - handleHeight / 2,
                    bounds.top - handleWidth / 2,
                    bounds.centerX() + handleHeight / 2,
                    bounds.top + handleWidth / 2);
        } else {
            // At the maximum height the half lies below the top edge, and at the minimum height it
            // lies above it.
            if (topHandleRect.isEmpty() && topClamped) {
                topBoundHandleRect = new Rect(
                        bounds.centerX() - handleHeight / 2,
                        bounds.top,
                        bounds.centerX() + handleHeight / 2,
                        bounds.top + handleWidth / 2);
            } else if (topHandleRect.isEmpty() && topMinClamped) {
                topMinHandleRect = new Rect(
                        bounds.centerX() - handleHeight / 2,
                        bounds.top - handleWidth / 2,
                        bounds.centerX() + handleHeight / 2,
                        bounds.top);
            }
        }

        // In RTL, OK is the left button and reset the right; otherwise reset is on the left.
        if (rtl) {
            okButtonRect = new Rect(
                    bounds.centerX() - buttonWidth,
                    bounds.centerY() - buttonHeight / 2,
                    bounds.centerX(),
                    bounds.centerY() + buttonHeight / 2);

            resetButtonRect = new Rect(
                    bounds.centerX(),
                    bounds.centerY() - buttonHeight / 2,
                    bounds.centerX() + buttonWidth,
                    bounds.centerY() + buttonHeight / 2);

        } else {
            resetButtonRect = new Rect(
                    bounds.centerX() - buttonWidth,
                    bounds.centerY() - buttonHeight / 2,
                    bounds.centerX(),
                    bounds.centerY() + buttonHeight / 2);

            okButtonRect = new Rect(
                    bounds.centerX(),
                    bounds.centerY() - buttonHeight / 2,
                    bounds.centerX() + buttonWidth,
                    bounds.centerY() + buttonHeight / 2);
        }
    }

    /**
     * screenHeight is the short side in landscape and the long side in portrait. For example, a
     * 2400px long side in portrait gives maxHeight 1440 and minHeight 1032 on a phone or 792 on a
     * tablet. A large screen caps maxHeight at half the side, 1200 here. minWidth is then
     * recomputed from the current width.
     */
    public void refreshSizes() {
        screenHeight = AppConfig.getShortSide(context);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxHeight = (int) (screenHeight * 0.7);
            minHeight = AppConfig.isTablet ? (int) (screenHeight * 0.3) : (int) (screenHeight * 0.4);
        } else {
            screenHeight = AppConfig.getLongSide(context);
            maxHeight = (int) (screenHeight * 0.6);
            minHeight = AppConfig.isTablet ? (int) (screenHeight * 0.33) : (int) (screenHeight * 0.43);
        }
        if (DeviceUtils.isLargeScreen()) {
            maxHeight = (int) (screenHeight * 0.5);
        }

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        minWidth = (int) ((screenWidth) * 0.7);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setRectSize has run.
        if (bounds == null) return;

        // draw mask
        canvas.drawRect(bounds, maskPaint);

        // draw border
        canvas.drawRect(bounds, borderPaint);

        // draw drag handles
        if (resizeLeftIcon != null && leftHandleRect != null && !leftHandleRect.isEmpty()) {
            resizeLeftIcon = DrawableFilters.clearFilter(resizeLeftIcon);
            resizeLeftIcon.setBounds(leftHandleRect);
            resizeLeftIcon.draw(canvas);
        } else if (leftBoundIcon != null && leftMinHandleRect != null && !leftMinHandleRect.isEmpty()) {
            leftBoundIcon = DrawableFilters.clearFilter(leftBoundIcon);
            leftBoundIcon.setBounds(leftMinHandleRect);
            leftBoundIcon.draw(canvas);
        } else if (rightBoundIcon != null && leftBoundHandleRect != null && !leftBoundHandleRect.isEmpty()) {
            rightBoundIcon = DrawableFilters.clearFilter(rightBoundIcon);
            rightBoundIcon.setBounds(leftBoundHandleRect);
            rightBoundIcon.draw(canvas);
        }

        if (resizeLeftIcon != null && rightHandleRect != null && !rightHandleRect.isEmpty()) {
            resizeLeftIcon = DrawableFilters.clearFilter(resizeLeftIcon);
            resizeLeftIcon.setBounds(rightHandleRect);
            resizeLeftIcon.draw(canvas);
        } else if (leftBoundIcon != null && rightMinHandleRect != null && !rightMinHandleRect.isEmpty()) {
            leftBoundIcon = DrawableFilters.clearFilter(leftBoundIcon);
            leftBoundIcon.setBounds(rightMinHandleRect);
            leftBoundIcon.draw(canvas);
        } else if (rightBoundIcon != null && rightBoundHandleRect != null && !rightBoundHandleRect.isEmpty()) {
            rightBoundIcon = DrawableFilters.clearFilter(rightBoundIcon);
            rightBoundIcon.setBounds(rightBoundHandleRect);
            rightBoundIcon.draw(canvas);
        }

        if (resizeTopIcon != null && topHandleRect != null && !topHandleRect.isEmpty()) {
            resizeTopIcon = DrawableFilters.clearFilter(resizeTopIcon);
            resizeTopIcon.setBounds(topHandleRect);
            resizeTopIcon.draw(canvas);
        } else if (topBoundIcon != null && topMinHandleRect != null && !topMinHandleRect.isEmpty()) {
            topBoundIcon = DrawableFilters.clearFilter(topBoundIcon);
            topBoundIcon.setBounds(topMinHandleRect);
            topBoundIcon.draw(canvas);
        } else if (bottomBoundIcon != null && topBoundHandleRect != null && !topBoundHandleRect.isEmpty()) {
            bottomBoundIcon = DrawableFilters.clearFilter(bottomBoundIcon);
            bottomBoundIcon.setBounds(topBoundHandleRect);
            bottomBoundIcon.draw(canvas);
        }

        drawOkButton(canvas);
        drawResetButton(canvas);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();

        // hitOkButton and hitResetButton set okPressed and resetPressed as a side effect. Because
        // of short-circuiting, a hit on OK skips the reset test. A press that starts on a button
        // keeps the old downX and downY.
        if (action == MotionEvent.ACTION_DOWN) {
            okPressed = false;
            resetPressed = false;
            dragEdge = DRAG_EDGE_NONE;
            if (!hitOkButton(x, y) && !hitResetButton(x, y)) {
                downX = x;
                downY = y;
            }
        }

        // 如果已经点到 ok 区域，或点到了 reset 区域，则不处理拖动
        if (!okPressed && !resetPressed) {
            // The threshold is measured from the last applied point, not from the first touch.
            if (action == MotionEvent.ACTION_MOVE) {
                int dx = x - downX;
                int dy = y - downY;
                // 还没有移动超过阈值，不管
                if (Math.abs(dx) < dragThreshold && Math.abs(dy) < dragThreshold) {
                    return super.onTouchEvent(event);
                }
                // 在非拖动区域，不管
                if (!hitHandle(x, y)) {
                    return super.onTouchEvent(event);
                }
                borderPaint.setColor(selectedLineColor);
            }

            // A final UP or CANCEL is also applied with the edge chosen on the last MOVE, so the
            // release point counts.
            if (dragEdge != DRAG_EDGE_NONE
                    && (action == MotionEvent.ACTION_MOVE
                        || action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL)) {

                switch (dragEdge) {
                    // The left edge follows x, held at 0 or more and at a width of at least
                    // minWidth. Example: screen 1080, minWidth 756, right 1080 keeps left within
                    // 0..324. The edge moves only while the frame is no wider than the screen.
                    case DRAG_EDGE_LEFT:
                        if (bounds.width() <= screenWidth) {
                            bounds = new Rect(x, bounds.top, bounds.right, bounds.bottom);
                            if (bounds.left <= 0) {
                                bounds.left = 0;
                                borderPaint.setColor(borderLineColor);
                                leftClamped = true;
                                leftMinClamped = false;
                                if (leftMinHandleRect != null) {
                                    leftMinHandleRect.setEmpty();
                                }
                                if (leftHandleRect != null) {
                                    leftHandleRect.setEmpty();
                                }
                            } else if (bounds.width() < minWidth) {
                                // For example, with the right edge at 1000 and minWidth 756, the
                                // left edge is pushed back to 244.
                                bounds.left = bounds.right - minWidth;
                                borderPaint.setColor(borderLineColor);
                                leftMinClamped = true;
                                leftClamped = false;
                                if (leftBoundHandleRect != null) {
                                    leftBoundHandleRect.setEmpty();
                                }
                                if (leftHandleRect != null) {
                                    leftHandleRect.setEmpty();
                                }
                            } else {
                                if (leftMinHandleRect != null) {
                                    leftMinHandleRect.setEmpty();
                                }
                                if (leftBoundHandleRect != null) {
                                    leftBoundHandleRect.setEmpty();
                                }
                                borderPaint.setColor(selectedLineColor);
                                leftMinClamped = false;
                                leftClamped = false;
                            }

                            // 向左拖动放手时左砸到边界上
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                // With touchSlop 24, for example, a release that leaves left at 15
                                // snaps it to 0.
                                if (bounds.left < touchSlop) {
                                    bounds.left = 0;
                                }
                            }
                        }
                        break;

                    // The right edge mirrors the left: held at screenWidth or less, width at least
                    // minWidth, and a release within touchSlop of screenWidth snaps to it.
                    case DRAG_EDGE_RIGHT:
                        if (bounds.width() <= screenWidth) {
                            bounds = new Rect(bounds.left, bounds.top, x, bounds.bottom);
                            if (bounds.right >= screenWidth) {
                                bounds.right = screenWidth;
                                borderPaint.setColor(borderLineColor);
                                rightClamped = true;
                                rightMinClamped = false;
                                if (rightBoundHandleRect != null) {
                                    rightBoundHandleRect.setEmpty();
                                }
                                if (rightHandleRect != null) {
                                    rightHandleRect.setEmpty();
                                }
                            } else if (bounds.width() < minWidth) {
                                // For example, with the left edge at 100 and minWidth 756, the
                                // right edge is pushed to 856.
                                bounds.right = bounds.left + minWidth;
                                borderPaint.setColor(borderLineColor);
                                rightMinClamped = true;
                                rightClamped = false;
                                if (rightMinHandleRect != null) {
                                    rightMinHandleRect.setEmpty();
                                }
                                if (rightHandleRect != null) {
                                    rightHandleRect.setEmpty();
                                }
                            } else {
                                borderPaint.setColor(selectedLineColor);
                                rightMinClamped = false;
                                rightClamped = false;
                                if (rightBoundHandleRect != null) {
                                    rightBoundHandleRect.setEmpty();
                                }
                                if (rightMinHandleRect != null) {
                                    rightMinHandleRect.setEmpty();
                                }
                            }

                            // 向右拖动放手时右边砸到边界上
                            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                                if (bounds.right > screenWidth - touchSlop) {
                                    bounds.right = screenWidth;
                                }
                            }
                        }
                        break;

                    // The top edge follows y without a width check. The space from the top edge
                    // down to screenHeight is held between minHeight and maxHeight, each plus its
                    // fast-input row.
                    case DRAG_EDGE_TOP:
                        bounds = new Rect(bounds.left, y, bounds.right, bounds.bottom);
                        // The fast-input row is worked out for the frame height at each limit, so
                        // each limit has its own allowance.
                        int topFastInputHeight = computeFastInputHeight(this.maxHeight);
                        int fastInputHeight = computeFastInputHeight(minHeight);
                        // For example, with screenHeight 2400, minHeight 1032 and fast input off,
                        // the top edge cannot go lower than 1368.
                        if ((screenHeight - bounds.top) <= (minHeight + fastInputHeight)) {
                            bounds.top = screenHeight - minHeight - fastInputHeight;
                            borderPaint.setColor(borderLineColor);
                            topMinClamped = true;
                            topClamped = false;
                            if (topBoundHandleRect != null) {
                                topBoundHandleRect.setEmpty();
                            }
                            if (topHandleRect != null) {
                                topHandleRect.setEmpty();
                            }
                        } else if ((screenHeight - bounds.top) >= (this.maxHeight + topFastInputHeight)) {
                            bounds.top = screenHeight - this.maxHeight - topFastInputHeight;
                            borderPaint.setColor(borderLineColor);
                            topClamped = true;
                            topMinClamped = false;
                            if (topMinHandleRect != null) {
                                topMinHandleRect.setEmpty();
                            }
                            if (topHandleRect != null) {
                                topHandleRect.setEmpty();
                            }
                        } else {
                            borderPaint.setColor(selectedLineColor);
                            topClamped = false;
                            topMinClamped = false;
                            if (topBoundHandleRect != null) {
                                topBoundHandleRect.setEmpty();
                            }
                            if (topMinHandleRect != null) {
                                topMinHandleRect.setEmpty();
                            }
                        }
                        break;

                    default:
                        break;
                }
                // The handles are rebuilt from the new frame and clamp flags. The point is then
                // saved, so the next threshold and crossing tests measure from here.
                updateHandleRects();
                downX = x;
                downY = y;
            }
        }

        // 结束触摸处理完后，清除边框强制状态，并更新把手
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release clears every clamp and half handle, so the updateHandleRects call below
            // restores the full handles.
            leftClamped = false;
            leftMinClamped = false;
            rightMinClamped = false;
            rightClamped = false;
            topClamped = false;
            topMinClamped = false;
            leftMinHandleRect.setEmpty();
            leftBoundHandleRect.setEmpty();
            rightMinHandleRect.setEmpty();
            rightBoundHandleRect.setEmpty();
            topMinHandleRect.setEmpty();
            topBoundHandleRect.setEmpty();
            // The release is handled if the frame changed, or if y is at most a quarter of the
            // short side above the top edge. For example, with a 1080px short side and top 900, y
            // must be 630 or more.
            if (!originalBounds.equals(bounds)
                    || (y >= bounds.top - AppConfig.getShortSide(context) / 4)) {
                if (okPressed) {
                    okPressed = false;
                    if (callback != null) {
                        callback.onDismiss();
                    }
                } else if (resetPressed) {
                    resetPressed = false;
                    // Reset reaches the callback only when KeyboardSize reports a stored resize,
                    // which is cleared before onReset runs.
                    if (KeyboardSize.isResized()) {
                        KeyboardSize.resetResizeInfo(context);
                        if (callback != null) {
                            callback.onReset();
                        }
                    }
                } else if (!originalBounds.equals(bounds)) {
                    borderPaint.setColor(lineColor);
                    dragEdge = DRAG_EDGE_NONE;
                    if (callback != null) {
                        // The arguments are the left inset, the right inset from screenWidth, the
                        // keyboard height derived from the frame height, and the frame top.
                        callback.onResized(bounds.left, screenWidth - bounds.right, computeKeyboardHeight(bounds.height()), bounds.top);
                    }
                    originalBounds = new Rect(bounds);
                } else {
                    borderPaint.setColor(lineColor);
                    dragEdge = DRAG_EDGE_NONE;
                }
            }
            updateHandleRects();
        }

        // Redraws after every event and returns true, so the view keeps receiving the whole
        // gesture.
        invalidate();

        return true;
    }

    /**
     * Sets dragEdge as a side effect. Top is tested first, then left, then right, so a point that
     * passes more than one test takes the earlier edge. Each edge matches when the finger sits on
     * the edge or within half a handle width of it, or crosses it between the saved point and this
     * one. An edge already within touchSlop of the screen side also matches any finger position
     * that is that close to the side.
     */
    private boolean hitHandle(int x, int y) {
        int buffer = handleWidth / 2;
        // handle top
        if (x > bounds.left && x < bounds.right) {
            if (y >= bounds.top && (downY - buffer) <= bounds.top) {
                dragEdge = DRAG_EDGE_TOP;
                return true;
            } else if (y <= bounds.top && downY >= bounds.top) {
                dragEdge = DRAG_EDGE_TOP;
                return true;
            }
        }

        if (y > bounds.top && y < bounds.bottom) {
            // handle left
            if (bounds.left <= touchSlop && (downX <= touchSlop || x <= touchSlop)) {
                dragEdge = DRAG_EDGE_LEFT;
                return true;
            } else if (x >= bounds.left && (downX - buffer) <= bounds.left) {
                dragEdge = DRAG_EDGE_LEFT;
                return true;
            } else if (x <= bounds.left && downX >= bounds.left) {
                dragEdge = DRAG_EDGE_LEFT;
                return true;
            }
            // handle right
            else if (bounds.right > screenWidth - touchSlop && (downX > screenWidth - touchSlop || x > screenWidth - touchSlop)) {
                dragEdge = DRAG_EDGE_RIGHT;
                return true;
            } else if (x >= bounds.right && downX <= bounds.right) {
                dragEdge = DRAG_EDGE_RIGHT;
                return true;
            } else if (x <= bounds.right && (downX + buffer) >= bounds.right) {
                dragEdge = DRAG_EDGE_RIGHT;
                return true;
            }
        }


        dragEdge = DRAG_EDGE_NONE;
        return false;
    }

    /**
     * The inequalities are strict, so a touch on the border pixels of the rect misses.
     */
    private boolean hitOkButton(int x, int y) {
        if (x > okButtonRect.left
                && x < okButtonRect.right
                && y > okButtonRect.top
                && y < okButtonRect.bottom) {
            okPressed = true;
            return true;
        }
        okPressed = false;
        return false;
    }

    private boolean hitResetButton(int x, int y) {
        if (x > resetButtonRect.left
                && x < resetButtonRect.right
                && y > resetButtonRect.top
                && y < resetButtonRect.bottom) {
            resetPressed = true;
            return true;
        }
        resetPressed = false;
        return false;
    }

    /**
     * The drawable and text colour follow okPressed, so the pressed look lasts from ACTION_DOWN
     * until the next ACTION_DOWN clears it.
     */
    private void drawOkButton(Canvas canvas) {
        Drawable icon;
        if (!okPressed) {
            icon = context.getResources().getDrawable(R.drawable.keyboard_resize_ok_normal);
            textPaint.setColor(DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_button_normal_color)));
        } else {
            icon = context.getResources().getDrawable(R.drawable.keyboard_resize_ok_pressed);
            textPaint.setColor(DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_button_pressed_color)));
        }

        if (null == okButtonRect) {
            updateHandleRects();
        }

        icon.setBounds(okButtonRect);
        DrawableFilters.clearFilter(icon).draw(canvas);

        String text = context.getResources().getString(R.string.text_keyboard_resize_ok_button);
        // The baseline sits half a line height above the button bottom; for example, bottom 1200
        // with a 59px line height gives 1171.
        float baseline = okButtonRect.bottom - (fontMetrics.bottom - fontMetrics.top) / 2;

        canvas.drawText(
                text,
                okButtonRect.width() / 2 + okButtonRect.left,
                baseline,
                textPaint);
    }

    private void drawResetButton(Canvas canvas) {
        Drawable icon;
        if (!resetPressed) {
            icon = context.getResources().getDrawable(R.drawable.keyboard_resize_restore_normal);
            textPaint.setColor(DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_button_normal_color)));
        } else {
            icon = context.getResources().getDrawable(R.drawable.keyboard_resize_restore_pressed);
            textPaint.setColor(DrawableFilters.identity(context.getResources().getColor(R.color.keyboard_resize_button_pressed_color)));
        }

        if (null == resetButtonRect) {
            updateHandleRects();
        }

        icon.setBounds(resetButtonRect);
        DrawableFilters.clearFilter(icon).draw(canvas);

        String text = context.getResources().getString(R.string.text_keyboard_resize_reset_button);
        // Both button rects share top and bottom, so okButtonRect gives the same baseline as
        // resetButtonRect here.
        float baseline = okButtonRect.bottom - (fontMetrics.bottom - fontMetrics.top) / 2;

        canvas.drawText(
                text,
                resetButtonRect.width() / 2 + resetButtonRect.left,
                baseline,
                textPaint);
    }

    /**
     * Tries sizes from 2 upward in steps of 1 and returns the first whose line height, bottom
     * minus top, reaches the given height.
     */
    private int computeTextSize(int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        int fontSize = 1;
        do {
            fontSize++;
            paint.setTextSize(fontSize);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            if ((fm.bottom - fm.top) >= height) {
                break;
            }
        } while (true);
        return fontSize;
    }

    /**
     * One pixel is taken off the frame height, and the rest is divided by 1 + leftWeight/4, plus
     * rightWeight/4 when fast input is on in portrait. For example, a 1201px frame gives 1000
     * without fast input and 857 with it.
     */
    private int computeKeyboardHeight(int height) {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isShowFastInput = KeyboardProperties.ShowFastinput.getValue() && !isLandscape;
        int usableHeight = height - 1;
        int heightWithFastInput = (int) (usableHeight /
                (leftWeight / 4 + rightWeight / 4 + 1));
        int heightWithoutFastInput = (int) (usableHeight /
                (leftWeight / 4 + 1));
        return (isShowFastInput) ? heightWithFastInput : heightWithoutFastInput;
    }

    /**
     * Returns 0 when fast input is off. This checks the setting alone, while computeKeyboardHeight
     * also drops the row in landscape.
     */
    private int computeFastInputHeight(int frameHeight) {
        boolean isShowFastInput = KeyboardProperties.ShowFastinput.getValue();
        int keyboardHeight = computeKeyboardHeight(frameHeight);
        // The row height comes from the keyboard height derived for this frame height.
        int fastInputHeight = DisplayUtils.getFastInputHeight(keyboardHeight);
        return isShowFastInput ? fastInputHeight : 0;
    }
}
