package com.lorvonor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用来描述绘制 overlay 高亮区域
 * 两个步骤：
 * <p/>1.是计算其边界
 * <ul>
 * <li>{@link #getLeft()}: left of the target bounds
 * <li>{@link #getRight()}: right of the target bounds
 * <li>{@link #getTop()}: top of the target bounds
 * <li>{@link #getBottom()}: bottom of the target bounds
 * <li>{@link #getCenterX()}: center x of the target bounds
 * <li>{@link #getCenterY()}: center y of the target bounds
 * </ul>
 * 2.在 {@link #draw(Canvas)} 实现图形绘制
 * <p/>e.g: {@link RoundRectShape}
 */
public abstract class HighlightShape {
    /**
     * Bounds in window coordinates, filled by computeBounds before the layout positions its
     * overlays.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;

    private float width;
    private float height;

    private float centerY;
    private float centerX;

    private Paint paint;

    public HighlightShape() {
        // Each shape owns one paint, which it uses to cut the hole into the overlay bitmap.
        paint = createPaint();
    }

    /**
     * restore the shape to its computed size; called on show when there is no enter animation
     */
    public abstract void reset();

    /**
     * execute draw for highlight shape
     *
     * @param canvas the canvas to draw
     */
    public abstract void draw(Canvas canvas);

    /**
     * create paint instance for the highlight shape, clearing the pixels it draws on
     *
     * @return
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Color and alpha do not matter; CLEAR sets the covered pixels to transparent, which
        // punches the highlight through the overlay color.
        paint.setColor(0x00FFFFFF);
        paint.setAlpha(0);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    /**
     * Must set left, top, right, bottom and the center; the layout reads them to pick the overlay
     * side.
     */
    public abstract void computeBounds(View target, ViewGroup parent, int padding, Context context);

    /**
     * The event passed in is the raw MotionEvent, so implementations should use raw coordinates.
     */
    public abstract boolean contains(MotionEvent event);

    /**
     * the left of the bounds
     *
     * @return the left of the bounds
     */
    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    /**
     * the top of the bounds
     *
     * @return the top of the bounds
     */
    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * the right of the bounds
     *
     * @return tha right of the bounds
     */
    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    /**
     * the bottom of the bounds
     *
     * @return the bottom of the bounds
     */
    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * get the center x value
     *
     * @return the center of the bounds
     */
    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    /**
     * get the center y value
     *
     * @return
     */
    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * get paint instance
     *
     * @return the instance of paint
     */
    public Paint getPaint() {
        return paint;
    }

}
