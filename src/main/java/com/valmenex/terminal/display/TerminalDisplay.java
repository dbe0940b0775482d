/*
 * Emulates a terminal screen on two ScreenBackBuffer instances, a primary one and an alternate
 * one, and keeps the cursor, scroll margins, modes and per-row dirty flags for a TerminalRenderer
 * that draws a full-size bitmap and a one-third preview bitmap. Parser-facing methods such as
 * putChar, handleControl, applyAttributes, the erase, insert and delete calls and setPrivateMode
 * change the active buffer in screen-relative rows. getCursorY subtracts the buffer's screen
 * offset and setCursorY adds it back. Margins and the saved cursor are kept once per screen and
 * chosen by the alternateScreen flag. resize locks the display, reflows columns before rows, then
 * unlocks, and notifyChange stays silent while the display is locked or offline.
 */
package com.valmenex.terminal.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;

import com.valmenex.terminal.EmulatorListener;
import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.emulator.ScreenBackBuffer;
import com.valmenex.terminal.session.SuggestionBatch;
import com.valmenex.terminal.style.CharAttributes;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.util.CoordinateMapper;
import com.valmenex.terminal.errors.ErrorReporter;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every public editing method works on whichever buffer is active, so callers must not keep a
 * ScreenBackBuffer reference across setAlternateScreen, which swaps it.
 */
public class TerminalDisplay {
    private final TerminalRenderer renderer;

    /**
     * Active buffer; it always points at one of the two entries of buffers.
     */
    private ScreenBackBuffer buffer;
    /**
     * Slot 0 holds the primary screen and slot 1 the alternate screen; both are created with the
     * same size in initBuffers.
     */
    private ScreenBackBuffer[] buffers = new ScreenBackBuffer[0x00000002];

    private boolean cursorVisibleFlag;
    private Bitmap fullBitmap;
    private Bitmap smallBitmap;
    private CopyOnWriteArrayList<Integer> lineMarks;

    private boolean reverseVideo;
    private boolean alternateScreen;
    private boolean lineFeedMode;
    private boolean csiCursorControl;
    private TerminalListener listener;
    private EmulatorListener outputListener;
    /**
     * Byte array handed in by the constructor; it is only stored and returned by getData.
     */
    private byte[] data;
    private SuggestionBatch selection = null;
    private CharMetrics viewport = new CharMetrics();
    /**
     * While true, putChar drops all input and notifyChange sends nothing; resize sets it for the
     * length of its work.
     */
    private boolean locked;

    // Scrolling region margins of the normal screen.
    private int marginTop;
    private int marginBottom;

    // Scrolling region margins of the alternate screen; copied from the
    // normal screen when switching to it.
    private int altMarginTop;
    private int altMarginBottom;

    // Rows that need to be redrawn.
    private boolean[] dirtyRows;

    /**
     * Saved cursor columns and rows, one pair per screen, written by saveCursor and read by
     * restoreCursor and the get and set helpers below.
     */
    private int savedX;
    private int savedY;
    private int savedAltX;
    private int savedAltY;

    private String windowTitle;
    private String iconTitle;
    /**
     * When false, notifyChange does not call the listener.
     */
    private boolean online = true;

    /**
     * Accepts 40 to 49, so it also passes 48 (extended color) and 49 (default background), plus
     * the bright range 100 to 107.
     */
    private static final boolean isBackgroundColor(final int number) {
        return 40 <= number && number <= 49 || 100 <= number &&
                number <= 107;
    }

