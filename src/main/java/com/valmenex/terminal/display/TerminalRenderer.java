/*
 * Draws a terminal's cell snapshot into two cached offscreen ARGB bitmaps, a full-screen one and a
 * small preview, each paired with its own canvas. For each type, createBitmap must run first: it
 * allocates the bitmap and canvas and shifts the canvas down by the font baseline. getBitmap with
 * forceRedraw then rebuilds the paints and draws background, cell runs and cursor, plus a hint
 * overlay on the full-screen bitmap only; without forceRedraw it returns the cached bitmap. Each
 * line is split into runs of cells with equal attributes, and text between the selection origin
 * and the cursor is underlined. A colour scheme must be set before a forced redraw, because run
 * drawing reads it without a null check.
 */
package com.valmenex.terminal.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.session.Candidate;
import com.valmenex.terminal.session.SuggestionBatch;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.util.CoordinateMapper;

public class TerminalRenderer {

    /**
     * Source of the snapshot, cursor position, selection and reverse-video flag read on every
     * redraw.
     */
    private final TerminalDisplay terminal;
    private Paint textPaint;
    private Paint cursorPaint;
    /**
     * Renderer-side switch that only gates the cursor on the full-screen bitmap, on top of the
     * terminal's own visibility check.
     */
    private boolean cursorVisible = true;
    private int backgroundColor = Color.BLACK;
    private ColorScheme colorScheme;
    /**
     * Each bitmap is paired with the canvas that draws into it; both are set together in
     * createBitmap and cleared together in recycle.
     */
    private Bitmap fullScreenBitmap;
    private Bitmap previewBitmap;
    private Canvas fullScreenCanvas;
    private Canvas previewCanvas;

    public TerminalRenderer(TerminalDisplay terminal) {
        this.terminal = terminal;
    }

    /**
     * Copies the paint so that underlining selected characters leaves the caller's run paint
     * unchanged.
     */
    private Paint makeUnderlinePaint(Paint src) {
        Paint underline = new Paint(src);
        underline.setUnderlineText(true);
        return underline;
    }

    /**
     * Fills a cell-high rectangle whose top and bottom are the baseline plus the font's cell
     * offsets; a null canvas or paint draws nothing.
     */
    private void fillRect(Canvas canvas, int x, int baseline, int width,
                          int offsetTop, int offsetBottom, Paint paint) {
        if (canvas == null) {
            return;
        }
        if (paint == null) {
            return;
        }
        canvas.drawRect(x, baseline + offsetTop, x + width, baseline + offsetBottom, paint);
    }

    /**
     * Draws a single run of same-attribute cells.
     */
    private void drawRun(Canvas canvas, int rowIndex, CharMetrics metrics, Paint paint,
                         char[] line, int offset, int row, boolean isCursorCell, int startCol,
                         int startX, int count, long attrs, int bg, int fg) {
        // Clips to this run's cells, from startX across count character widths and from cell top
        // to cell bottom around the baseline row. drawPaint then fills only the run, using the
        // background colour that drawLine put in the paint before the call.
        canvas.clipRect(startX, metrics.getCellTop() + row,
                startX + metrics.getCharWidth() * count, metrics.getCellBottom() + row);
        canvas.drawPaint(paint);

        // Inverse compared against the reverse flag picks the text colour, so reverse video swaps
        // which of fg and bg gets used.
        if (CellUtils.isInverse(attrs) != isCursorCell) {
            paint.setColor(colorScheme.getColor(bg));
        } else {
            paint.setColor(colorScheme.getColor(fg, CellUtils.isBold(attrs)));
        }
        // A selection spans from this origin to the cursor position; when there is no selection,
        // or the row lies outside that range, the whole run is drawn in one call.
        Point selEnd = terminal.getSelectionOrigin();
        int lastRow = terminal.getCursorY();
        if (selEnd == null || rowIndex < selEnd.y || rowIndex > lastRow) {
            // Draws offset + 1 characters from the start of the buffer, which is the whole run as
            // drawLine filled it.
            canvas.drawText(line, 0, offset + 1, startX, row, paint);
        } else {
            Paint segmentPaint = makeUnderlinePaint(paint);
            int lastCursorCol = terminal.getCursorX();
            // Inside the selection range each character is drawn alone at its own column, so
            // underlining can change mid-run. On the origin row, columns from the origin x are
            // underlined, stopping before the cursor column when both share a row. Every row
            // strictly between is underlined in full, and on the cursor row, columns left of the
            // cursor. Example with origin (3,2) and cursor (5,4): row 2 underlines columns 3 and
            // up, row 3 all columns, row 4 columns 0 to 4.
            for (int i = 0; i < offset + 1; ++i) {
                int cursorCol = startCol + i;
                boolean forceUnderline = (cursorCol < lastCursorCol && rowIndex == lastRow) ||
                        rowIndex < lastRow;
                boolean boundsOk = rowIndex == selEnd.y && cursorCol >= selEnd.x;
                boolean inMiddle = cursorCol < lastCursorCol && rowIndex > selEnd.y;
                boolean betweenRows = rowIndex > selEnd.y && rowIndex < lastRow;
                if (forceUnderline && boundsOk || inMiddle || betweenRows) {
                    canvas.drawText(line, i, 1, CoordinateMapper.columnToX(cursorCol,
                            metrics.getCharWidth()), row, segmentPaint);
                } else {
                    canvas.drawText(line, i, 1, CoordinateMapper.columnToX(cursorCol,
                            metrics.getCharWidth()), row, paint);
                }
            }
        }
    }

