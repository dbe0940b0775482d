package com.valmenex.terminal.touch;

import android.view.MotionEvent;

/**
 * Taps on the terminal: a single tap, a long press and a double tap (Tab).
 */
public interface TouchListener {
    /**
     * TouchGestureListener calls this only after ruling out a double tap.
     */
    void onSingleTap(MotionEvent e);

    void onLongPress(MotionEvent e);

    void onTab();
}
