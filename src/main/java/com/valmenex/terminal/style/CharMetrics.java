/*
 * Holds the font, colours and keyboard options of a terminal view, and derives the cell size from
 * the font. The no-argument constructor and the typeface and font-size setters call measure(),
 * which asks an Android Paint for metrics. The other constructor takes a fixed cell size without
 * measuring. Several getters are aliases of the same fields, for example width, char width and
 * column width.
 */
package com.valmenex.terminal.style;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Font, colours and keyboard options of a terminal view, with the cell size measured from the
 * font. Cell top and bottom are relative to the text baseline.
 */
public class CharMetrics {
    /**
     * Defaults that the no-argument constructor measures at once.
     */
    private Typeface typeface = Typeface.MONOSPACE;
    private int fontSize = 12;
    private int charWidth;
    private int charHeight;
    private int cellTop;
    private int cellBottom;
    private int descent;
    private int leading;
    private int foregroundColor = 0xff000000;
    private int backgroundColor = 0xffffffff;
    private int cursorColor;
    private int selectionColor;
    private boolean backspaceCtrlH;
    private int hotkeysIndex;

    public CharMetrics() {
        measure();
    }

    /**
     * No Paint is used here, so the baseline equals the height and cellBottom, descent and leading
     * stay 0. For example, (8, 16) gives getBaseline() 16 and getCellBottom() 0.
     */
    public CharMetrics(int width, int height) {
        charWidth = width;
        charHeight = height;
        cellTop = -height;
    }

    /**
     * Font top is negative, above the baseline. For example, top -14, bottom 4 and an "X" that
     * measures 7.2 give a height of 18, a width of 8 (rounded up) and a baseline of 14.
     */
    private void measure() {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(fontSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        charWidth = (int) Math.ceil(paint.measureText("X"));
        cellTop = fm.top;
        cellBottom = fm.bottom;
        descent = fm.descent;
        leading = fm.leading;
        charHeight = cellBottom - cellTop;
    }

    public int getWidth() {
        return charWidth;
    }

    /**
     * Only the width changes, and the next measure() triggered by a font change overwrites it.
     */
    public void setWidth(int width) {
        charWidth = width;
    }

    public int getHeight() {
        return charHeight;
    }

    public int getCharWidth() {
        return charWidth;
    }

    public int getCharHeight() {
        return charHeight;
    }

    public int getColWidth() {
        return charWidth;
    }

    public int getRowHeight() {
        return charHeight;
    }

    public int getCellTop() {
        return cellTop;
    }

    public int getCellBottom() {
        return cellBottom;
    }

    /**
     * Distance from the cell's top edge down to the text baseline.
     */
    public int getBaseline() {
        return -cellTop;
    }

    public int getDescent() {
        return descent;
    }

    /**
     * Both this and getTopOffset return the font leading, which is 0 under the fixed-size
     * constructor.
     */
    public int getLineSpacing() {
        return leading;
    }

    public int getTopOffset() {
        return leading;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Re-measures so the cell size follows the new font; the same holds for setFontSize.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        measure();
    }

    public int getFontSize() {
        return fontSize;
    }

    public float getTextSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        measure();
    }

    public int getDefaultForeground() {
        return foregroundColor;
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    public int getDefaultBackground() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public boolean isBackspaceCtrlH() {
        return backspaceCtrlH;
    }

    public void setBackspaceType(boolean ctrlH) {
        backspaceCtrlH = ctrlH;
    }

    /**
     * Returns the index stored by setHotkeysIndex.
     */
    public int getShortcutMode() {
        return hotkeysIndex;
    }

    public void setHotkeysIndex(int index) {
        hotkeysIndex = index;
    }
}
