/*
 * Builds a cubic Hermite curve segment between two points of a stroke and samples points along it.
 * setPoints supplies the coordinate arrays and the valid index range. computeTangents then sets a
 * segment's end points and their tangents from the neighbouring points, and interpolate evaluates
 * the curve at a ratio into pointX and pointY.
 */
package com.melvalia.inputmethod.keyboard.internal;

public final class StrokeBezier {
    public int startX, startY;//起点坐标X、Y
    public int endX, endY;//结束坐标X、Y
    public float startTangentX, startTangentY;//起点切线X、Y
    public float endTangentX, endTangentY;//终点切线X、Y
    public float pointX, pointY;//插值点坐标X、Y

    //坐标数组、索引界限
    private int[] xs, ys;//坐标数组X、Y
    /**
     * Lowest index a preceding neighbour may have; index0 counts only when it is at least this.
     */
    private int prevLimit;//前一点索引下限
    /**
     * Exclusive upper bound: index3 counts only when it is below this.
     */
    private int nextLimit;//后一点索引上限

    public void setPoints(int[] xCoords, int[] yCoords, int prevLimit, int nextLimit) {
        xs = xCoords;//坐标数组X
        ys = yCoords;//坐标数组Y
        this.prevLimit = prevLimit;//前一点索引下限
        this.nextLimit = nextLimit;//后一点索引上限
    }

    /**
     * 计算起点、终点的坐标及切线
     *
     * @param index0 前一点索引
     * @param index1 起点索引
     * @param index2 终点索引
     * @param index3 后一点索引
     */
    public void computeTangents(int index0, int index1, int index2, int index3) {
        startX = xs[index1];//起点X
        startY = ys[index1];//起点Y
        endX = xs[index2];//终点X
        endY = ys[index2];//终点Y

        final int diffX = endX - startX;//X轴差值
        final int diffY = endY - startY;//Y轴差值
        // With a previous point, the start tangent is half the vector from that point to the end
        // point, a central difference.
        if (index0 >= prevLimit) {
            startTangentX = (endX - xs[index0]) / 2.0f;//起点切线X
            startTangentY = (endY - ys[index0]) / 2.0f;//起点切线Y
        } else if (index3 < nextLimit) {
            final float dx1 = (xs[index3] - startX) / 2.0f;
            final float dy1 = (ys[index3] - startY) / 2.0f;
            final float v1 = diffX * dy1 - diffY * dx1;
            final float v2 = dx1 * diffX + dy1 * diffY;
            final float k = 0.5f / (diffX * diffX + diffY * diffY);
            startTangentX = k * (v2 * diffX + v1 * diffY);//起点切线X
            startTangentY = k * (v2 * diffY - v1 * diffX);//起点切线Y
        } else {
            // With no neighbours, the tangent is the chord itself.
            startTangentX = diffX;//起点切线X
            startTangentY = diffY;//起点切线Y
        }
        // The end tangent follows the same rules in reverse order: the next point first, then the
        // mirrored tangent from the previous point, then the chord.
        if (index3 < nextLimit) {
            endTangentX = (xs[index3] - startX) / 2.0f;//终点切线X
            endTangentY = (ys[index3] - startY) / 2.0f;//终点切线Y
        } else if (index0 >= prevLimit) {
            final float dx0 = (endX - xs[index0]) / 2.0f;
            final float dy0 = (endY - ys[index0]) / 2.0f;
            final float v0 = diffX * dy0 - diffY * dx0;
            final float v2 = dx0 * diffX + dy0 * diffY;
            final float k = 0.5f / (diffX * diffX + diffY * diffY);
            endTangentX = k * (v2 * diffX + v0 * diffY);//终点切线X
            endTangentY = k * (v2 * diffY - v0 * diffX);//终点切线Y
        } else {
            endTangentX = diffX;//终点切线X
            endTangentY = diffY;//终点切线Y
        }
    }

    /**
     * 按比例计算曲线上的插值点
     *
     * @param ratio 插值比例
     */
    public void interpolate(final float ratio) {
        // These are the Hermite basis factors (1+2t)(1-t)², t(1-t)², (3-2t)t² and -(1-t)t². Ratio
        // 0 gives the start point and ratio 1 the end point. Ratio 0.5 gives the midpoint plus one
        // eighth of the start tangent minus the end tangent.
        final float p0_ratio = 1.0f - ratio;
        final float ratio2x = 2.0f * ratio;
        final float h1 = 1.0f + ratio2x;
        final float h2 = 3.0f - ratio2x;
        final float p0_ratio2 = p0_ratio * p0_ratio;
        final float ratio2 = ratio * ratio;

        pointX = (startX * h1 + startTangentX * ratio) * p0_ratio2
                + (endX * h2 - endTangentX * p0_ratio) * ratio2;
        pointY = (h1 * startY + ratio * startTangentY) * p0_ratio2
                + (h2 * endY - p0_ratio * endTangentY) * ratio2;
    }
}