    /**
     * Maps SGR foreground codes to palette indexes: 30 to 37 give 0 to 7 and 90 to 97 give 8 to
     * 15, so 93 gives 11. 39 and anything else give -1, which applyAttributes stores as the color.
     */
    private static final int foregroundColorIndex(final int c) {
        int result;

        if (c == 39) {
            result = -1;
        } else {
            if (30 <= c && c <= 37) {
                result = c - 30;
            } else if (90 <= c && c <= 97) {
                result = (c - 90) + 8;
            } else {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Same mapping for backgrounds: 40 to 47 give 0 to 7, 100 to 107 give 8 to 15 (for example 101
     * gives 9), and 49 or anything else gives -1.
     */
    private static final int backgroundColorIndex(final int c) {
        int result;

        if (c == 49) {
            result = -1;
        } else if (40 <= c && c <= 47) {
            result = c - 40;
        } else if (100 <= c && c <= 107) {
            result = (c - 100) + 8;
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * The saved-cursor and margin setters below write the slot of the screen that is active at
     * call time, so switching screens first changes which slot they touch.
     */
    private void setSavedY(int savedY) {
        if (!this.isAlternateScreen()) {
            this.savedY = savedY;
        } else {
            this.savedAltY = savedY;
        }
    }

    private void setSavedX(int savedX) {
        if (!this.isAlternateScreen()) {
            this.savedX = savedX;
        } else {
            this.savedAltX = savedX;
        }
    }

    private void setMarginTop(int marginTop) {
        if (alternateScreen) {
            this.altMarginTop = marginTop;
        } else {
            this.marginTop = marginTop;
        }
    }

    private void setMarginBottom(int marginBottom) {
        if (alternateScreen) {
            this.altMarginBottom = marginBottom;
        } else {
            this.marginBottom = marginBottom;
        }
    }

    /**
     * Both screens' margins are reset to the full height of the active buffer, so this must run
     * after buffer is set.
     */
    private void reset() {
        lineFeedMode = false;
        reverseVideo = false;
        alternateScreen = false;
        setLocked(false);
        marginTop = 0;
        marginBottom = getRows() - 1;
        altMarginTop = 0;
        altMarginBottom = getRows() - 1;
    }

    private void clearDirty() {
        Arrays.fill(dirtyRows, false);
    }

    /**
     * Sized from getRows, so it must be called again after the row count changes, as resize does.
     */
    private void allocateDirty() {
        dirtyRows = new boolean[getRows()];
    }

    private void markAllDirty() {
        Arrays.fill(dirtyRows, true);
    }

    private int getSavedY() {
        int r;

        if (!this.isAlternateScreen()) {
            r = savedY;
        } else {
            r = savedAltY;
        }

        return r;
    }

    private int getSavedX() {
        int r;

        if (!this.isAlternateScreen()) {
            r = savedX;
        } else {
            r = savedAltX;
        }

        return r;
    }

    /**
     * The guard keeps a column equal to the width from indexing past the tab-stop array;
     * setTabStop has no such guard.
     */
    private void clearTabStop() {
        int cursorX = getCursorX();
        if (cursorX >= getColumns()) {
            return;
        }

        boolean[] tabStops = buffer.getTabStops();
        tabStops[cursorX] = false;
    }

    private void clearAllTabStops() {
        boolean[] tabStops = buffer.getTabStops();
        for (int i = 0; i < tabStops.length; ++i) {
            tabStops[i] = false;
        }
    }

    /**
     * Applies a change in row count after reflowLines has applied the change in column count. When
     * rows shrink, the alternate screen drops its bottom rows, while the primary screen keeps them
     * and advances the screen and draw offsets once per removed row, but only if the cursor would
     * fall below the new bottom. When rows grow, blank rows are appended only if the width did not
     * change or on the alternate screen. The margins of the active screen are always reset to the
     * new full height.
     */
    private void shiftCells(int newRows, int newColumns, int oldRows, int oldColumns, int offset) {
        int y;

        if (newRows < oldRows) {
            if (isAlternateScreen()) {
                for (y = newRows; y < oldRows; y++) {
                    buffer.removeRow(offset + y);
                }
            } else if (getCursorY() >= newRows) {
                for (y = newRows; y < oldRows; y++) {
                    buffer.incrementScreenOffset();
                    buffer.setDrawOffset(buffer.getScreenOffset());
                }
            }
        } else if ((newRows > oldRows) && ((newColumns == oldColumns) || isAlternateScreen())) {
            for (y = oldRows; y < newRows; y++) {
                buffer.setRow(offset + y, buffer.newBlankRow(newColumns));
            }
        }

        setMarginTop(0);
        setMarginBottom(newRows - 1);
        buffer.setRows(newRows);
    }

    /**
     * Re-wraps rows after a width change. On the primary screen, a protected bit in a row's first
     * cell marks that row as continuing the previous one. Text cut off by narrowing moves into
     * such a row, and widening pulls a marked row back into the row above. The alternate screen
     * only truncates or pads its visible rows. offset is the screen offset captured before any
     * change.
     */
    private void reflowLines(int newColumns, int newRows, int oldRows, int oldColumns, int offset) {
        int y;
        if (newColumns < oldColumns) {
            if (!isAlternateScreen()) {
                // The bound calls getLineCount on every pass, so rows added by replaceRow during
                // the pass are visited in turn.
                for (y = 0x00000000; y < buffer.getLineCount() - 1; y++) {
                    long[] currLine = buffer.getRow(y);
                    long[] nextLine = buffer.getRow(y + 1);
                    long[] oldLine;

                    long[] newLine = buffer.newBlankRow(newColumns);
                    // The next row already continues this one, so the cut-off tail is put in front
                    // of it. With 10 old columns, 6 new columns and a 10-cell next row, oldLine
                    // gets 10 + 10 - 6 = 14 cells: 4 from the tail, then the 10 from the next row.
                    if (CellUtils.isProtected(nextLine[0x00000000])) {

                        // The bit is cleared on the old first cell and set again on the new first
                        // cell, so only the start of the continuation row carries it.
                        nextLine[0x00000000] = CellUtils.setProtected(nextLine[0x00000000], false);
                        oldLine = buffer.newBlankRow(nextLine.length + currLine.length - newColumns);

                        System.arraycopy(currLine, 0x00000000, newLine, 0x00000000, newColumns);

                        System.arraycopy(currLine, newColumns, oldLine, 0x00000000, currLine.length - newColumns);
                        System.arraycopy(nextLine, 0x00000000, oldLine, currLine.length - newColumns, nextLine.length);

                        oldLine[0x00000000] = CellUtils.setProtected(oldLine[0x00000000], true);
                        buffer.setRow(y, newLine);
                        buffer.setRow(y + 1, oldLine);
                    } else {
                        // The tail row is at least newColumns wide, so it can be drawn at the new
                        // width even when only a few cells were cut off.
                        if (currLine.length - newColumns < newColumns) {
                            oldLine = buffer.newBlankRow(newColumns);
                        } else {
                            oldLine = buffer.newBlankRow(currLine.length - newColumns);
                        }

                        System.arraycopy(currLine, 0x00000000, newLine, 0x00000000, newColumns);
                        System.arraycopy(currLine, newColumns, oldLine, 0x00000000, currLine.length - newColumns);
                        buffer.setRow(y, newLine);

                        // A new continuation row is added only if the cut-off tail has a cell that
                        // is neither a space nor NUL; cells are compared as whole packed values.
                        // The cursor row and both offsets move by one so the visible screen keeps
                        // pace with the added row.
                        for (int k = 0x00000000, e = oldLine.length; k < e; k++) {
                            long currentCell = oldLine[k];
                            if (currentCell != ' ' && currentCell != '\0') {
                                oldLine[0x00000000] = CellUtils.setProtected(oldLine[0x00000000], true);
                                buffer.replaceRow(y + 1, oldLine);
                                if (y != buffer.getCursorRow()) {
                                    buffer.setCursorRow(buffer.getCursorRow() + 1);
                                }

                                buffer.incrementScreenOffset();
                                buffer.setDrawOffset(getBufferOffset());
                                break;
                            }
                        }
                    }
                }

                // The last row has no next row, so its tail, if not blank, goes through replaceRow
                // at index getLineCount, after all existing rows.
                long[] lastLine = buffer.getRow(buffer.getLineCount() - 1);
                long[] newLastLine = buffer.newBlankRow(newColumns);
                long[] rest;

                if (lastLine.length - newColumns < newColumns) {
                    rest = buffer.newBlankRow(newColumns);
                } else {
                    rest = buffer.newBlankRow(lastLine.length - newColumns);
                }

                System.arraycopy(lastLine, 0x00000000, newLastLine, 0x00000000, newColumns);
                System.arraycopy(lastLine, newColumns, rest, 0x00000000, lastLine.length - newColumns);
                buffer.setRow(buffer.getLineCount() - 1, newLastLine);

                for (y = 0x00000000; y < oldColumns - newColumns; y++) {
                    long currentCell2 = rest[y];
                    if (currentCell2 != ' ' && currentCell2 != '\0') {
                        rest[0x00000000] = CellUtils.setProtected(rest[0x00000000], true);

                        if (buffer.getLineCount() - 1 != buffer.getCursorRow()) {
                            buffer.setCursorRow(buffer.getCursorRow() + 1);
                        }

                        buffer.replaceRow(buffer.getLineCount(), rest);
                        buffer.incrementScreenOffset();
                        buffer.setDrawOffset(getBufferOffset());
                        break;
                    }
                }
            } else {
                // The alternate screen has no reflow: each visible row is cut to the first
                // newColumns cells and the rest is dropped.
                for (y = 0x00000000; y < oldRows; y++) {
                    long[] row = buffer.getRow(offset + y);
                    long[] newRow = buffer.newBlankRow(newColumns);

                    System.arraycopy(row, 0x00000000, newRow, 0x00000000, newColumns);
                    buffer.setRow(offset + y, newRow);
                }
            }
        } else if (oldColumns < newColumns) {
            if (isAlternateScreen()) {
                for (int lineNo = 0x00000000; lineNo < oldRows; lineNo++) {
                    long[] row = buffer.getRow(offset + lineNo);
                    long[] newRow = buffer.newBlankRow(newColumns);
                    // Copies at most newColumns cells, so a row that is already wider than the
                    // target is cut, not overflowed.
                    System.arraycopy(row, 0x00000000, newRow, 0x00000000, row.length < newColumns ? row.length : newColumns);
                    buffer.setRow(offset + lineNo, newRow);
                }
            } else {
                for (y = 0x00000000; y < buffer.getLineCount() - 1; y++) {
                    long[] currLine = buffer.getRow(y);
                    long[] nextLine = buffer.getRow(y + 1);
                    if (CellUtils.isProtected(nextLine[0x00000000])) {
                        int k;

                        // Leaves k at the index of the last cell that is not blank, or at 0 when
                        // the row is blank; index 0 is never tested.
                        for (k = nextLine.length - 1; k > 0x00000000 && (nextLine[k] == ' ' || nextLine[k] == '\0'); k--) {
                            // find the last non-blank cell of the wrapped line
                        }

                        long[] merged = buffer.newBlankRow(newColumns);
                        nextLine[0x00000000] = CellUtils.setProtected(nextLine[0x00000000], false);

                        // Whole merge when the row above plus the k + 1 used cells fit. For
                        // example, 6 old columns, 10 new and k = 3 give 6 + 4 = 10, so the
                        // continuation row is removed and the cursor row and offsets move back by
                        // one.
                        if (oldColumns + k + 1 <= newColumns) {
                            System.arraycopy(currLine, 0x00000000, merged, 0x00000000, oldColumns);
                            System.arraycopy(nextLine, 0x00000000, merged, oldColumns, k + 0x00000001);
                            buffer.setRow(y, merged);
                            buffer.removeRow(y + 1);

                            if (y != buffer.getCursorRow()) {
                                buffer.setCursorRow(buffer.getCursorRow() - 1);
                            }

                            buffer.decrementScreenOffset();
                            buffer.setDrawOffset(getBufferOffset());
                        } else {
                            // Partial merge: with 6 old columns, 10 new and k = 5, the row above
                            // takes 4 cells of the continuation and a new continuation row keeps
                            // the other 5 + 1 - 4 = 2.
                            long[] rest = buffer.newBlankRow(newColumns);

                            System.arraycopy(currLine, 0x00000000, merged, 0x00000000, oldColumns);
                            System.arraycopy(nextLine, 0x00000000, merged, oldColumns, newColumns - oldColumns);
                            System.arraycopy(nextLine, newColumns - oldColumns, rest, 0x00000000, k + 0x00000001 - newColumns + oldColumns);
                            rest[0x00000000] = CellUtils.setProtected(rest[0x00000000], true);
                            buffer.setRow(y, merged);
                            buffer.setRow(y + 1, rest);
                        }
                    } else {
                        // A row that is not followed by a continuation is only widened and padded
                        // with blank cells.
                        long[] newRow = buffer.newBlankRow(newColumns);
                        System.arraycopy(currLine, 0x00000000, newRow, 0x00000000, currLine.length);
                        buffer.setRow(y, newRow);
                    }
                }

                long[] lastLine = buffer.getRow(buffer.getLineCount() - 1);
                long[] newLastLine = buffer.newBlankRow(newColumns);
                System.arraycopy(lastLine, 0x00000000, newLastLine, 0x00000000, lastLine.length);
                buffer.setRow(buffer.getLineCount() - 1, newLastLine);
            }
        }

        // The new width is recorded only after every row has been rebuilt, since the code above
        // reads the old width from oldColumns, not from the buffer.
        buffer.setColumns(newColumns);
    }

    /**
     * The buffer must be set before allocateDirty and reset, because both read the row count from
     * it.
     */
    private void initBuffers(final int columns, final int rows) {
        buffers[0x00000000] = new ScreenBackBuffer(rows, columns);
        buffers[0x00000001] = new ScreenBackBuffer(rows, columns);
        buffer = buffers[0x00000000];

        this.lineMarks = new CopyOnWriteArrayList<Integer>();
        this.cursorVisibleFlag = true;
        this.allocateDirty();
        this.markAllDirty();
        this.reset();
    }

    /**
     * Tells the output listener that the column count is now 132 (size true) or 80, keeping the
     * current row count; the buffers themselves are not resized here.
     */
    private void notifyResize(final boolean size) {
        int newWidth;
        if (size) {
            newWidth = 0x00000084;
        } else {
            newWidth = 0x00000050;
        }

        if (outputListener != null) {
            outputListener.resize(getRows(), newWidth);
        }
    }

    private static final boolean isExtendedColor(final int number) {
        return number == 38 || number == 48;
    }

    private static final boolean isForegroundColor(final int number) {
        return 30 <= number && number <= 39 || 90 <= number &&
                number <= 97;
    }

    /**
     * The renderer is built last, after the buffers and saved cursors exist, because it receives
     * this display.
     */
    public TerminalDisplay(final int columns, final int rows, final byte[] data) {
        this.initBuffers(columns, rows);

        TerminalDisplay.this.savedX = 0x00000000;
        TerminalDisplay.this.savedY = 0x00000000;
        TerminalDisplay.this.savedAltX = 0x00000000;
        TerminalDisplay.this.savedAltY = 0x00000000;
        TerminalDisplay.this.data = data;

        renderer = new TerminalRenderer(this);
    }

    /**
     * Stores screen-relative coordinates in the active screen's slot, so a save on one screen is
     * never restored on the other.
     */
    public void saveCursor() {
        if (!this.isAlternateScreen()) {
            savedX = getCursorX();
            savedY = getCursorY();
        } else {
            savedAltX = getCursorX();
            savedAltY = getCursorY();
        }
    }

    public void restoreCursor() {
        if (!this.isAlternateScreen()) {
            setCursorX(savedX);
            setCursorY(savedY);
        } else {
            setCursorX(savedAltX);
            setCursorY(savedAltY);
        }
    }

    /**
     * Replaces each visible row, from the screen offset down to the last visible row, with a fresh
     * row from newTestRow and marks it dirty.
     */
    public void blankScreen() {
        int buffOffset = buffer.getScreenOffset();

        for (int i = 0x00000000, row = buffOffset; row < getRows() + buffOffset; row++, i++) {
            buffer.setRow(row, buffer.newTestRow(getColumns()));
            this.markDirty(i);
        }
    }

    /**
     * No bounds check: the cursor column must be within the tab-stop array.
     */
    public void setTabStop() {
        int cursorX = getCursorX();
        boolean[] tabStops = buffer.getTabStops();

        tabStops[cursorX] = true;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns -1 when no full bitmap exists or it has been recycled.
     */
    public int getBitmapWidth() {
        int r;

        if (fullBitmap != null && !fullBitmap.isRecycled()) {
            r = fullBitmap.getWidth();
        } else {
            r = -0x00000001;
        }

        return r;
    }

    /**
     * Returns -1 only when no full bitmap exists.
     */
    public int getBitmapHeight() {
        int r;

        if (fullBitmap != null) {
            r = fullBitmap.getHeight();
        } else {
            r = -0x00000001;
        }

        return r;
    }

    public ColorScheme getState() {
        return renderer.getColorScheme();
    }

    public boolean isCsiCursorControl() {
        return csiCursorControl;
    }

    /**
     * Reloads the stock scheme with the same id from ColorSchemes and gives the renderer a copy of
     * it, so local palette edits from setStateRange are dropped. The copy is made so the stock
     * object is not handed to the renderer; if copying fails, the old scheme stays and the trace
     * is printed.
     */
    public void refreshState() {
        final ColorScheme state = ColorSchemes.byId(renderer.getColorScheme().getId());

        try {
            renderer.setColorScheme(state.copy());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.notifyChange();
    }

    public SuggestionBatch getSelection() {
        return selection;
    }

    public CharMetrics getViewport() {
        return viewport;
    }

    /**
     * Returns null when no selection is set.
     */
    public Point getSelectionOrigin() {
        Point r;

        if (selection != null) {
            r = selection.getAnchor();
        } else {
            r = null;
        }

        return r;
    }

    /**
     * Rebuilds bitmaps only when their size changes. The full bitmap is handled only when t is
     * true; the preview is always checked at one third of w and h, so 1080 by 1920 gives 360 by
     * 640, with metrics whose width is also divided by three. An old bitmap is recycled before its
     * replacement is made. The return value is null if t has never been true.
     */
    public Bitmap constructBitmap2(final int w, final int h, final boolean t) throws OutOfMemoryError {
        Log.d("TerminalDisplay", "constructBitmap() called with: w = [" + w + "], h = [" + h + "], createBigBitmap = [" + t + "]");

        if (t) {
            if (fullBitmap == null || fullBitmap.getWidth() != w || fullBitmap.getHeight() != h) {
                if (fullBitmap != null) {
                    fullBitmap.recycle();
                }

                fullBitmap = renderer.createBitmap(w, h, viewport, TerminalRenderer.BitmapType.FULL_SCREEN);
            }
        }

        final CharMetrics preview2 = new CharMetrics(viewport.getWidth(), viewport.getHeight());
        preview2.setWidth(Math.round(preview2.getWidth() / 3.0f));

        final int preview2H = Math.round(h / 3.0f);
        final int preview2W = Math.round(w / 3.0f);

        if (smallBitmap == null || smallBitmap.getWidth() != preview2W || smallBitmap.getHeight() != preview2H) {
            if (smallBitmap != null) {
                smallBitmap.recycle();
            }

            smallBitmap = renderer.createBitmap(preview2W, preview2H, preview2, TerminalRenderer.BitmapType.SMALL_PREVIEW);
        }

        return fullBitmap;
    }

    /**
     * Calls the listener's onCursorMoved, if a listener is set.
     */
    protected void ringBell() {
        if (listener != null) {
            listener.onCursorMoved();
        }
    }

    /**
     * The wrap check runs before printing: a cursor sitting one past the last column with
     * wrap-at-end on first marks its row dirty, returns to column 0 and line-feeds, so the
     * character lands at the start of the next row. The row is marked dirty again afterwards, even
     * for control characters.
     */
    public void putChar(final char ch) {
        if (!locked) {
            if (!handleControl(ch)) {
                if (buffer.cursorColumn == buffer.columns && buffer.isWrapAtEnd()) {
                    this.markDirty(buffer.cursorRow - buffer.screenOffset);
                    buffer.carriageReturn();
                    lineFeed();
                }

                buffer.printChar(ch);
            }

            this.markDirty(buffer.cursorRow - buffer.screenOffset);
        }
    }

    /**
     * Out-of-range rows are ignored, so callers may mark -1 or rows without checking.
     */
    protected void markDirty(final int row) {
        if (row >= 0x00000000 && row < dirtyRows.length) {
            this.dirtyRows[row] = true;
        }
    }

    /**
     * end is exclusive.
     */
    protected void markDirtyRange(int start, final int end) {
        while (start < end) {
            this.markDirty(start++);
        }
    }

    /**
     * start chooses how the target row is limited. With 0, cy is used as given. Otherwise the
     * target stays at the top margin unless the cursor began above it (and start is not 2) or cy
     * is inside or below it, and it is cut to the bottom margin when the cursor began at or above
     * that margin or start is 2. With margins 5 to 15, start 1 and the cursor on row 8, cy 3 gives
     * row 5 and cy 20 gives row 15. The result is then clamped to the screen.
     */
    public void moveCursor(int cx, int cy, final int start) {
        int originCY = getCursorY();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();

        if (cx < 0) {
            cx = 0x00000000;
        }

        if (cx >= getColumns()) {
            cx = getColumns() - 0x00000001;
        }

        // Here scrollTop is reused as the target row, not the margin.
        switch (start) {
            case 0x00000000:
                scrollTop = cy;
                break;

            default:
                if (originCY < scrollTop && start != 0x00000002 || cy >= scrollTop) {
                    scrollTop = cy;
                }

                if ((originCY <= scrollBottom || start == 0x00000002) && scrollTop > scrollBottom) {
                    scrollTop = scrollBottom;
                }

                break;
        }

        if (scrollTop < 0) {
            scrollTop = 0x00000000;
        }

        if (scrollTop >= getRows()) {
            scrollTop = getRows() - 0x00000001;
        }

        setCursorX(cx);
        setCursorY(scrollTop);
        this.markDirty(originCY);
        this.markDirty(scrollTop);
    }

    /**
     * Mode 4 toggles insert mode and mode 20 toggles line-feed mode; mode 2 only logs, and other
     * modes do nothing.
     */
    public void setAnsiMode(final int mode, final boolean state) {
        switch (mode) {
            case 0x00000002:
                Log.d("Switch to V52 mode", String.valueOf(state));
                break;

            case 0x00000004:
                this.setInsertMode(state);
                break;

            case 0x00000014:
                Log.d("setMode", String.format("Set line feed to: %s", String.valueOf(state)));
                lineFeedMode = state;
                break;
        }
    }

    public void draw(final Canvas canvas) {
        renderer.drawBackground(canvas);
    }

    /**
     * A new selection is anchored at the cursor's screen-relative position.
     */
    public void setSelection(final SuggestionBatch selection) {
        this.selection = selection;

        if (this.selection != null) {
            this.selection.setSelected(new Point(getCursorX(), getCursorY()));
        }
    }

    /**
     * Frees the renderer's bitmap of that type and drops the local reference, so the next
     * constructBitmap2 call builds a new one.
     */
    public void setRenderMode(final TerminalRenderer.BitmapType mode) {
        renderer.recycle(mode);

        switch (mode) {
            case SMALL_PREVIEW:
                smallBitmap = null;
                break;

            case FULL_SCREEN:
                fullBitmap = null;
                break;

            default:
                break;
        }
    }

    public void setListener(final TerminalListener listener) {
        this.listener = listener;
    }

    public void setOutputListener(final EmulatorListener listener) {
        outputListener = listener;
    }

    /**
     * The renderer gets a copy, so later edits to the caller's scheme do not reach it. A copy
     * failure is reported through ErrorReporter and the old scheme stays.
     */
    public void setColorScheme(final ColorScheme state) {
        try {
            renderer.setColorScheme(state.copy());
        } catch (CloneNotSupportedException e) {
            ErrorReporter.getInstance().getListener().report(e);
        }
    }

    /**
     * The renderer's font is updated before the field changes.
     */
    public void setViewport(final CharMetrics viewport) {
        renderer.updateFont(viewport);
        this.viewport = viewport;
    }

    public void setTitles(final String title) {
        iconTitle = title;
        windowTitle = title;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    /**
     * Moves rows scrollTop to regionBottom - 1 down by one, working from the bottom up so no row
     * is overwritten before it moves. The old regionBottom row is lost and a blank row with the
     * current attributes goes in at scrollTop. Nothing happens unless scrollTop is above
     * regionBottom.
     */
    protected void shiftRegionDown(final boolean top, final int scrollTop, final int regionBottom) {
        if (scrollTop < regionBottom) {
            final int buffOffset = buffer.getScreenOffset();
            for (int row = regionBottom - 0x00000001; row >= scrollTop; row--) {
                final long[] currentRow = buffer.getRow(buffOffset + row);
                buffer.clearRow(buffOffset + row + 0x00000001);
                buffer.setRow(buffOffset + row + 0x00000001, currentRow);
            }

            buffer.setRow(buffOffset + scrollTop, buffer.newBlankRowWithAttributes(getColumns()));
            // The range starts one row above the region; markDirty ignores -1 when the region
            // starts at row 0.
            this.markDirtyRange(scrollTop - 0x00000001, regionBottom + 0x00000001);
        }
    }

    public void sendResponse(final byte[] response) {
        if (outputListener != null) {
            outputListener.sendBytes(response);
        }
    }

    /**
     * Applies SGR parameters to the cursor's attribute state, reading indexes 0 through codeNum
     * but never past the array. An empty array acts like 0 and resets everything.
     */
    public void applyAttributes(final int[] attr, final int codeNum) {
        int normalized;

        final CharAttributes state = buffer.getCursorState();

        if (attr.length == 0x00000000) {
            state.reset();
        } else {
            int i = 0x00000000;
            while (i <= codeNum && i < attr.length) {
                normalized = attr[i];

                switch (normalized) {
                    // Both -1 and 0 reset.
                    case 0xffffffff:
                    case 0x00000000:
                        state.reset();
                        break;

                    case 0x00000001:
                        state.setBold(true);
                        break;

                    case 0x00000004:
                        state.setUnderline(true);
                        break;

                    case 0x00000005:
                        state.setBlink(true);
                        break;

                    case 0x00000006:
                        state.setRapidBlink(true);
                        break;

                    case 0x00000007:
                        state.setInverse(true);
                        break;

                    case 0x0000000a:
                        state.setAltCharset(false);
                        break;

                    case 0x0000000b:
                        state.setAltCharset(true);
                        break;

                    case 0x00000015:
                    case 0x00000016:
                        state.setBold(false);
                        break;

                    case 0x00000018:
                        state.setUnderline(false);
                        break;

                    case 0x00000019:
                        state.setRapidBlink(false);
                        state.setBlink(false);
                        break;

                    case 0x0000001b:
                        state.setInverse(false);
                        break;

                    default:
                        // 38 passes the foreground test (30 to 39) and 48 the background test (40
                        // to 49), so extended colors reach this branch. Codes that match neither
                        // are skipped.
                        final boolean foreground = isForegroundColor(normalized);
                        final boolean background = isBackgroundColor(normalized);

                        if (!foreground && !background) {
                            break;
                        }

                        // For 38;5;n, i moves to the 5 and then to n; for [38, 5, 196], i goes 0,
                        // 1, 2 and the foreground becomes 196. The i++ after the switch then moves
                        // past n. These reads may go past codeNum.
                        if (isExtendedColor(normalized)) {
                            i++;

                            // 38;5;n / 48;5;n select an indexed color
                            if (i + 0x00000001 < attr.length && attr[i] == 0x00000005) {
                                int indx = attr[++i];

                                if (foreground) {
                                    state.setForeColor(indx);
                                } else {
                                    state.setBackColor(indx);
                                }
                            }
                        } else {
                            if (foreground) {
                                state.setForeColor(foregroundColorIndex(normalized));
                            } else {
                                state.setBackColor(backgroundColorIndex(normalized));
                            }
                        }

                        break;
                }

                i++;
            }
        }
    }

    /**
     * A cursor above the bottom margin, or below it but not on the last row, just moves down one.
     * Without margins, a cursor on the last row makes the buffer advance a line and that row is
     * cleared. With margins set, the region scrolls up.
     */
    protected void lineFeed() {
        int cy = getCursorY();
        int scrollBottom = getScrollBottom();
        int scrollTop = getScrollTop();

        if ((cy < scrollBottom) || ((cy < getRows() - 0x00000001) && (cy > getScrollBottom()))) {
            setCursorY(++cy);
        } else if (!isScrollRegionSet()) {
            if (cy >= getRows() - 0x00000001) {
                buffer.advanceLine();
                // Re-applies the same screen-relative row so the absolute cursor row is rebuilt
                // from the screen offset as it stands after advanceLine.
                setCursorY(cy);

                final int buffOffset = buffer.getScreenOffset();
                buffer.clearRow(buffOffset + cy);
                this.markAllDirty();
            }
        } else {
            shiftRegionUp(isScrollRegionSet(), scrollTop, scrollBottom);
        }
    }

    /**
     * The display is locked while rows are rebuilt, so putChar drops input and notifyChange stays
     * silent. Columns are reflowed before rows are shifted, and both use the screen offset read
     * here. An exception is printed, and the cursor clamping and dirty-flag rebuild still run.
     */
    public void resize(final int rows, final int columns) {
        setLocked(true);

        int oldRows = getRows();
        int oldColumns = getColumns();
        int buffOffset = buffer.getScreenOffset();

        try {
            reflowLines(columns, rows, oldRows, oldColumns, buffOffset);
            shiftCells(rows, columns, oldRows, oldColumns, buffOffset);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        int x = getCursorX();
        int y2 = getCursorY();

        if (y2 >= rows) {
            y2 = rows - 1;
        }

        if (x >= columns) {
            x = columns - 1;
        }

        setCursorX(x);
        setCursorY(y2);
        // Must come after shiftCells, because the dirty array is sized from the new row count.
        this.allocateDirty();

        // Entering the alternate screen leaves no rows dirty; the primary screen marks every row
        // for a redraw.
        if (isAlternateScreen()) {
            this.clearDirty();
        } else {
            this.markAllDirty();
        }

        setLocked(false);

        // Saved positions are only cut when strictly larger than the new size, and the new value
        // is the last column or row.
        if (getSavedX() > columns) {
            setSavedX(columns - 1);
        }

        if (getSavedY() > rows) {
            setSavedY(rows - 1);
        }
    }

    /**
     * Parameter 5 sends the fixed answerback bytes. Parameter 6 sends a cursor report of the form
     * ESC [ row ; column R, with 1-based numbers and a "?" after the bracket when question is
     * true. The row is counted from the top margin when the buffer flag set by private mode 6 is
     * on; a cursor at column 4, row 2 with no flag gives ESC[3;5R. Other parameters are ignored.
     */
    public void handleDeviceReport(final int param, final boolean question) {
        String response;
        final int x = getCursorX() + 1;

        switch (param) {
            case 0x00000005:
                this.sendResponse(TerminalCodes.ANSWERBACK);
                break;

            case 0x00000006:
                int y;

                if (buffer.isReverseWrap()) {
                    y = getCursorY() - getScrollTop() + 1;
                } else {
                    y = getCursorY() + 1;
                }

                String format;

                if (question) {
                    format = "%c[?%d;%dR";
                } else {
                    format = "%c[%d;%dR";
                }

                // Locale.US keeps the digits ASCII whatever the device locale.
                response = String.format(Locale.US, format, (char) 0x0000001b, y, x);

                this.sendResponse(response.getBytes());
                break;
        }
    }

    public void setWindowTitle(final String title) {
        windowTitle = title;
    }

    /**
     * Only an actual change of state does anything. Entering copies the primary margins to the
     * alternate ones and clears the dirty flags; leaving marks every row dirty. If the two
     * buffers' sizes differ and an output listener is set, the newly active buffer is resized to
     * match the other one.
     */
    protected final void setAlternateScreen(final boolean alternate) {
        if (this.alternateScreen != alternate) {
            this.alternateScreen = alternate;

            if (this.alternateScreen) {
                buffer = buffers[0x00000001];

                if (buffer.getColumns() != buffers[0x00000000].getColumns() || buffer.getRows() != buffers[0x00000000].getRows()) {
                    if (outputListener != null) {
                        resize(buffers[0x00000000].getRows(), buffers[0x00000000].getColumns());
                    }
                }

                altMarginTop = marginTop;
                altMarginBottom = marginBottom;
                clearDirty();
            } else {
                buffer = buffers[0x00000000];

                if (buffer.getColumns() != buffers[0x00000001].getColumns() || buffer.getRows() != buffers[0x00000001].getRows()) {
                    if (outputListener != null) {
                        resize(buffers[0x00000001].getRows(), buffers[0x00000001].getColumns());
                    }
                }

                markAllDirty();
            }
        }
    }

    /**
     * Moves rows scrollTop + 1 through scrollBottom up by one; the old scrollTop row is lost and a
     * blank row with the current attributes goes in at scrollBottom. Each row reference is read
     * before its slot is cleared and stored at the slot above.
     */
    protected void shiftRegionUp(final boolean top, final int scrollTop, final int scrollBottom) {
        final int buffOffset = buffer.getScreenOffset();
        for (int i = scrollTop + 0x00000001; i < scrollBottom + 0x00000001; i++) {
            final long[] currentRow = buffer.getRow(buffOffset + i);
            buffer.clearRow(buffOffset + i);
            buffer.setRow(buffOffset + i - 0x00000001, currentRow);
        }

        buffer.setRow(buffOffset + scrollBottom, buffer.newBlankRowWithAttributes(getColumns()));
        this.markDirtyRange(scrollTop - 0x00000001, scrollBottom + 0x00000001);
    }

    /**
     * Returns true for every code from 0 to 31 and for the two extra codes, including those with
     * no case here, so putChar never prints them. For other codes it returns false and changes
     * nothing.
     */
    public boolean handleControl(final int ch) {
        boolean result;

        if ((ch >= 0x00000000 && ch <= 0x0000001f) || ch == 0x0000fffd || ch == 0x0000afaf) {
            result = true;

            switch (ch) {
                case 0x00000008:
                    buffer.backspace(true);
                    this.markDirty(getCursorY());
                    break;

                case 0x00000007:
                    this.ringBell();
                    break;

                case 0x0000d:
                    buffer.carriageReturn();
                    break;

                // LF, VT and FF are all handled as a line feed.
                case 0x0000a:
                case 0x0000b:
                case 0x0000c:
                    lineFeed();
                    break;

                case 0x00000009:
                    buffer.tabForward();
                    this.markDirty(getCursorY());
                    break;

                case 0x0000afaf:
                    buffer.backspace(false);
                    break;

                case 0x0000000e:
                    buffer.getCursorState().setAltCharset(true);
                    break;

                case 0x0000000f:
                    buffer.getCursorState().setAltCharset(false);
                    break;

                default:
                    break;
            }
        } else {
            result = false;
        }

        return result;
    }

    public ScreenBackBuffer getBuffer() {
        return buffer;
    }

    /**
     * Clamps to the columns of the active buffer; no value can reach one past the last column
     * through here.
     */
    public void setCursorX(int x) {
        if (x < 0) {
            x = 0;
        }

        if (x >= getColumns()) {
            x = getColumns() - 1;
        }

        buffer.setCursorColumn(x);
    }

    /**
     * The bottom margin is cut to the last row, so with 24 rows a call with 5 and 30 gives margins
     * 5 to 23. A span of zero or less resets the primary margins to the full screen. Either way
     * the cursor goes home: to column 0 and to the marginTop field or row 0, depending on the flag
     * set by private mode 6.
     */
    public void setMargins2(int top, int bot) {
        Log.d("TerminalDisplay", String.format("setMargins(int top = %d, int bot = %d)", top, bot));

        if (bot >= getRows()) {
            bot = getRows() - 1;
        }

        if (bot - top > 0) {
            this.setMarginTop(top);
            this.setMarginBottom(bot);
            setCursorX(0x00000000);

            if (buffer.isReverseWrap()) {
                top = marginTop;
            } else {
                top = 0;
            }

            setCursorY(top);
        } else {
            marginTop = 0x00000000;
            marginBottom = getRows() - 1;
            setCursorX(0x00000000);
            setCursorY(0x00000000);
        }
    }

    /**
     * Handles DEC private modes named in the log texts below; unknown modes are ignored.
     */
    public void setPrivateMode(final int mode, final boolean state) {
        switch (mode) {
            case 0x00000001:
                csiCursorControl = state;
                Log.d("setMode", String.format("Control cursor via CSI = %s", String.valueOf(state)));
                break;

            case 0x00000002:
                Log.d("Switch to V52 mode", String.valueOf(state));
                break;

            // Column mode: resets the primary margins, homes the cursor, clears the visible rows,
            // marks them dirty, then asks the listener for 132 or 80 columns.
            case 0x00000003:
                marginTop = 0x00000000;
                marginBottom = getRows() - 0x00000001;
                moveCursor(0x00000000, 0x00000000, 0x00000000);
                clearLines();

                if (state) {
                    Log.d("setMode", "Set size to 132");
                } else {
                    Log.d("setMode", "Set size to 80");
                }

                this.markDirtyRange(0x00000000, getRows());
                this.notifyResize(state);
                break;

            case 0x00000005:
                Log.d("setMode", String.format("Reverse video = %s", String.valueOf(state)));
                reverseVideo = state;
                this.markDirtyRange(0x00000000, getRows());
                break;

            // Besides setting the buffer flag, the cursor goes home to the top margin (when on) or
            // row 0, and column 0.
            case 0x00000006:
                Log.d("setMode", String.format("Indepent lines on screen = %s", String.valueOf(state)));
                buffer.setReverseWrap(state);

                if (state) {
                    setCursorY(getScrollTop());
                } else {
                    setCursorY(0x00000000);
                }

                setCursorX(0x00000000);
                break;

            case 0x00000007:
                Log.d("setMode", String.format("SetAutoWrapLineMode = %s", String.valueOf(state)));
                buffer.setWrapAtEnd(state);
                break;

            case 0x00000008:
                Log.d("setMode", String.format("Set auto-repeate mode = %s", String.valueOf(state)));
                break;

            case 0x00000014:
                Log.d("setMode", String.format("Set line feed to: %s", String.valueOf(state)));
                lineFeedMode = state;
                break;

            case 0x00000019:
                this.setCursorVisible(state);
                break;

            case 0x0000002f:
                Log.d("setMode", String.format("Alternate screen using = %s", String.valueOf(state)));
                this.setAlternateScreen(state);
                break;

            case 0x00000417:
                Log.d("setMode", String.format("Alternate screen using with clearing= %s", String.valueOf(state)));

                // Leaving with clearing wipes the alternate screen's margin region while it is
                // still active, then switches back.
                if (!state) {
                    if (alternateScreen) {
                        final int fromY = getScrollTop();
                        final int height = getScrollBottom() - getScrollTop() + 0x00000001;
                        buffer.fillAttributes(0x00000000, fromY, getColumns(), height);
                        this.markDirtyRange(0x00000000, getRows());
                    }
                }

                this.setAlternateScreen(state);
                break;

            case 0x00000419:
                Log.d("setMode", String.format("Alternate screen using with saving cursor = %s", String.valueOf(state)));

                // The cursor is saved before the switch, so it lands in the primary slot. The
                // matching restore comes after switching back, so it reads that same slot. On
                // entry the region is cleared after the switch, so the alternate buffer is
                // cleared.
                if (state) {
                    saveCursor();
                }

                this.setAlternateScreen(state);

                if (state) {
                    final int fromY = getScrollTop();
                    final int height = getScrollBottom() - getScrollTop() + 0x00000001;
                    buffer.fillAttributes(0x00000000, fromY, getColumns(), height);
                }

                if (!state) {
                    restoreCursor();
                }

                break;
        }
    }

    public void setIconTitle(final String title) {
        iconTitle = title;
    }

    /**
     * Moves down (or up when reverse is true) by one row; at the bottom (or top) margin the region
     * scrolls instead.
     */
    public void advanceLine(final boolean reverse) {
        int cy = getCursorY();

        if (!reverse) {
            if (cy == getScrollBottom()) {
                shiftRegionUp(this.isScrollRegionSet(), getScrollTop(), getScrollBottom());
            } else {
                this.moveCursor(getCursorX(), cy + 0x00000001, 0x00000000);
            }
        } else {
            if (cy == getScrollTop()) {
                shiftRegionDown(this.isScrollRegionSet(), getScrollTop(), getScrollBottom());
            } else {
                this.moveCursor(getCursorX(), cy - 0x00000001, 0x00000000);
            }
        }
    }

    /**
     * Synchronized so the snapshot does not interleave with scrollViewUp, scrollViewDown or
     * getPreviewBitmap.
     */
    public synchronized CellBuffer snapshot() {
        return new CellBuffer(getRows(), getColumns(), buffer.getVisibleLines());
    }

    /**
     * Clamps y to the visible rows, then stores it as an absolute buffer row by adding the screen
     * offset.
     */
    public void setCursorY(int y) {
        int buffOffset = buffer.getScreenOffset();
        int rows = getRows();

        if (y < 0) {
            y = 0;
        }

        if (y >= rows) {
            y = rows - 1;
        }

        buffer.setCursorRow(y + buffOffset);
    }

    public void resizeBitmaps(final int width, final int height) {
        renderer.scrollBitmap(width, height, TerminalRenderer.BitmapType.FULL_SCREEN);
        renderer.scrollBitmap(width / 3.0f, height / 3.0f, TerminalRenderer.BitmapType.SMALL_PREVIEW);
    }

    public void setInsertMode(final boolean insertMode) {
        buffer.setInsertMode(insertMode);
    }

    /**
     * Moves the draw offset by height but never past the screen offset. With a draw offset of 90
     * and a screen offset of 100, a call with 20 stops at 100.
     */
    public synchronized void scrollViewDown(int height) {
        height = buffer.getDrawOffset() + height;
        final int screenOffset = buffer.getScreenOffset();
        final int drawOffset = height <= screenOffset ? height : screenOffset;
        buffer.setDrawOffset(drawOffset);
    }

    public void setStateRange(final int index, final int color) {
        final ColorScheme colorScheme = renderer.getColorScheme();

        colorScheme.setColor(index, color);
        renderer.setColorScheme(colorScheme);
        this.notifyChange();
    }

    public void setCursorVisible(final boolean visible) {
        cursorVisibleFlag = visible;
    }

    public long[][] getLines() {
        return buffer.getVisibleLines();
    }

    public int getBufferOffset() {
        return buffer.getScreenOffset();
    }

    /**
     * Adds height to the draw offset with a floor of 0, so callers pass a negative height to
     * scroll back.
     */
    public synchronized void scrollViewUp(int height) {
        height = buffer.getDrawOffset() + height;
        final int buffOffset = height < 0 ? 0 : height;
        buffer.setDrawOffset(buffOffset);
    }

    public void setOriginMode(final boolean attr) {
        buffer.setInvisibleAttr(attr);
    }

    /**
     * Converts the screen-relative cursor row to pixels from the character height and the negated
     * font descent.
     */
    public int getCursorPixelY() {
        int y = getCursorY();
        float charHeight = viewport.getCharHeight();
        float baseLine = -viewport.getDescent();
        return CoordinateMapper.toPixelY(y, charHeight, baseLine);
    }

    public void setScrollbackSize(final int bufferOffset) {
        buffer.setScrollbackLimit(bufferOffset);
    }

    public void setOnlineMode(final boolean online) {
        Log.d("TerminalDisplay", "SetOnlineMode = " + Boolean.toString(online));
        this.online = online;
    }

    public int getScrollEnd() {
        return buffer.getDrawOffset();
    }

    /**
     * Does nothing while no preview bitmap exists. When the viewport changed, the renderer gets
     * one-third-width metrics; otherwise null metrics are passed, and the renderer is expected to
     * keep its current metrics.
     */
    public synchronized Bitmap getPreviewBitmap(final boolean viewportChanged) {
        CharMetrics viewport2 = null;

        if (smallBitmap != null) {
            if (viewportChanged) {
                viewport2 = new CharMetrics(viewport.getWidth(), viewport.getHeight());
                viewport2.setWidth(Math.round(viewport2.getWidth() / 3.0f));
                renderer.updateFont(viewport2);
            }

            smallBitmap = renderer.getBitmap(viewport2, TerminalRenderer.BitmapType.SMALL_PREVIEW, viewportChanged);
        }

        return smallBitmap;
    }

    /**
     * Mode 0 erases from the cursor to the end of the screen, mode 1 from the top margin to the
     * cursor, and mode 2 the whole screen; the rows are marked dirty. A failure is reported, and
     * the cursor and margins are logged with the trace.
     */
    public void eraseDisplay(final int mode) {
        final int cx = getCursorX();
        final int cy = getCursorY();
        final int scrollTop = getScrollTop();
        final int scrollBottom = getScrollBottom();

        try {
            switch (mode) {
                case 0x00000000:
                    buffer.fillAttributes(cx, cy, getColumns() - cx, 0x00000001);
                    buffer.fillAttributes(0x00000000, cy + 0x00000001, getColumns(), scrollBottom - cy + 0x00000001);
                    this.markDirtyRange(cy, scrollBottom + 0x00000001);
                    break;

                case 0x00000001:
                    buffer.fillAttributes(0x00000000, cy, cx + 0x00000001, 0x00000001);
                    buffer.fillAttributes(0x00000000, scrollTop, getColumns(), cy - scrollTop);
                    this.markDirtyRange(0x00000000, cy);
                    break;

                case 0x00000002:
                    buffer.fillAttributes(0x00000000, 0x00000000, getColumns(), getRows());
                    this.markDirtyRange(0x00000000, getRows());
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().getListener().report(e);
            Log.e("args:", String.format("Cursor: (%d:%d) Scroll regions: %d %d", cx, cy, scrollTop, scrollBottom));
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 erases column 0 through the cursor, mode 0 the cursor through the end of the line,
     * and mode 2 the whole line. Any other mode gives a count of 0.
     */
    public void eraseLine(final int mode) {
        int from = 0;
        int oneAfterTo = 0;
        final int cx = getCursorX();
        final int cy = getCursorY();

        switch (mode) {
            case 0x00000001:
                oneAfterTo = cx + 0x00000001;
                break;

            case 0x00000000:
                from = cx;
                oneAfterTo = getColumns();
                break;

            case 0x00000002:
                oneAfterTo = getColumns();
                break;
        }

        final int count = oneAfterTo - from;
        buffer.fillAttributes(from, cy, count, 0x00000001);
        this.markDirty(cy);
    }

    public void setSmoothRendering(final boolean enabled) {
        renderer.setCursorVisible(enabled);
    }

    public long[][] getBufferLines() {
        return buffer.snapshotLines();
    }

    public Bitmap renderFullBitmap(final boolean viewportChanged) {
        return renderer.getBitmap(viewport, TerminalRenderer.BitmapType.FULL_SCREEN, viewportChanged);
    }

    /**
     * Snaps the view back to the live screen after the user has scrolled into scrollback.
     */
    public void syncOffset() {
        if (buffer.getDrawOffset() != buffer.getScreenOffset()) {
            buffer.setDrawOffset(buffer.getScreenOffset());
        }
    }

    /**
     * 3 clears every tab stop and 0 clears only the one at the cursor; other values do nothing.
     */
    public void clearTabs(final int flag) {
        switch (flag) {
            case 0x00000003:
                clearAllTabStops();
                break;

            case 0x00000000:
                clearTabStop();
                break;
        }
    }

    public int getCursorX() {
        return buffer.getCursorColumn();
    }

    /**
     * Takes a 1-based row, so 1 becomes row 0.
     */
    public void setCursorRow(final int cy) {
        this.setCursorY(cy - 0x00000001);
    }

    public int getCursorY() {
        return buffer.getCursorRow() - buffer.getScreenOffset();
    }

    public void moveCursorRow(final int dy) {
        this.setCursorY(getCursorY() + dy);
    }

    public boolean isViewAtEnd() {
        return buffer.getDrawOffset() == buffer.getScreenOffset();
    }

    /**
     * Passes start 2 when the flag from private mode 6 is on, so moveCursor limits the row to the
     * margins; otherwise it uses start 0 and keeps the current row as given.
     */
    public void setCursorPosition(final int x) {
        moveCursor(x, getCursorY(), buffer.isReverseWrap() ? 2 : 0);
        this.markDirty(getCursorY());
    }

    public int getRows() {
        return buffer.getRows();
    }

    public void tabForward(final int arg) {
        for (int i = 0x00000000; i < arg; i++) {
            buffer.tabForward();
        }

        this.markDirty(getCursorY());
    }

    public int getColumns() {
        return buffer.getColumns();
    }

    public void tabBackward(final int arg) {
        for (int i = 0x00000000; i < arg; i++) {
            buffer.tabBackward();
        }

        this.markDirty(getCursorY());
    }

    public boolean isLineFeedMode() {
        return lineFeedMode;
    }

    /**
     * count is capped at the room left on the line. With 80 columns, the cursor at 10 and n = 3,
     * cells 10 to 76 move to 13 to 79, the last three cells are dropped and cells 10 to 12 get
     * blanks with the current attributes. System.arraycopy copies overlapping ranges in the same
     * array correctly.
     */
    public void insertChars(final int n) {
        final CharAttributes state = buffer.getCursorState();
        final int offset = getCursorX();
        final int cy = getCursorY();
        final int scrOffset = buffer.getScreenOffset();
        final int count = Math.min(buffer.getColumns() - offset, n);
        long blank;
        final long[] currLine = buffer.getRow(scrOffset + cy);

        blank = CellUtils.packCell(' ', state.getForeColor(), state.getBackColor(), state.isBold(), false, state.isUnderline(),
                state.isBlink() || state.isRapidBlink(), false, state.isInverse(), buffer.isInvisibleAttr(), state.isStrike(),
                false);

        // shift the rest of the line right and fill the gap with blanks
        System.arraycopy(currLine, offset, currLine, offset + count, currLine.length - count - offset);

        for (int k = offset; k < offset + count; k++) {
            currLine[k] = blank;
        }

        this.markDirty(cy);
    }

    public int getScrollTop() {
        int r;

        if (!alternateScreen) {
            r = marginTop;
        } else {
            r = altMarginTop;
        }

        return r;
    }

    public void deleteChars(final int n) {
        buffer.deleteChars(getCursorX(), getCursorY(), n);
        this.markDirty(getCursorY());
    }

    protected int getScrollBottom() {
        int r;

        if (!alternateScreen) {
            r = marginBottom;
        } else {
            r = altMarginBottom;
        }

        return r;
    }

    public void eraseChars(final int n) {
        final int offset = getCursorX();
        final int cy = getCursorY();
        final int count = Math.min(getColumns() - offset, n);
        buffer.fillAttributes(offset, cy, count, 0x00000001);
        this.markDirty(getCursorY());
    }

    /**
     * Sends the cursor position and then a redraw request, only when online, unlocked and a
     * listener is set.
     */
    public void notifyChange() {
        if (online && !isLocked() && listener != null) {
            listener.onSizeChanged(getCursorX(), getCursorY());
            listener.onRedraw();
        }
    }

    /**
     * Deletes from max(cursor, top margin) down. scrollTop and cursorY are reused for that start
     * row and for the count, min(n, rows left in the region). Each pass removes the start row and
     * inserts a separate clone of the blank row at the bottom margin, so no two rows share an
     * array. With the cursor on row 5, margins 0 to 23 and n = 3, three rows are removed at 5.
     */
    public void deleteLines(final int n) {
        int cursorY = getCursorY();
        int scrollTop = getScrollTop();
        final int scrollBottom = getScrollBottom();
        scrollTop = Math.max(cursorY, scrollTop);
        cursorY = Math.min(n, scrollBottom - scrollTop + 0x00000001);
        final long[] baseLine = buffer.newBlankRowWithAttributes(getColumns());
        final int buffOffset = buffer.getScreenOffset();

        if (n + getCursorY() >= getScrollTop() && getCursorY() < getScrollBottom()) {
            for (int i = 0x00000000; i < cursorY; i++) {
                buffer.removeRow(buffOffset + scrollTop);
                buffer.insertRow(buffOffset + scrollBottom, org.apache.commons.lang3.ArrayUtils.clone(baseLine));
            }

            this.markDirtyRange(scrollTop, scrollBottom + 0x00000001);
        }
    }

    /**
     * Repeats a one-row scroll arg times; a count of 0 or less does nothing.
     */
    public void scrollRegionDown(final int arg) {
        for (int i = 0x00000000; i < arg; i++) {
            shiftRegionDown(this.isScrollRegionSet(), getScrollTop(), getScrollBottom());
        }
    }

    public boolean isReverseVideo() {
        return reverseVideo;
    }

    public void scrollRegionUp(final int arg) {
        for (int i = 0x00000000; i < arg; i++) {
            shiftRegionUp(this.isScrollRegionSet(), getScrollTop(), getScrollBottom());
        }
    }

    public boolean isAlternateScreen() {
        return alternateScreen;
    }

    protected void clearLines() {
        final int buffOffset = buffer.getScreenOffset();
        for (int i = buffOffset; i < getRows() + buffOffset; i++) {
            buffer.clearRow(i);
        }
    }

    /**
     * Copies the cell left of the cursor n times, stopping at the end of the line, and moves the
     * cursor past the copies. With the cursor at 5, n = 10 and an 80-cell line, cells 5 to 14 are
     * filled and the cursor ends at 15. Column 0 has no cell to repeat, so nothing happens.
     */
    public void repeatLastChar(final int n) {
        if (getCursorX() == 0x00000000) {
            return;
        }

        final long[] line = buffer.getRow(buffer.getScreenOffset() + getCursorY());
        final long cell = line[getCursorX() - 0x00000001];
        final int x = getCursorX();
        final int count = Math.min(n, line.length - x);

        for (int i = 0x00000000; i < count; i++) {
            line[x + i] = cell;
        }

        buffer.setCursorColumn(x + count);
        this.markDirty(getCursorY());
    }

    /**
     * Inverse of deleteLines: each pass drops the row at the bottom margin and inserts a separate
     * blank clone at max(cursor, top margin), so the rows between move down.
     */
    public void insertLines(final int n) {
        final int cy = getCursorY();
        final int scrollTop = getScrollTop();
        final int scrollBottom = getScrollBottom();
        final int buffOffset = buffer.getScreenOffset();

        if (n + getCursorY() >= getScrollTop() && getCursorY() < getScrollBottom()) {
            final int top = Math.max(cy, scrollTop);
            final int count = Math.min(n, scrollBottom - top + 0x00000001);

            final long[] baseLine = buffer.newBlankRowWithAttributes(getColumns());

            for (int i = 0x00000000; i < count; i++) {
                buffer.removeRow(buffOffset + scrollBottom);
                buffer.insertRow(buffOffset + top, org.apache.commons.lang3.ArrayUtils.clone(baseLine));
            }

            this.markDirtyRange(top, scrollBottom + 0x00000001);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Restores one palette entry to the value held by the stock scheme with the same id.
     */
    public void setCharStyle(final int arg) {
        final ColorScheme colorScheme = renderer.getColorScheme();

        colorScheme.setColor(arg, ColorSchemes.byId(colorScheme.getId()).getColor(arg));
        this.notifyChange();
    }

    public boolean isCursorVisible() {
        return cursorVisibleFlag;
    }

    /**
     * True whenever the active margins are narrower than the full screen.
     */
    protected boolean isScrollRegionSet() {
        return getScrollTop() != 0x00000000 || getScrollBottom() != getRows() - 0x00000001;
    }

    /**
     * Also returns to column 0. At the bottom margin the region scrolls; on the last screen row
     * below the margins nothing moves.
     */
    public void index() {
        this.setCursorX(0x00000000);

        final int cy = getCursorY();

        if (cy == getScrollBottom()) {
            shiftRegionUp(this.isScrollRegionSet(), getScrollTop(), getScrollBottom());
        } else if (cy < getRows() - 0x00000001) {
            this.markDirty(cy);
            this.setCursorY(cy + 0x00000001);
            this.markDirty(cy + 0x00000001);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getName() + "\r\n" + buffer.toString();
    }


}
