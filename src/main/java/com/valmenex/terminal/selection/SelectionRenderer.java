/*
 * Draws the copy-mode selection as one filled outline over the rows between the start and end
 * points, plus a bitmap handle at each end, or, in paste mode, a single cursor bitmap. The fill
 * colour is derived once, in the constructor, from the colour scheme. On each draw it reports
 * through the visibility listener whether either handle was swapped to its mirrored bitmap, and
 * the touch handler uses that to place its handle hit areas.
 */
package com.valmenex.terminal.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.valmenex.terminal.style.ColorScheme;

public class SelectionRenderer {
    private Paint bitmapPaint;
    private Paint fillPaint;
    private Bitmap leftHandle;
    private Bitmap rightHandle;
    private Bitmap cursorHandle;
    /**
     * Called on every handle draw, so it must be set before draw first runs; setVisibilityListener
     * ignores null.
     */
    private HandleVisibilityListener visibilityListener;

    public SelectionRenderer(Bitmap leftHandle, Bitmap rightHandle,
                             Bitmap cursorHandle, ColorScheme colorScheme) {
        this.leftHandle = leftHandle;
        this.rightHandle = rightHandle;
        this.cursorHandle = cursorHandle;

        fillPaint = new Paint();
        bitmapPaint = new Paint();

        updatePaint(colorScheme);
    }

    /**
     * Keeps a channel in 0..255, since the inverse blend in updatePaint can overshoot either end.
     */
    private int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }

    /**
     * start.y is taken as the top of the first row and end.y as the bottom of the last. With
     * rowHeight 20 and right limit 400, start (30, 0) and end (50, 60) fill x 30..400 on y 0..20,
     * the full width on 20..40, and x 0..50 on 40..60.
     */
    private Path selectionPath(SelectionGeometry selection) {
        int startX = selection.getStart().x;
        int startY = selection.getStart().y;
        int endX = selection.getEnd().x;
        int endY = selection.getEnd().y;

        int rowHeight = selection.getRowHeight();
        int rightLimit = selection.getRightLimit();

        // A start above the view, or an end below it, is pushed one row past that edge, so the
        // partial first or last row lies wholly outside the view.
        if (startY < 0) {
            startY = -selection.getRowHeight();
        }

        if (endY > selection.getBottomLimit()) {
            endY = selection.getBottomLimit() + selection.getRowHeight();
        }

        Path path = new Path();

        path.moveTo(startX, startY);
        path.lineTo(rightLimit, startY);
        path.lineTo(rightLimit, endY - rowHeight);
        path.lineTo(endX, endY - rowHeight);
        path.lineTo(endX, endY);
        path.lineTo(0, endY);
        path.lineTo(0, startY + rowHeight);
        path.lineTo(startX, startY + rowHeight);
        path.lineTo(startX, startY);
        path.close();

        return path;
    }

    private void drawHandles(Canvas canvas,
                             int startX, int startY, int endX, int endY, SelectionGeometry selection) {
        // The start handle normally hangs left of startX below the first row; when it would cross
        // x 0, the right-pointing bitmap is drawn at startX instead and the flip is reported.
        if (startX - leftHandle.getWidth() < 0) {
            canvas.drawBitmap(rightHandle, startX, startY + selection.getRowHeight(), bitmapPaint);
            visibilityListener.onStartHandleFlipped(true);
        } else {
            canvas.drawBitmap(leftHandle, startX - leftHandle.getWidth(), startY + selection.getRowHeight(), bitmapPaint);
            visibilityListener.onStartHandleFlipped(false);
        }

        // The end handle likewise switches to the left-pointing bitmap, ending at endX, when the
        // right-pointing one would reach the right limit.
        if (endX + rightHandle.getWidth() >= selection.getRightLimit()) {
            canvas.drawBitmap(leftHandle, endX - leftHandle.getWidth(), endY, bitmapPaint);
            visibilityListener.onEndHandleFlipped(true);
        } else {
            canvas.drawBitmap(rightHandle, endX, endY, bitmapPaint);
            visibilityListener.onEndHandleFlipped(false);
        }
    }

    private void updatePaint(ColorScheme colorScheme) {
        fillPaint.setStyle(Paint.Style.FILL);

        // alpha equals 150/255, the alpha given to argb below, and each channel c is solved from
        // alpha*c + beta*background = selection; for selection 120 over background 30, c = (120 -
        // 0.4118*30) / 0.5882, which is about 183.
        float alpha = 0.5882353f;
        float beta = 1.0f - alpha;

        int fR = Color.red(colorScheme.getSelectionColor());
        int fG = Color.green(colorScheme.getSelectionColor());
        int fB = Color.blue(colorScheme.getSelectionColor());

        int bR = Color.red(colorScheme.getBackgroundColor());
        int bG = Color.green(colorScheme.getBackgroundColor());
        int bB = Color.blue(colorScheme.getBackgroundColor());

        fillPaint.setColor(Color.argb(150,
                clamp((int) ((fR - beta * bR) / alpha)),
                clamp((int) ((fG - beta * bG) / alpha)),
                clamp((int) ((fB - beta * bB) / alpha))));
    }

    private void drawSelectionPath(Canvas canvas, SelectionGeometry selection) {
        Path path = selectionPath(selection);
        canvas.drawPath(path, fillPaint);
    }

    public void draw(Canvas canvas, SelectionGeometry selection) {
        drawSelectionPath(canvas, selection);
        drawHandles(canvas, selection.getStart().x, selection.getStart().y,
                selection.getEnd().x, selection.getEnd().y, selection);
    }

    public void setVisibilityListener(HandleVisibilityListener listener) {
        if (listener != null) {
            visibilityListener = listener;
        }
    }

    /**
     * The bitmap sits one column width left of the cursor x, with its top at the cursor y.
     */
    public void drawCursor(Canvas canvas, SelectionGeometry selection) {
        canvas.drawBitmap(cursorHandle,
                selection.getCursor().x - selection.getColWidth(),
                selection.getCursor().y,
                bitmapPaint);
    }
}

// Storing half the bitmap outside of the screen wastes space.
// Instead, flip the handle so that the tip of the handle is at the start or end of the column.
