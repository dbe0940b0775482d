/*
 * Screen access for completion: cell rows, width, height and cursor.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;

public interface TextGrid {
    long[][] getCells();
    int getWidth();
    int getHeight();
    Point getCursor();
}
