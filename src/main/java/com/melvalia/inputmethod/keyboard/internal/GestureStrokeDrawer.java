/*
 * Draws each pointer's gesture trail into an offscreen ARGB bitmap and copies only the changed
 * region onto the view canvas. updateStroke finds or creates the PointerStroke for the tracker's
 * pointer id, appends its latest points and requests a redraw. onDraw then sizes the bitmap from
 * the values setStrokeSize stored, erases the area painted in the last frame, redraws every stroke
 * and copies the union of their bounds to the view. When a stroke reports a trace that is still
 * fading, the drawer reposts itself on the Handler after style.invalidateDelay, so the fade keeps
 * advancing without new input. Both the update path and the draw path synchronize on the stroke
 * map itself.
 */
package com.melvalia.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;

import com.melvalia.inputmethod.keyboard.PointerTracker;

/**
 * This class draws strokes of gesture operation by drawing finger traces and hiding old traces.
 */
public class GestureStrokeDrawer extends BaseStrokeDrawer implements Runnable {
    private static final String TAG = "p";

    /**
     * Union of the bounds painted in the last frame, in view coordinates. It is erased at the
     * start of the next frame and then rebuilt from the strokes just drawn.
     */
    private final Rect dirtyRect;//无效矩形
    private final Handler handler;//处理器
    private final SparseArray<PointerStroke> strokes;

    protected final StrokeStyle style;//线条样式

    /**
     * 位图画布
     */
    private final Canvas canvas;

    /**
     * 位图中的源区域
     */
    private final Rect destRect;

    /**
     * 手指轨迹画笔
     */
    private final Paint paint;

    /**
     * 位图对象
     */
    private Bitmap bitmap;

    protected int width, height;//位图宽、高
    protected int offsetY;//位图纵向偏移

    private final Rect tempRect;//单个线条的绘制区域

    public GestureStrokeDrawer(TypedArray keyShapes) {
        strokes = new SparseArray<>();//创建一个稀疏数组
        canvas = new Canvas();//创建一个画布
        destRect = new Rect();//创建一个矩形
        dirtyRect = new Rect();//创建一个无效矩形
        tempRect = new Rect();//创建区域
        handler = new Handler();//处理器

        style = new StrokeStyle(keyShapes);
        final Paint paint = new Paint();//创建画笔
        paint.setAntiAlias(true);//抗锯齿
        // SRC mode makes each draw replace bitmap pixels instead of blending with them, which is
        // what lets the transparent fill in drawAllStrokes erase old traces.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));//设置混合模式
        this.paint = paint;//创建画笔
    }

    @Override
    public void setStrokeSize(int[] rect, int maxNearbyKeys, int threshold) {
        super.setStrokeSize(rect, maxNearbyKeys, threshold);//运行父类设置
        // The bitmap spans from offsetY above the keyboard top down to threshold. For example,
        // threshold 100 gives offsetY 200 and height 300, so traces at view y from -200 to 99 fit.
        offsetY = (int) (2.0f * threshold);//设置偏移Y
        width = maxNearbyKeys;//设置宽度
        height = threshold + offsetY;//设置高度
    }

    @Override
    public void clear() {
        releaseBitmap();//释放相关资源,图片对象
    }

    /**
     * 释放相关资源,图片对象
     */
    private void releaseBitmap() {
        // Detaching the bitmap before recycling keeps the canvas from drawing into a recycled
        // bitmap. Resetting the matrix clears the earlier translate, so the next one in
        // ensureBitmap is not added on top.
        canvas.setBitmap(null);//画布设置空图片
        canvas.setMatrix(null);//画布设置空矩阵
        if (bitmap != null) {//图片不为空
            bitmap.recycle();//重置图片
            bitmap = null;//释放图片
        }
    }

