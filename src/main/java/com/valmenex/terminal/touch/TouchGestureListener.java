/*
 * Adapts a GestureDetector's tap callbacks to a TouchListener, which may be set later or left
 * null. With no listener, taps are still consumed but do nothing.
 */
package com.valmenex.terminal.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Passes the taps that a GestureDetector recognises on to a TouchListener.
 */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
    private TouchListener touchListener;

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * GestureDetector calls this only once it is sure no second tap follows, so a double tap never
     * also counts as a single tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (touchListener != null) touchListener.onSingleTap(e);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (touchListener != null) touchListener.onLongPress(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap is turned into a Tab request and does not reach onSingleTap.
        if (touchListener != null) touchListener.onTab();
        return true;
    }
}
