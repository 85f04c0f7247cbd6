package com.melvalia.inputmethod.keyboard3d;

import android.graphics.Rect;

public class ViewMetrics {
    protected final Rect bounds = new Rect();
    protected final Rect visibleBounds = new Rect();
    private int state = 0;
    protected int width = 0;
    protected int height = 0;
    /**
     * Start at -1 so an unset position differs from coordinate 0.
     */
    private int lastX = -1;
    private int lastY = -1;
    protected int offsetLeft = 0;
    protected int offsetTop = 0;
    protected int offsetRight = 0;
    protected int offsetBottom = 0;
}