    /**
     * Builds one text paint per redraw and reuses it for every row; drawLine overwrites its
     * colour, underline and bold for each run.
     */
    private void drawCells(Canvas canvas, CellBuffer lines, CharMetrics metrics) {
        long[][] cells = lines.getCells();
        Paint paint = createTextPaint(metrics);
        for (int rowIndex = 0, size = cells.length; rowIndex < size; rowIndex++) {
            drawLine(canvas, cells[rowIndex], rowIndex, metrics, paint);
        }
    }

    /**
     * Draws nothing when the canvas is null or the terminal returns no snapshot.
     */
    private void drawContent(Canvas canvas, CharMetrics fontMetrics) {
        if (canvas != null) {
            CellBuffer lines = terminal.snapshot();
            if (lines != null) {
                drawCells(canvas, lines, fontMetrics);
            }
        }
    }

    /**
     * Writes text from a cell position, wrapping to column 0 of the next row when it would pass
     * the width of the snapshot's first row, so the snapshot needs at least one row. Example at
     * width 80, starting at column 75, with 10 characters: characters 0 to 4 are drawn at column
     * 75, then 5 to 9 at column 0 of the next row.
     */
    private void drawWrappedText(Canvas canvas, CharMetrics fontMetrics, String text,
                                 Point location, Paint paint) {
        int maxWidth = terminal.snapshot().getCells()[0].length;
        int leftToDraw = text.length();
        int offset = 0;
        int nextLength = 0;
        int column = location.x;
        int row = location.y;
        while (leftToDraw > 0) {
            int startX = CoordinateMapper.columnToX(column, fontMetrics.getCharWidth());
            int startY = CoordinateMapper.rowToY(row, (float) fontMetrics.getBaseline(),
                    (float) fontMetrics.getCellBottom());
            int lengthToDraw = leftToDraw;
            if (column + offset + leftToDraw > maxWidth) {
                int i = maxWidth - column;
                lengthToDraw = (i < leftToDraw) ? i : leftToDraw;
                row++;
                column = 0;
                nextLength = lengthToDraw;
                leftToDraw -= lengthToDraw;
            } else {
                leftToDraw = 0;
            }
            // The String overload of drawText takes a start and an end index, hence offset +
            // lengthToDraw.
            canvas.drawText(text, offset, offset + lengthToDraw, startX,
                    startY, paint);
            offset = nextLength;
        }
    }

