/*
 * Holds the selection's pixel-space state: the start and end corners, the paste cursor, and the
 * two handle positions converted to text columns and rows through CoordinateMapper. The converting
 * setters read the row height, column width and offsets, so those must be set before the handle
 * setters run. The right and bottom limits are only stored here, for the renderer and touch
 * handler to read.
 */
package com.valmenex.terminal.selection;

import android.graphics.Point;

import com.valmenex.terminal.util.CoordinateMapper;

public class SelectionGeometry {
    /**
     * start and end are pixel positions of the first and last selected rows; the getters hand out
     * these same Point objects, so a caller that changes one changes the selection.
     */
    private Point start = new Point(0, 0);
    private Point end = new Point(40, 0);
    private Point cursor = new Point(0, 0);
    /**
     * Handle points hold a column in x and a text row in y, not pixels.
     */
    private Point startHandle = new Point();
    private Point endHandle = new Point();
    private int colWidth;
    private int rowHeight;
    private int rightLimit;
    private int bottomLimit;
    private int topOffset;
    private int leftOffset;

    public Point getStart() {
        return start;
    }
    public void setStartY(int y) {
        start.y = y;
    }
    public void setStart(int x, int y) {
        start.x = x;
        start.y = y;
    }
    public void setStartHandle(int x, int y, int cursorY) {
        // cursorY is in terms of actual rows of text
        int row = CoordinateMapper.yToRow(y, topOffset, rowHeight);
        int col = CoordinateMapper.xToColumn(x, leftOffset, colWidth);
        startHandle.x = col;
        // The stored row is the screen row plus cursorY: a touch converting to screen row 2 with
        // cursorY 3 stores row 5.
        startHandle.y = row + cursorY;
    }

    public Point getEnd() {
        return end;
    }
    public void setEndY(int y) {
        end.y = y;
    }
    public void setEnd(int x, int y) {
        end.x = x;
        end.y = y;
    }
    public void setEndHandle(int x, int y, int cursorY) {
        // cursorY is in terms of actual rows of text
        endHandle.x = x;
        endHandle.y = y;

        // The column and row computed here replace the raw x and y written just above.
        int row = CoordinateMapper.yToRow(y, topOffset, rowHeight);
        int col = CoordinateMapper.xToColumn(x, leftOffset, colWidth);

        endHandle.x = col;
        endHandle.y = row + cursorY;
    }

    public Point getCursor() {
        return cursor;
    }
    public void setCursor(int x, int y) {
        cursor.x = x;
        cursor.y = y;
    }

    public Point getStartHandle() {
        return startHandle;
    }

    public Point getEndHandle() {
        return endHandle;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int height) {
        this.rowHeight = height;
    }

    public int getColWidth() {
        return this.colWidth;
    }

    public void setColWidth(int width) {
        this.colWidth = width;
    }

    /**
     * Both offsets feed the pixel-to-cell conversions in the two handle setters.
     */
    public void setOffsets(int top, int left) {
        topOffset = top;
        leftOffset = left;
    }

    public int getRightLimit() {
        return rightLimit;
    }

    public void setRightLimit(int right) {
        rightLimit = right;
    }

    public void setBottomLimit(int bottom) {
        bottomLimit = bottom;
    }

    public int getBottomLimit() {
        return bottomLimit;
    }
}
