package com.valmenex.terminal.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Converts between cell positions (column, row) and pixels.
 */
public final class CoordinateMapper {

    private CoordinateMapper() {
    }

    public static int columnToX(int column, int colWidth) {
        return column * colWidth;
    }

    public static int toPixelX(int column, int colWidth) {
        return columnToX(column, colWidth);
    }

    /**
     * Top of a row whose cells are height plus spacing tall.
     */
    public static int rowToY(int row, float height, float spacing) {
        // Rounded after multiplying, so fractional heights do not add up: row 3 at 16.5 plus 1 is
        // 52.5, giving 53.
        return Math.round(row * (height + spacing));
    }

    public static int toPixelY(int row, float charHeight, float offset) {
        // offset is added before rounding.
        return Math.round(row * charHeight + offset);
    }

    /**
     * The column under x, kept within 0..columns (columns being the edge after the last cell).
     */
    public static int xToColumn(int x, int columns, int colWidth) {
        // A zero colWidth gives column 0 instead of dividing by zero. With colWidth 10 and 80
        // columns, x 95 gives 9 and x 900 gives 80.
        return clamp(colWidth == 0 ? 0 : x / colWidth, columns);
    }

    public static int yToRow(int y, int rows, int rowHeight) {
        return clamp(rowHeight == 0 ? 0 : y / rowHeight, rows);
    }

    /**
     * Moves x to the left edge of its cell, inside the view and the grid.
     */
    public static int snapX(int x, int viewWidth, int columns, int colWidth) {
        // With 80 columns of 10 px in an 805 px view, x 803 is cut to 800 and snaps to 800, the
        // grid's right edge.
        int limit = Math.min(viewWidth, columns * colWidth);
        return columnToX(xToColumn(Math.min(x, limit), columns, colWidth), colWidth);
    }

    public static int snapY(int y, int viewHeight, int rows, int rowHeight, int lineSpacing) {
        // Rows are spaced by row height plus line spacing: rowHeight 16, spacing 2 and y 40 give
        // row 2 at 36.
        int height = rowHeight + lineSpacing;
        int limit = Math.min(viewHeight, rows * height);
        return rowToY(yToRow(Math.min(y, limit), rows, height), height, 0);
    }

    public static Rect getScreenRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The part of the window not covered by system bars or the keyboard; null outside an
     * activity.
     */
    public static Rect getVisibleRect(Context context) {
        // Unwraps wrapper contexts until an Activity. A null base context ends the loop, and the
        // method returns null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    private static int clamp(int value, int max) {
        return value < 0 ? 0 : Math.min(value, max);
    }
}
