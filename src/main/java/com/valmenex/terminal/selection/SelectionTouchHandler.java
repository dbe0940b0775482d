/*
 * Turns touches on the terminal view into a text selection or a paste cursor, and copies the
 * selected cells out as text. The first touch with no active selection picks the mode: copy mode
 * if a non-blank cell lies at or right of the touched column on that row, otherwise paste mode at
 * the emulator cursor. In copy mode, a later down event grabs the start or end handle, and moves
 * snap the dragged edge to the character grid. Dragging into the top or bottom rows starts a timer
 * that scrolls the buffer and stretches the selection. setSession, setCharMetrics and
 * setSelectionListener are expected before the first touch, since onTouch, the timer and the
 * renderer callbacks read them directly.
 */
package com.valmenex.terminal.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.util.CoordinateMapper;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.view.SelectionCallback;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;

public class SelectionTouchHandler implements View.OnTouchListener {
    /**
     * Handle height in scaled pixels; with density scaling on, touch y is moved up by density
     * times this value.
     */
    public static float handleSize = 38.0f;

    private TerminalSession session;
    private CharMetrics charMetrics;
    private SelectionGeometry selectionModel;

    private SelectionRenderer renderer;

    private SelectionMode selectionMode;
    private float density;
    private View v;

    private SelectionListener listener;

    private float dragOffsetX;
    private float dragOffsetY;

    /**
     * Line array captured by setSession; onTouch reads its rows directly.
     */
    private long[][] cells;
    /**
     * 0 before any drag, 1 while the start handle is dragged, 2 for the end handle; clearing the
     * selection does not reset it.
     */
    private int dragMode;
    private boolean selectionActive;
    /**
     * Set by the renderer's callbacks during each draw and read by ACTION_DOWN to place the handle
     * hit areas.
     */
    private boolean leftHandleFlipped;
    private boolean rightHandleFlipped;

    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private Bitmap middleHandleBitmap;

    /**
     * On each tick, scrollDown is the direction passed to scrollSelection; autoScrolling keeps a
     * running timer from being started again.
     */
    private CountDownTimer autoScrollTimer;
    private boolean autoScrolling = false;
    private boolean scrollDown;
    private SelectionCallback selectionCallback;
    private boolean useDensityScale;

    public SelectionTouchHandler(Context ctx, ColorScheme colorScheme,
                                 SelectionCallback callback) {
        init(ctx, colorScheme, callback);
    }

    /**
     * Returns the index of the last non-space cell, or 0 for a blank line; a line whose only
     * character sits in column 0 also gives 0.
     */
    private int lastIndexOf(long[] cells) {
        for (int i = cells.length - 1; i >= 0; i--) {
            if (CellUtils.getChar(cells[i]) != ' ') {
                return i;
            }
        }

        return 0;
    }

    private int lineWidthOf(long[] cells) {
        return CoordinateMapper.columnToX(lastIndexOf(cells), charMetrics.getColWidth());
    }

    /**
     * Because of that 0, a row with text only in column 0 counts as blank here; the result is 0
     * when no row after the first qualifies.
     */
    private int lastNonBlankRow(long[][] cells) {
        for (int i = cells.length - 1; i >= 0; i--) {
            if (lastIndexOf(cells[i]) != 0) {
                return i;
            }
        }

        return 0;
    }