    /**
     * Splits a row into runs: a run grows while the next cell's attributes match, and a
     * double-width character ends its run and also consumes the column after it. buffer holds only
     * the current run's characters, from index 0; a null row draws nothing.
     */
    private void drawLine(Canvas canvas, long[] cells, int rowIndex, CharMetrics metrics,
                          Paint paint) {
        if (cells == null) {
            return;
        }
        int totalColumns = cells.length;
        char[] buffer = new char[totalColumns];
        final int bufferOffset = 0;
        final int row = CoordinateMapper.rowToY(rowIndex, (float) metrics.getBaseline(),
                (float) metrics.getCellBottom());

        // Read once per row, so every run on the row uses the same setting.
        final boolean reverseVideo = terminal.isReverseVideo();
        for (int col = 0; col < totalColumns; ) {
            int startCol = col;
            int startX = CoordinateMapper.columnToX(startCol, metrics.getCharWidth());

            long attrs = cells[col];
            final int bg = CellUtils.getBackColor(attrs);
            final int fg = CellUtils.getForeColor(attrs);
            buffer[bufferOffset] = CellUtils.getChar(attrs);
            paint.setUnderlineText(CellUtils.isUnderline(attrs));
            paint.setFakeBoldText(CellUtils.isBold(attrs));
            // The colour set here is the run's background, which drawRun fills before it switches
            // the paint to the text colour. When the inverse bit and reverse video disagree, the
            // foreground colour is used for the fill instead.
            if (CellUtils.isInverse(attrs) != reverseVideo) {
                paint.setColor(colorScheme.getColor(fg, false));
            } else {
                paint.setColor(colorScheme.getColor(bg));
            }
            // n counts the characters placed in buffer; cellLength can exceed it by one when a
            // double-width character takes a second column.
            int n = 1;
            // Number of columns used by the run.
            int cellLength = 1;
            boolean previousIsDwc = CellUtils.charWidth(CellUtils.getChar(attrs)) > 1;
            for (; col + n < totalColumns; ++n) {
                // A double-width character ends the run: its second column is counted in
                // cellLength and skipped through col, so it is never read as a character. Example:
                // 'x' followed by a wide character with equal attributes gives a run of 2
                // characters over 3 columns, and col advances by 3 in total.
                if (previousIsDwc) {
                    ++cellLength;
                    ++col;
                    break;
                }
                long nextAttrs = cells[col + n];
                char ch = CellUtils.getChar(nextAttrs);
                previousIsDwc = CellUtils.charWidth(ch) > 1;
                // Masking off the low 16 bits on both sides makes the test compare only the
                // remaining bits of the two cells. attrs keeps the mask afterwards, and drawRun's
                // inverse and bold checks read it.
                attrs &= ~0xFFFFL;
                if (attrs != (nextAttrs & ~0xFFFFL)) {
                    // attributes differ
                    break;
                }
                ++cellLength;
                buffer[bufferOffset + n] = ch;
            }
            col += n;

            // Saving before drawRun and restoring after undoes its clipRect, so the next run is
            // not clipped to this one.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // drawRun's offset is the last buffer index, so it draws n characters; the row's
            // reverse-video flag is what it compares against each cell's inverse bit.
            drawRun(canvas, rowIndex, metrics, paint, buffer, bufferOffset + n - 1, row,
                    reverseVideo, startCol, startX, cellLength, attrs, bg, fg);
            canvas.restore();
        }
    }