    /**
     * 确保位图不为空,且尺寸正确
     */
    private void ensureBitmap() {
        if (bitmap != null) {
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                return;
            }
        }
        releaseBitmap();//释放相关资源
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);//画布设置为该尺寸图片
        // Shifting the origin down by offsetY lets strokes that rise above the keyboard, at
        // negative view y, still land inside the bitmap.
        canvas.translate(0, offsetY);//平移画布坐标原点
    }

    /**
     * 绘制所有线条
     *
     * @param canvas    画布容器
     * @param paint     画笔
     * @param dirtyRect 无效区域
     * @return 是否存在需要继续重绘的痕迹
     */
    private boolean drawAllStrokes(Canvas canvas, Paint paint, Rect dirtyRect) {
        // Clears what the previous frame drew. With the SRC paint, a transparent fill writes zero
        // alpha rather than leaving the pixels unchanged.
        final boolean noTrace = dirtyRect.isEmpty();//标记没有痕迹
        if (!noTrace) {//有痕迹
            paint.setColor(Color.TRANSPARENT);//设置透明色
            paint.setStyle(Paint.Style.FILL);//设置模式为填充
            canvas.drawRect(dirtyRect, paint);//绘制无效区域
        }
        dirtyRect.setEmpty();//清空无效区域
        boolean dyingTraceFound = false;//死亡痕迹
        synchronized (strokes) {
            final int numStrokes = strokes.size();//获取手指的数量
            for (int index = 0; index < numStrokes; index++) {
                final PointerStroke stroke = strokes.valueAt(index);
                dyingTraceFound |= stroke.drawStroke(canvas, paint, tempRect, style);
                // Each drawStroke call leaves its painted bounds in tempRect, so after the loop
                // dirtyRect covers every stroke drawn this frame.
                dirtyRect.union(tempRect);
            }
        }
        return dyingTraceFound;
    }

    @Override
    public void run() {
        redraw();//重绘
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isEnabled()) {
            return;
        }
        drawOverlay(canvas, paint);//绘制覆盖层

        ensureBitmap();//确保位图不为空

        final Paint paint = this.paint;//获取画笔
        final Rect dirtyRect = this.dirtyRect;//获取选中区域
        final Rect destRect = this.destRect;

        if (drawAllStrokes(this.canvas, paint, dirtyRect)) {
            // Removing the callback first keeps at most one redraw queued, however often onDraw
            // finds a fading trace.
            handler.removeCallbacks(this);//移除绘制回调
            handler.postDelayed(this, style.invalidateDelay);//重新开始绘制
        }
        if (!dirtyRect.isEmpty()) {
            onInvalidate(dirtyRect);
            destRect.set(dirtyRect);//设置选中区域
            // dirtyRect is in view coordinates while the bitmap was translated, so the source
            // rectangle shifts down by offsetY. For example, a dirty top of -50 with offsetY 200
            // reads from bitmap row 150.
            destRect.offset(0, offsetY);
            canvas.drawBitmap(bitmap, destRect, dirtyRect, null);//图片绘制
        }
    }

    /**
     * Hook for subclasses, called before the bitmap is drawn; it is empty here.
     */
    protected void drawOverlay(Canvas canvas, Paint paint) {

    }

    protected void onInvalidate(Rect rect) {

    }

    /**
     * 更新指定手指的手势轨迹
     *
     * @param pointerTracker 手指追踪器
     */
    public void updateStroke(PointerTracker pointerTracker) {
        if (!isEnabled()) {
            return;
        }
        PointerStroke stroke;
        //获取对应手指的轨迹
        synchronized (strokes) {
            // One PointerStroke per pointer id, created on the first update and kept in the map
            // afterwards.
            stroke = strokes.get(pointerTracker.mPointerId);
            if (stroke == null) {
                stroke = new PointerStroke();
                strokes.put(pointerTracker.mPointerId, stroke);
            }
        }
        //添加点击坐标及按下时间
        stroke.appendPoints(pointerTracker.getGestureStrokeDrawingPoints(),
                pointerTracker.getDownTime());
        //重绘
        redraw();
    }
}
