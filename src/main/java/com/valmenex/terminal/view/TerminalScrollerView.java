/*
 * Draws a thumb whose top and height are fractions of the rows in buffer plus screen. The track is
 * the view's height less the panel's while the panel shows. Each setter stores its value and then
 * asks for a redraw, and updateScroll does nothing beyond that request.
 */
package com.valmenex.terminal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.session2.TerminalSession;

/**
 * A scroll bar beside the terminal: its thumb shows which part of the history is on screen. The
 * bottom panel's height (38 dp) is left free while the panel shows.
 */
public class TerminalScrollerView extends View {
    private final Paint thumbPaint = new Paint();
    private TerminalSession session;
    private boolean additionalPanelVisible = true;

    public TerminalScrollerView(Context context) {
        this(context, null);
    }

    public TerminalScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.argb(120, 128, 128, 128));
    }

    public void setTerminalSession(TerminalSession session) {
        this.session = session;
        updateScroll();
    }

    public void setAdditionalPanelVisibility(boolean visible) {
        additionalPanelVisible = visible;
        updateScroll();
    }

    public void updateScroll() {
        // postInvalidate may be called from any thread; onDraw then runs later on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (session == null) {
            return;
        }
        TerminalDisplay display = session.getEmulator();
        int rows = display.getRows();
        int total = display.getBufferOffset() + rows;
        // With no rows above the screen there is nothing to scroll, and no thumb is drawn.
        if (total <= rows) {
            return;
        }
        float panel = additionalPanelVisible ? 38 * getResources().getDisplayMetrics().density : 0;
        float track = getHeight() - panel;
        // Example: a 1000 px track with 25 rows on screen and 75 in the buffer gives a total of
        // 100; a scroll end of 50 puts the top at 500 and makes the thumb 250 px tall.
        float top = track * display.getScrollEnd() / total;
        canvas.drawRect(0, top, getWidth(), top + track * rows / total, thumbPaint);
    }
}