    private void init(Context ctx, ColorScheme colorScheme,
                      SelectionCallback callback) {
        selectionCallback = callback;
        dragMode = 0;

        selectionActive = false;

        rightHandleFlipped = false;
        leftHandleFlipped = false;

        selectionModel = new SelectionGeometry();
        density = ctx.getResources().getDisplayMetrics().scaledDensity;

        leftHandleBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.text_select_handle_left_mtrl_alpha);
        rightHandleBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.text_select_handle_right_mtrl_alpha);
        middleHandleBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.text_select_handle_middle_mtrl_alpha);

        // Ticks every 50 ms for up to 100 s, growing the selection one row per tick until
        // scrolling that way fails. cancel() does not call onFinish, so after the cancel in
        // onTick, autoScrolling stays true until ACTION_UP or a move into the middle rows clears
        // it.
        autoScrollTimer = new CountDownTimer(100000, 50) {
            @Override
            public void onTick(long l) {
                if (!scrollSelection(scrollDown)) {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                autoScrolling = false;
            }
        };

        renderer = new SelectionRenderer(leftHandleBitmap, rightHandleBitmap, middleHandleBitmap, colorScheme);
        renderer.setVisibilityListener(new HandleVisibilityListener() {

            @Override
            public void onStartHandleFlipped(boolean isHiden) {
                leftHandleFlipped = isHiden;
            }

            @Override
            public void onEndHandleFlipped(boolean isHiden) {
                // The action menu is shown only while the end handle is drawn unflipped.
                rightHandleFlipped = isHiden;
                listener.setActionMenuVisible(!isHiden);
            }
        });
    }

    private int appendSelectedText(StringBuilder buffer) {
        int lineCount = 0;
        if (session != null) {
            long[][] lines = session.getEmulator().getBufferLines();
            int topRow = selectionModel.getStartHandle().y;
            int bottomRow = selectionModel.getEndHandle().y;
            int rightCol = selectionModel.getStartHandle().x;
            int leftCol = selectionModel.getEndHandle().x;
            int lastRow;
            // Example: start handle (4, 2) and end handle (7, 5) copy rows 2, 3 and 4, taking row
            // 2 from column 4 to its end, row 3 whole and row 4 columns 0..6. The rows are joined
            // by newlines, and 3 is returned. Handles on the same row copy nothing and return 0.
            boolean startOnTop = topRow <= bottomRow;
            if (topRow > bottomRow) {
                lastRow = topRow;
            } else {
                lastRow = bottomRow;
                bottomRow = topRow;
            }
            // On a single row the columns are ordered, so this copies [leftCol, rightCol). Over
            // several rows the first row starts at the upper handle's column and the last row ends
            // at the lower handle's.
            if (lastRow - bottomRow == 1 ? rightCol <= leftCol : startOnTop) {
                int swap = leftCol;
                leftCol = rightCol;
                rightCol = swap;
            }
            // bottomRow now holds the first row, lastRow the row after the last one
            for (int row = bottomRow; row < lastRow; row++) {
                long[] line = lines[row];
                if (row == bottomRow && row == lastRow - 1) {
                    for (int col = leftCol; col < rightCol; col++) {
                        if (col < line.length) {
                            buffer.append(CellUtils.getChar(line[col]));
                        }
                    }
                } else if (row == bottomRow) {
                    for (int col = leftCol; col < line.length; col++) {
                        buffer.append(CellUtils.getChar(line[col]));
                    }
                } else if (row == lastRow - 1) {
                    // The last row is copied from column 0 up to rightCol, stopping at the line
                    // length.
                    for (int col = 0; col < rightCol && col < line.length; col++) {
                        buffer.append(CellUtils.getChar(line[col]));
                    }
                } else {
                    for (int col = 0; col < line.length; col++) {
                        buffer.append(CellUtils.getChar(line[col]));
                    }
                }
                if (row != lastRow - 1) {
                    buffer.append("\n");
                }
            }
            lineCount = lastRow - bottomRow;
        }
        return lineCount;
    }

    /**
     * Shifts one edge by a row height (the end when dragMode is 1, otherwise the start), then asks
     * the listener to scroll one line, -1 when down; a false result makes the timer cancel itself.
     */
    private boolean scrollSelection(boolean down) {
        if (!canScroll(down)) {
            return false;
        }

        if (dragMode == 1) {
            if (down) {
                selectionModel.setEndY(selectionModel.getEnd().y + charMetrics.getRowHeight());
            } else {
                selectionModel.setEndY(selectionModel.getEnd().y - charMetrics.getRowHeight());
            }
        } else {
            if (down) {
                selectionModel.setStartY(selectionModel.getStart().y + charMetrics.getRowHeight());
            } else {
                selectionModel.setStartY(selectionModel.getStart().y - charMetrics.getRowHeight());
            }
        }

        int nlines = down ? -1 : 1;
        listener.scrollLines(nlines, down);
        return true;
    }

    /**
     * Downward scrolling needs scrollEnd > 0; upward scrolling needs scrollEnd < bufferOffset.
     */
    private boolean canScroll(boolean down) {
        int scrollOffset = session.getEmulator().getScrollEnd();

        if (down) {
            return scrollOffset > 0;
        } else {
            return scrollOffset < session.getEmulator().getBufferOffset();
        }
    }

    /**
     * The returned count is the number of rows appendSelectedText walked, not characters; the
     * selection is marked inactive afterwards.
     */
    public int copySelection(StringBuilder buffer) {
        final int bytesCopied = appendSelectedText(buffer);
        setSelectionActive(false);
        return bytesCopied;
    }

    public void updateHandles() {
        // First asks the listener to scroll by bufferOffset minus scrollEnd lines. It then spans
        // the selection from x 0, at the y of row -scrollEnd, to one column past the last
        // non-blank cell of the last non-blank screen row.
        listener.scrollLines(session.getEmulator().getBufferOffset() - session.getEmulator().getScrollEnd(), false);

        int row = lastNonBlankRow(session.getEmulator().getLines());
        int endX = CoordinateMapper.columnToX(lastIndexOf(session.getEmulator().getLines()[row]) + 1, charMetrics.getColWidth());
        int endY = CoordinateMapper.snapY(CoordinateMapper.rowToY(row + 2, charMetrics.getRowHeight(), charMetrics.getLineSpacing()),
                v.getHeight(),
                session.getEmulator().getRows(), charMetrics.getRowHeight(), charMetrics.getLineSpacing());
        int startY = CoordinateMapper.rowToY(-session.getEmulator().getScrollEnd(), charMetrics.getRowHeight(), charMetrics.getLineSpacing());

        selectionModel.setStart(0, startY);
        selectionModel.setEnd(endX, endY);

        int endHandleY = CoordinateMapper.rowToY(row + 2, charMetrics.getRowHeight(), charMetrics.getLineSpacing());

        // The start handle is converted from pixel 0,0 with no scroll term, while the end handle
        // adds scrollEnd.
        selectionModel.setStartHandle(0, 0, 0);
        selectionModel.setEndHandle(endX, endHandleY, session.getEmulator().getScrollEnd());
        if (selectionCallback != null) selectionCallback.onSelectionChanged();
    }

    public void moveSelection(int offset, boolean down) {
        if (!canScroll(down)) {
            return;
        }

        // Paste mode is cleared first, yet both edges are still shifted below.
        if (selectionMode == SelectionMode.paste) {
            setSelectionActive(false);
            if (listener != null) listener.onSelectionCleared();
        }

        // The shift is offset rows in pixels, capped at the rows left to scroll that way: going
        // down with offset 5, scrollEnd 3 and rowHeight 20 moves both edges by 60 px.
        int translation;
        if (down) {
            if (offset > session.getEmulator().getScrollEnd()) {
                translation = session.getEmulator().getScrollEnd() * charMetrics.getRowHeight();
            } else {
                translation = offset * charMetrics.getRowHeight();
            }
        } else {
            if (offset > session.getEmulator().getBufferOffset() - session.getEmulator().getScrollEnd()) {
                translation = (session.getEmulator().getBufferOffset() - session.getEmulator().getScrollEnd()) * charMetrics.getRowHeight();
            } else {
                translation = offset * charMetrics.getRowHeight();
            }
        }

        if (down) {
            selectionModel.setStartY(selectionModel.getStart().y + translation);
            selectionModel.setEndY(selectionModel.getEnd().y + translation);
        } else {
            selectionModel.setStartY(selectionModel.getStart().y - translation);
            selectionModel.setEndY(selectionModel.getEnd().y - translation);
        }
    }

    public void draw(Canvas canvas) {
        // Any mode other than copy, including none set yet, draws the paste cursor.
        if (selectionMode == SelectionMode.copy) {
            renderer.draw(canvas, selectionModel);
        } else {
            renderer.drawCursor(canvas, selectionModel);
        }
    }


    public void setSelectionListener(SelectionListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public void setSession(TerminalSession session) {
        this.session = session;
        this.cells = session.getEmulator().getLines();
        // The offsets receive the row and column counts, the same values onTouch passes as offsets
        // to yToRow and xToColumn.
        this.selectionModel.setOffsets(session.getEmulator().getRows(), session.getEmulator().getColumns());
    }

    public void setCharMetrics(CharMetrics charMetrics) {
        this.charMetrics = charMetrics;
        // The geometry needs these before any of its handle setters run.
        selectionModel.setRowHeight(charMetrics.getRowHeight());
        selectionModel.setColWidth(charMetrics.getColWidth());
    }

    public void setCallback(SelectionCallback callback) {
        selectionCallback = callback;
    }

    public void setDensityScale(boolean enabled) {
        this.useDensityScale = enabled;
    }

    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }

    public boolean getSelectionActive() {
        return this.selectionActive;
    }

    /**
     * For the cursor rect, y 200 with rowHeight 30 and no scaling gives top 185 and bottom 215 at
     * a single x. With scaling on, both y edges move down by density*38, the amount onTouch
     * subtracts from touch y.
     */
    public Rect getSelectionRect(boolean isStart){
        int yShift = 0;
        if (useDensityScale) {
            yShift = (int) (density * 38.0f);
        }
        int leftPos, rightPos, topPos, bottomPos;
        if (isStart) {
            leftPos = selectionModel.getStart().x;
            rightPos = selectionModel.getEnd().x;
            topPos = selectionModel.getStart().y + yShift;
            bottomPos = selectionModel.getEnd().y + yShift;
        } else {
            leftPos = selectionModel.getCursor().x;
            rightPos = selectionModel.getCursor().x;
            topPos = selectionModel.getCursor().y - selectionModel.getRowHeight() / 2 + yShift;
            bottomPos = selectionModel.getCursor().y + selectionModel.getRowHeight() / 2 + yShift;
        }
        return new Rect(leftPos, topPos, rightPos, bottomPos);
    }

    public void clearSelection() {
        setSelectionActive(false);
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean consumeTouch = false;

        TerminalDisplay emulator = session.getEmulator();
        int newX, newY, rawX, maxColWidth;
        float rawY;

        // The view and its current size are recorded on every event; updateHandles and drawing
        // rely on them.
        this.v = v;
        selectionModel.setRightLimit(v.getWidth());
        selectionModel.setBottomLimit(v.getHeight());

        rawX = (int) ev.getX();
        rawY = ev.getY();

        // Example: a scaledDensity of 2 moves the touch point 76 px up.
        rawY = (useDensityScale) ? (rawY - (int) (density * handleSize)) : rawY;

        // With no active selection, any event starts copy or paste mode, whatever its action.
        if (!selectionActive) {
            newX = CoordinateMapper.snapX(rawX, v.getWidth(), emulator.getColumns(), charMetrics.getColWidth());
            newY = CoordinateMapper.snapY((int) rawY, v.getHeight(), emulator.getRows(), charMetrics.getRowHeight(), charMetrics.getLineSpacing());
            int row = CoordinateMapper.yToRow(newY, emulator.getRows(), charMetrics.getRowHeight());
            int col = CoordinateMapper.xToColumn(newX, emulator.getColumns(), charMetrics.getColWidth());

            // The row is clamped into the cached lines, so a touch past either edge uses the first
            // or last line.
            if (row < 0) {
                row = 0;
            } else if (row >= cells.length) {
                row = cells.length - 1;
            }

            long[] line = cells[row];
            final int cursorX, cursorY;
            boolean isEmpty = true;

            // Scans right from the touched column; only a non-blank cell at or after it selects
            // copy mode.
            while (col < line.length) {
                if (CellUtils.getChar(line[col]) != ' ') {
                    isEmpty = false;
                    break;
                }
                col++;
            }

            if (!isEmpty) {
                // The first selection is one row high and spans three columns on each side of the
                // touch: with colWidth 10 and x 100, it runs from 70 to 130.
                selectionModel.setStart(newX - charMetrics.getColWidth() * 3, newY);
                selectionModel.setStartHandle(newX - charMetrics.getColWidth() * 3, newY, emulator.getScrollEnd());

                selectionModel.setEnd(newX + charMetrics.getColWidth() * 3, newY + charMetrics.getRowHeight());
                selectionModel.setEndHandle(newX + charMetrics.getColWidth() * 3, newY + charMetrics.getRowHeight(), emulator.getScrollEnd());

                setSelectionActive(true);

                selectionMode = SelectionMode.copy;
                if (selectionCallback != null) selectionCallback.onCopyModeStarted((TerminalView) v);

                consumeTouch = true;
            } else {
                // paste mode
                cursorX = emulator.getCursorX();
                cursorY = emulator.getCursorY();
                newX = CoordinateMapper.columnToX(cursorX, charMetrics.getColWidth());
                // The cursor goes to the emulator cursor's column, at the y computed for the row
                // after it; the scroll is posted to run after this event.
                newY = CoordinateMapper.rowToY(cursorY + 1, charMetrics.getRowHeight(), charMetrics.getLineSpacing());

                setSelectionActive(true);
                selectionModel.setCursor(newX, newY);
                selectionMode = SelectionMode.paste;
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.scrollLines(session.getEmulator().getBufferOffset() - session.getEmulator().getScrollEnd(), false);
                    }
                });
                if (selectionCallback != null) selectionCallback.onPasteModeStarted((TerminalView) v);
            }

            // Paste mode returns false, leaving the event unconsumed.
            return consumeTouch;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (selectionMode != SelectionMode.copy) {
                        // remove selection (auto)
                        listener.onSelectionCleared();
                        setSelectionActive(false);
                        break;
                    }

                    // The hit area is centred half a bitmap width left of start x, or right of it
                    // when flipped, and reaches one bitmap width either way.
                    int xOffset = leftHandleFlipped ? leftHandleBitmap.getWidth() / 2 : -leftHandleBitmap.getWidth() / 2;
                    if (Math.abs(ev.getX() - (xOffset + selectionModel.getStart().x)) < leftHandleBitmap.getWidth()) {
                        // With d = rawY - start.y - rowHeight, the two ranges join into -h/2 < d <
                        // 3h/2 for bitmap height h; for h 40, values of d from -19 to 59 hit.
                        if ((int) (rawY - selectionModel.getStart().y - selectionModel.getRowHeight()) <= 0 &&
                                (int) (rawY - selectionModel.getStart().y - selectionModel.getRowHeight()) > -leftHandleBitmap.getHeight() / 2 ||

                                (int) (rawY - selectionModel.getStart().y - selectionModel.getRowHeight()) >= 0 &&
                                        (int) (rawY - selectionModel.getStart().y - selectionModel.getRowHeight()) < leftHandleBitmap.getHeight() * 3 / 2) {
                            // Saving the finger's distance from the edge keeps the handle from
                            // jumping under the finger; ACTION_MOVE subtracts it.
                            dragOffsetX = ev.getRawX() - selectionModel.getStart().x;
                            dragOffsetY = rawY - selectionModel.getStart().y - selectionModel.getRowHeight();

                            dragMode = 1;
                            this.listener.setActionMenuVisible(false);
                            break;
                        }
                    }

                    // The end handle is tested the same way against end.x and end.y, with no
                    // row-height term.
                    xOffset = rightHandleFlipped ? -rightHandleBitmap.getWidth() / 2 : rightHandleBitmap.getWidth() / 2;
                    if (Math.abs(ev.getX() - (xOffset + selectionModel.getEnd().x)) < rightHandleBitmap.getWidth()) {
                        if ((int) (rawY - selectionModel.getEnd().y) <= 0 &&
                                (int) (rawY - selectionModel.getEnd().y) > -rightHandleBitmap.getHeight() / 2 ||
                                (int) (rawY - selectionModel.getEnd().y) >= 0 &&
                                        (int) (rawY - selectionModel.getEnd().y) < rightHandleBitmap.getHeight() * 3 / 2) {
                            dragOffsetX = ev.getRawX() - selectionModel.getEnd().x;
                            dragOffsetY = rawY - selectionModel.getEnd().y;

                            dragMode = 2;
                            this.listener.setActionMenuVisible(false);
                            break;
                        }
                    }
                    // A down event outside both handles ends the selection.
                    this.listener.onSelectionCleared();
                    setSelectionActive(false);
                    break;

                case MotionEvent.ACTION_UP:
                    if (selectionActive && autoScrolling) {
                        autoScrollTimer.cancel();
                        autoScrolling = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragMode == 1) {
                        newX = CoordinateMapper.snapX((int) (ev.getRawX() - dragOffsetX), v.getWidth(), emulator.getColumns(), charMetrics.getColWidth());
                        newY = CoordinateMapper.snapY((int) (rawY - dragOffsetY), v.getHeight(), emulator.getRows(), charMetrics.getRowHeight(), charMetrics.getLineSpacing());
                    } else {
                        newX = CoordinateMapper.snapX((int) (ev.getRawX() - dragOffsetX), v.getWidth(), emulator.getColumns(), charMetrics.getColWidth());
                        newY = CoordinateMapper.snapY((int) (rawY - dragOffsetY), v.getHeight(), emulator.getRows(), charMetrics.getRowHeight(), charMetrics.getLineSpacing());
                    }

                    // The dragged edge may not reach the other's row: the start stays at least one
                    // row above end.y, and the end at least one row below start.y.
                    if (dragMode == 1) {
                        if (newY >= selectionModel.getEnd().y) {
                            newY = selectionModel.getEnd().y - charMetrics.getRowHeight();
                        }
                    } else {
                        // dragMode == 2
                        if (newY <= selectionModel.getStart().y) {
                            newY = selectionModel.getStart().y + charMetrics.getRowHeight();
                        }
                    }

                    // For the end handle the row above its y is used, and a result of row 0
                    // ignores the move.
                    int rowPos = CoordinateMapper.yToRow(newY, emulator.getRows(), charMetrics.getRowHeight());
                    if (dragMode == 2) {
                        if (rowPos != 0) {
                            rowPos -= 1;
                        } else {
                            break;
                        }
                    }

                    // Row 0 starts the timer with scrollDown true unless scrollEnd is 0, and rows
                    // from getRows() - 3 down start it with scrollDown false unless scrollEnd
                    // equals bufferOffset. An end handle at the top, or a start handle at the
                    // bottom, also needs the end handle row more than 2 below the start's. Other
                    // rows stop the timer.
                    if (rowPos == 0) {
                        if (emulator.getScrollEnd() == 0) {
                            // if can't scroll, don't
                        } else {
                            if (dragMode == 1) {
                                if (!autoScrolling) {
                                    scrollDown = true;
                                    autoScrollTimer.start();
                                    autoScrolling = true;
                                }
                            } else {
                                // dragMode == 2
                                if (selectionModel.getStartHandle().y < selectionModel.getEndHandle().y - 2) {
                                    if (!autoScrolling) {
                                        scrollDown = true;
                                        autoScrollTimer.start();
                                        autoScrolling = true;
                                    }
                                }
                            }
                        }
                    } else if (rowPos >= emulator.getRows() - 3) {
                        if (emulator.getScrollEnd() == emulator.getBufferOffset()) {
                            // if can't scroll, don't
                        } else {
                            if (dragMode == 2) {
                                if (!autoScrolling) {
                                    scrollDown = false;
                                    autoScrollTimer.start();
                                    autoScrolling = true;
                                }
                            } else {
                                // dragMode == 1
                                if (selectionModel.getStartHandle().y < selectionModel.getEndHandle().y - 2) {
                                    if (!autoScrolling) {
                                        scrollDown = false;
                                        autoScrollTimer.start();
                                        autoScrolling = true;
                                    }
                                }
                            }
                        }
                    } else {
                        if (autoScrolling) {
                            autoScrollTimer.cancel();
                            autoScrolling = false;
                        }
                    }

                    // maxColWidth is the x of the row's last non-blank cell; a row index outside
                    // cells falls back to 0.
                    try {
                        maxColWidth = lineWidthOf(cells[rowPos]);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        maxColWidth = 0;
                    }

                    if (dragMode == 1) {
                        // On the end's row, a start less than one column before end.x is ignored,
                        // and the event is consumed.
                        if (newY + charMetrics.getRowHeight() == selectionModel.getEnd().y) {
                            if (newX + charMetrics.getColWidth() > selectionModel.getEnd().x) {
                                consumeTouch = true;
                                break;
                            }
                        }

                        // x snaps back to one column past the row's last character, for example
                        // maxColWidth 90, colWidth 10 and x 150 give 100. On a blank row, where
                        // maxColWidth is 0, x goes to 0 unless it is already within the first
                        // column.
                        if (newX <= maxColWidth + charMetrics.getColWidth()) {
                            selectionModel.setStart(newX, newY);
                            selectionModel.setStartHandle(newX, newY, emulator.getScrollEnd());
                        } else if (maxColWidth != 0) {
                            selectionModel.setStart(maxColWidth + charMetrics.getColWidth(), newY);
                            selectionModel.setStartHandle(maxColWidth + charMetrics.getColWidth(), newY, emulator.getScrollEnd());
                        } else {
                            selectionModel.setStart(maxColWidth, newY);
                            selectionModel.setStartHandle(maxColWidth, newY, emulator.getScrollEnd());
                        }
                    } else if (dragMode == 2) {
                        // Mirror of the start case: on the start's row, an end less than one
                        // column after start.x is ignored.
                        if (newY - charMetrics.getRowHeight() == selectionModel.getStart().y) {
                            if (newX - charMetrics.getColWidth() < selectionModel.getStart().x) {
                                consumeTouch = true;
                                break;
                            }
                        }

                        // Same column clamping as for the start handle.
                        if (newX <= maxColWidth + charMetrics.getColWidth()) {
                            selectionModel.setEnd(newX, newY);
                            selectionModel.setEndHandle(newX, newY, emulator.getScrollEnd());
                        } else if (maxColWidth != 0) {
                            selectionModel.setEnd(maxColWidth + charMetrics.getColWidth(), newY);
                            selectionModel.setEndHandle(maxColWidth + charMetrics.getColWidth(), newY, emulator.getScrollEnd());
                        } else {
                            selectionModel.setEnd(maxColWidth, newY);
                            selectionModel.setEndHandle(maxColWidth, newY, emulator.getScrollEnd());
                        }
                    }
                    if (selectionCallback != null) selectionCallback.onSelectionChanged();
                    break;
            }
        }

        return consumeTouch;
    }
}
