package com.valmenex.terminal.touch;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valmenex.terminal.view.SelectionCallback;
import com.valmenex.terminal.view.TerminalView;

/**
 * Touch handling of the terminal view: a one-finger drag scrolls the history one row per row
 * height, or in gesture mode sends arrow keys in the direction of the swipe, except in copy mode;
 * two fingers pinch the font size. Taps are left to the view's gesture detector.
 */
public class TerminalTouchHandler implements View.OnTouchListener {
    private final NavigationKeyListener navigation;
    private final ScaleGestureDetector scaleDetector;
    private final float rowHeight;
    private SelectionCallback statusListener;
    private boolean gesturesEnabled = true;
    private boolean scrollEnabled = true;
    private boolean longPressGranted = true;
    private int swipeTimerTick = 2;
    private float lastX;
    private float lastY;
    private long lastSwipeTime;

    public TerminalTouchHandler(NavigationKeyListener navigation, Context context, SelectionCallback statusListener,
                                float density, float rowHeight) {
        this.navigation = navigation;
        this.statusListener = statusListener;
        // A non-positive row height falls back to 16 dp, keeping the divisions below away from
        // zero.
        this.rowHeight = rowHeight > 0 ? rowHeight : 16 * density;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                TerminalTouchHandler.this.navigation.onPinch(detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fed every event first, so the detector sees all pointers even when this handler returns
        // early.
        scaleDetector.onTouchEvent(event);
        // Returning true keeps multi-finger events away from the view's own touch handling.
        if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // in copy mode a one-finger move belongs to the selection
                if (v instanceof TerminalView && ((TerminalView) v).isCopyMode()) {
                    break;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Scrolling wins: swipes send arrow keys only while scrolling is off.
                if (scrollEnabled) {
                    // Truncated toward zero, and dragging up gives positive rows. With rowHeight
                    // 40 and dy -95, two rows scroll and lastY moves 80 px, carrying 15 px into
                    // the next move.
                    int rows = (int) (-dy / rowHeight);
                    if (rows != 0) {
                        navigation.onScroll(rows, true);
                        lastY -= rows * rowHeight;
                    }
                } else if (gesturesEnabled) {
                    swipe(dx, dy);
                }
                break;
        }
        // false lets the view handle the event too, which is where taps are detected.
        return false;
    }

    /**
     * One arrow key per swipe of a row height, and at most one every swipeTimerTick * 50 ms.
     */
    private void swipe(float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        // With swipeTimerTick 2, swipes are at least 100 ms apart.
        if (Math.max(Math.abs(dx), Math.abs(dy)) < rowHeight || now - lastSwipeTime < swipeTimerTick * 50L) {
            return;
        }
        // A diagonal swipe goes to its larger axis; a tie counts as vertical.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > 0) navigation.onRightArrow();
            else navigation.onLeftArrow();
        } else {
            if (dy > 0) navigation.onDownArrow();
            else navigation.onUpArrow();
        }
        if (statusListener != null) statusListener.onShortcut("Swipe");
        lastSwipeTime = now;
        // The next swipe is measured from where this one ended.
        lastX += dx;
        lastY += dy;
    }

    /**
     * Whether a long press may start a selection.
     */
    public boolean isGesturesEnabled() {
        return gesturesEnabled && longPressGranted;
    }

    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public void setLongPressGranted(boolean longPressGranted) {
        this.longPressGranted = longPressGranted;
    }

    public void setStatusListener(SelectionCallback statusListener) {
        this.statusListener = statusListener;
    }

    public void setSwipeTimerTick(int swipeTimerTick) {
        this.swipeTimerTick = swipeTimerTick;
    }
}