    /**
     * Starts from the default foreground under reverse video and the default background otherwise;
     * drawLine replaces the colour for each run.
     */
    private Paint createTextPaint(CharMetrics metrics) {
        final int paintColor = (terminal.isReverseVideo()) ?
                metrics.getDefaultForeground() : metrics.getDefaultBackground();
        Paint textPaint = new Paint();
        textPaint.setColor(paintColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(metrics.getTypeface());
        textPaint.setTextSize(metrics.getTextSize());
        // setFlags replaces all flags, so anti-aliasing must be switched on after it or it would
        // be cleared.
        textPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
        textPaint.setAntiAlias(true);
        return textPaint;
    }

    /**
     * Draws only when isViewAtEnd and isCursorVisible both hold, and only after updatePaints has
     * created cursorPaint.
     */
    private void drawCursor(Canvas canvas, CharMetrics fontMetrics) {
        if (terminal.isViewAtEnd() && terminal.isCursorVisible()) {
            if (cursorPaint == null) {
                return;
            }
            final int charWidth = fontMetrics.getCharWidth();
            int cursorOffset = terminal.getCursorY();
            final int cursorX = terminal.getCursorX();
            CellBuffer lin = terminal.snapshot();
            // Cursor width in cells is the width of the character under the cursor, or 1 when the
            // cursor lies outside the snapshot; a double-width character with 10-pixel cells gives
            // a 20-pixel block.
            int i = 1;
            long[][] lines = lin.getCells();
            if (lines.length > cursorOffset && lines[cursorOffset].length > cursorX) {
                i = CellUtils.charWidth(CellUtils.getChar(lines[cursorOffset][cursorX]));
            }
            // Alpha 150 of 255 keeps the block translucent, so the character underneath stays
            // visible.
            cursorPaint.setAlpha(150);
            fillRect(canvas, CoordinateMapper.columnToX(cursorX,
                            fontMetrics.getCharWidth()),
                    CoordinateMapper.rowToY(cursorOffset,
                            (float) fontMetrics.getBaseline(),
                            (float) fontMetrics.getCellBottom()),
                    charWidth * i, fontMetrics.getCellTop(),
                    fontMetrics.getCellBottom(), cursorPaint);
        }
    }

    /**
     * Shows the rest of the first item's text after the typed text, ending at its next space, at
     * the selected position. Example: item "status --short" with text "sta" yields the hint "tus".
     * Nothing is drawn when the text is not found, the hint is empty or no position is set.
     */
    private void drawUrlHint(Canvas canvas, CharMetrics fontMetrics) {
        if (terminal.isViewAtEnd() && terminal.isCursorVisible()) {
            if (cursorPaint == null) {
                return;
            }
            Paint overlayPaint;
            SuggestionBatch result = terminal.getSelection();
            String hint = "";
            if (result != null && result.getItems().size() > 0) {
                Candidate c = result.getItems().get(0);
                StringBuilder url = new StringBuilder(c.toString());
                String match = result.getText();
                int startPos = url.indexOf(match);
                if (startPos > -1) {
                    startPos += match.length();
                    int nextSpace = url.indexOf(" ", startPos);
                    hint = url.substring(startPos, ((nextSpace == -1) ? url.length() : nextSpace));
                }
                Point pos = result.getSelected();
                if (!TextUtils.isEmpty(hint) && pos != null) {
                    overlayPaint = createOverlayPaint(fontMetrics);
                    canvas.save(Canvas.CLIP_SAVE_FLAG);
                    drawWrappedText(canvas, fontMetrics, hint, pos, overlayPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Rebuilds both paints from the font metrics on every forced redraw and font change; the
     * cursor keeps the default paint colour until a scheme is set.
     */
    private void updatePaints(CharMetrics fontMetrics) {
        textPaint = createBackgroundPaint(fontMetrics);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        if (colorScheme != null) {
            cursorPaint.setColor(colorScheme.getCursorColor());
        }
    }

    /**
     * Its colour is replaced by the scheme background in drawBackground before it is used.
     */
    private Paint createBackgroundPaint(CharMetrics fontMetrics) {
        Paint paint = new Paint();
        paint.setColor(fontMetrics.getDefaultForeground());
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(fontMetrics.getTypeface());
        paint.setTextSize(fontMetrics.getTextSize());
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Translucent text paint in the scheme colour looked up with -1, used for the hint overlay.
     */
    private Paint createOverlayPaint(CharMetrics metrics) {
        Paint p = createTextPaint(metrics);
        p.setColor(colorScheme.getColor(-1, false));
        p.setAlpha(150);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    /**
     * Returns null for a zero or negative size, and the allocation can throw OutOfMemoryError. A
     * full-screen request asks for garbage collection and finalization before the large
     * allocation.
     */
    public Bitmap createBitmap(int canvasWidth, int canvasHeight, CharMetrics metrics,
                               BitmapType type) throws OutOfMemoryError {
        Rect bounds = new Rect(0, 0, canvasWidth, canvasHeight);
        if (bounds.width() > 0 && bounds.height() > 0) {
            if (type.equals(BitmapType.FULL_SCREEN)) {
                // Free memory
                System.gc();
                System.runFinalization();
            }
            Bitmap dest = Bitmap.createBitmap(bounds.width(), bounds.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            switch (type) {
                case SMALL_PREVIEW:
                    previewCanvas = canvas;
                    previewBitmap = dest;
                    break;
                case FULL_SCREEN:
                    fullScreenCanvas = canvas;
                    fullScreenBitmap = dest;
                    break;
            }
            // Because of this shift, every y coordinate drawn later is offset by one baseline, and
            // scrollBitmap translations add on top of it.
            canvas.translate(0, metrics.getBaseline());
            return dest;
        }
        return null;
    }

    /**
     * Without forceRedraw, returns the cached bitmap, which is null if createBitmap has not run or
     * recycle has cleared it. A forced redraw needs font metrics and a canvas for the type,
     * otherwise it returns null. Background, content, cursor and hint are drawn in that order, so
     * each layer covers the one before.
     */
    Bitmap getBitmap(CharMetrics fontMetrics, BitmapType type, boolean forceRedraw) {
        if (!forceRedraw) {
            switch (type) {
                case SMALL_PREVIEW:
                    return previewBitmap;
                case FULL_SCREEN:
                    return fullScreenBitmap;
                default:
                    return null;
            }
        }

        if (fontMetrics == null) {
            return null;
        }

        updatePaints(fontMetrics);
        switch (type) {
            case SMALL_PREVIEW:
                if (previewCanvas != null) {
                    drawBackground(previewCanvas);
                    drawContent(previewCanvas, fontMetrics);
                    // The preview draws the cursor regardless of the renderer's cursorVisible flag
                    // and never shows the hint.
                    drawCursor(previewCanvas, fontMetrics);
                    return previewBitmap;
                }
                break;
            case FULL_SCREEN:
                if (fullScreenCanvas != null) {
                    drawBackground(fullScreenCanvas);
                    drawContent(fullScreenCanvas, fontMetrics);
                    if (cursorVisible) {
                        drawCursor(fullScreenCanvas, fontMetrics);
                    }
                    drawUrlHint(fullScreenCanvas, fontMetrics);
                    return fullScreenBitmap;
                }
                break;
            default:
                return null;
        }

        return null;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * Translations add to the canvas matrix, so the net shift is previousScroll minus
     * currentScroll: going from 40 to 100 moves later drawing up 60 pixels. Pixels already in the
     * bitmap stay until the next redraw.
     */
    public void scrollBitmap(float currentScroll, float previousScroll, BitmapType type) {
        switch (type) {
            case SMALL_PREVIEW:
                if (previewCanvas != null) {
                    previewCanvas.translate(0, -currentScroll);
                    previewCanvas.translate(0, previousScroll);
                }
                break;
            case FULL_SCREEN:
                if (fullScreenCanvas != null) {
                    fullScreenCanvas.translate(0, -currentScroll);
                    fullScreenCanvas.translate(0, previousScroll);
                }
                break;
        }
    }

    /**
     * A null argument falls back to the full-screen canvas. Nothing is drawn without a colour
     * scheme and a prior updatePaints. Reverse video fills with the scheme's text colour instead
     * of its background.
     */
    void drawBackground(Canvas canvas) {
        Canvas c = (canvas == null) ? fullScreenCanvas : canvas;
        if (colorScheme == null || c == null || textPaint == null) {
            return;
        }
        if (terminal.isReverseVideo()) {
            backgroundColor = colorScheme.getTextColor(false);
        } else {
            backgroundColor = colorScheme.getBackgroundColor();
        }
        textPaint.setColor(backgroundColor);
        c.drawPaint(textPaint);
    }

    /**
     * Frees the bitmap's pixels and drops both references, so getBitmap returns null for this type
     * until createBitmap runs again.
     */
    public void recycle(BitmapType type) {
        switch (type) {
            case SMALL_PREVIEW:
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                }
                previewCanvas = null;
                previewBitmap = null;
                break;
            case FULL_SCREEN:
                if (fullScreenBitmap != null) {
                    fullScreenBitmap.recycle();
                }
                fullScreenCanvas = null;
                fullScreenBitmap = null;
                break;
        }
    }

    /**
     * colors must be non-null, because its background colour is read unconditionally; an existing
     * cursor paint picks up the new cursor colour at once.
     */
    public void setColorScheme(ColorScheme colors) {
        colorScheme = colors;
        if (cursorPaint != null) {
            cursorPaint.setColor(colorScheme.getCursorColor());
        }
        backgroundColor = colorScheme.getBackgroundColor();
    }

    /**
     * Takes effect on the paints immediately; the bitmaps change only on the next forced redraw.
     */
    public void updateFont(CharMetrics fontMetrics) {
        updatePaints(fontMetrics);
    }

    public void setCursorVisible(boolean show) {
        cursorVisible = show;
    }

    public enum BitmapType {
        FULL_SCREEN,
        SMALL_PREVIEW
    }
}
