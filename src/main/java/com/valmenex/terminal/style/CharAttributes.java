/*
 * Holds the current SGR rendition: colours, text flags and the line-drawing character-set switch.
 * An escape-sequence handler changes it through the setters. getAttributes then folds the fields
 * into a blank cell value through CellUtils, which later characters are written with.
 */
package com.valmenex.terminal.style;

import com.valmenex.terminal.emulator.CellUtils;

/**
 * The graphic rendition that the cursor writes with (SGR state), packed into a blank cell by
 * getAttributes.
 */
public class CharAttributes {
    /**
     * A value of -1 means no colour is set, so getAttributes leaves that colour part of the cell
     * as the plain space has it.
     */
    private int foreColor;
    private int backColor;
    private boolean bold;
    private boolean underline;
    private boolean blink;
    private boolean rapidBlink;
    private boolean inverse;
    /**
     * Left out of reset(), so SGR 0 keeps the line-drawing character set in force.
     */
    private boolean altCharset;
    private boolean strike;

    public CharAttributes() {
        reset();
    }

    /**
     * Back to the default rendition (SGR 0); the character set is not part of it.
     */
    public void reset() {
        foreColor = -1;
        backColor = -1;
        bold = false;
        underline = false;
        blink = false;
        rapidBlink = false;
        inverse = false;
        strike = false;
    }

    /**
     * A blank cell carrying the current colours and flags; with no rendition set it is a plain
     * space (0x20).
     */
    public long getAttributes() {
        // The cell starts as a space and each set field is added. For example, with only bold set
        // and both colours at -1, the result is a space with just the bold flag.
        long cell = ' ';
        if (foreColor != -1) cell = CellUtils.setForeColor(cell, foreColor);
        if (backColor != -1) cell = CellUtils.setBackColor(cell, backColor);
        cell = CellUtils.setBold(cell, bold);
        cell = CellUtils.setUnderline(cell, underline);
        // The cell gets one blink flag, so either blink rate sets it, and the rate is lost there.
        cell = CellUtils.setBlink(cell, blink || rapidBlink);
        cell = CellUtils.setInverse(cell, inverse);
        return CellUtils.setStrike(cell, strike);
    }

    /**
     * Gives the same field as isAltCharset.
     */
    public boolean isLineDrawing() {
        return altCharset;
    }

    public int getForeColor() {
        return foreColor;
    }

    public void setForeColor(int foreColor) {
        this.foreColor = foreColor;
    }

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isBlink() {
        return blink;
    }

    public void setBlink(boolean blink) {
        this.blink = blink;
    }

    public boolean isRapidBlink() {
        return rapidBlink;
    }

    public void setRapidBlink(boolean rapidBlink) {
        this.rapidBlink = rapidBlink;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public boolean isAltCharset() {
        return altCharset;
    }

    public void setAltCharset(boolean altCharset) {
        this.altCharset = altCharset;
    }

    public boolean isStrike() {
        return strike;
    }
}
