/*
 * Draws a rounded rectangle with 10-pixel corners, centered on the target and cleared out of the
 * overlay with the base class's paint. computeBounds records the padded target size and the bounds
 * that GuideLayout and contains read, and sets the drawn size to a larger start size; reset snaps
 * the drawn size to the padded target size.
 */
package com.lorvonor;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.guide.view.util.RoundRectPath;

public class RoundRectShape extends HighlightShape {

    /**
     * height and width hold the padded target size, height1 and width1 the start size, and height2
     * and width2 the size that draw uses.
     */
    private float height = 50;
    private float height1 = 10000;
    private float height2 = 10000;
    private float width = 50;
    private float width1 = 10000;
    private float width2 = 10000;

    @TargetApi(21)
    private void drawRoundRect(Canvas canvas) {
        float left = getCenterX() - width2 / 2;
        float top = getCenterY() - height2 / 2;
        float right = getCenterX() + width2 / 2;
        float bottom = getCenterY() + height2 / 2;

        canvas.drawRoundRect(left, top, right, bottom,10,10, getPaint());
    }

    private void drawPath(Canvas canvas) {
        float left = getCenterX() - width2 / 2;
        float top = getCenterY() - height2 / 2;
        float right = getCenterX() + width2 / 2;
        float bottom = getCenterY() + height2 / 2;
        RoundRectPath pathBuilder = new RoundRectPath(left, top, right, bottom, 10f, 10f);
        Path path = pathBuilder.toPath();
        canvas.drawPath(path, getPaint());
    }

    @Override
    public void reset() {
        width2 = width;
        height2 = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // The float-coordinate drawRoundRect needs API 21, so older devices build the same shape
        // as a Path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            drawRoundRect(canvas);
        }else{
            drawPath(canvas);
        }

    }

    @Override
    public void computeBounds(View target, ViewGroup parent, int padding, Context context) {
        if(target != null) {
            // Example: a 200×100 target at window (100, 300) with padding 30 in a 1080×1920 parent
            // gives width 260, height 160, start size 2160×3840, center (200, 350) and bounds left
            // 70, top 270, right 330, bottom 430.
            height = target.getMeasuredHeight() + padding * 2;
            width = target.getMeasuredWidth() + padding * 2;
            // The start size is twice the parent, so a hole centered anywhere in the parent covers
            // all of it until reset.
            height1 = parent.getHeight() * 2;
            width1 = parent.getWidth() * 2;
            int l[] = new int[2];
            target.getLocationInWindow(l);
            setCenterX(l[0] + target.getWidth() / 2);
            setCenterY(l[1] + target.getHeight() / 2);
            setLeft(l[0] - padding);
            setRight((int) (l[0] + width - padding));
            setTop(l[1] - padding);
            setBottom((int) (l[1] + height - padding));
            setWidth(width);
            setHeight(height);
        }else if (parent != null){
            //没有目标，填充父窗口
            height = 0;
            width = 0;

            height1 = parent.getHeight();
            width1 = parent.getWidth();

            setCenterX(parent.getMeasuredWidth() /2);
            setCenterY(parent.getMeasuredHeight() / 2);

            setLeft(0);
            setTop(0);
            setRight(0);
            setBottom(0);
        }

        height2 = height1;
        width2 = width1;
    }

    @Override
    public boolean contains(MotionEvent event) {
        // Compares raw screen coordinates with bounds taken from the window location; points on
        // the edges count as inside.
        return event.getRawX() <= getRight() && event.getRawX() >= getLeft() && event.getRawY() <= getBottom() && event.getRawY() >= getTop();
    }
}
