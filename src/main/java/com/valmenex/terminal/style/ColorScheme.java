package com.valmenex.terminal.style;

/**
 * A terminal colour scheme: the 256-colour palette plus the default foreground, background, cursor
 * and selection colours. Index -1 names the background, -2 the foreground and -3 the cursor.
 */
public class ColorScheme implements Cloneable {
    private final int id;
    private final String name;
    private int[] palette;
    private int foreground;
    private int background;
    private int cursor;
    private int selection;

    public ColorScheme(int id, String name, int foreground, int background, int cursor, int selection, int[] ansi) {
        this.id = id;
        this.name = name;
        this.foreground = foreground;
        this.background = background;
        this.cursor = cursor;
        this.selection = selection;
        palette = new int[256];
        // ansi must hold at least 16 colours, or arraycopy throws; only its first 16 are used.
        System.arraycopy(ansi, 0, palette, 0, 16);
        // xterm's 6x6x6 colour cube and its 24 greys
        int[] steps = {0x00, 0x5f, 0x87, 0xaf, 0xd7, 0xff};
        for (int i = 0; i < 216; i++) {
            // i splits into red i/36, green i/6%6 and blue i%6: i = 100 gives 0x87, 0xd7, 0xd7, so
            // palette[116] is 0xff87d7d7.
            palette[16 + i] = 0xff000000 | steps[i / 36] << 16 | steps[i / 6 % 6] << 8 | steps[i % 6];
        }
        for (int i = 0; i < 24; i++) {
            // Greys run from 8 to 238 in steps of 10.
            int g = 8 + i * 10;
            palette[232 + i] = 0xff000000 | g << 16 | g << 8 | g;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Colour of a palette index; -1 gives the background.
     */
    public int getColor(int index) {
        switch (index) {
            case -1:
                return background;
            case -2:
                return foreground;
            case -3:
                return cursor;
            default:
                // Other indexes, negative ones too, wrap into 0..255: -4 reads palette[252].
                return palette[index & 0xff];
        }
    }

    /**
     * Text colour of a palette index; -1 gives the foreground, and bold turns the eight base
     * colours into their bright forms.
     */
    public int getColor(int index, boolean bold) {
        if (index < 0) {
            return foreground;
        }
        // Any negative index gives the foreground. Bold index 1 reads palette[9]; indexes from 8
        // up are only masked.
        return palette[bold && index < 8 ? index + 8 : index & 0xff];
    }

    public int getForegroundColor(int index, boolean bold) {
        return getColor(index, bold);
    }

    public int getBackgroundColor(int index) {
        return getColor(index);
    }

    public void setColor(int index, int color) {
        switch (index) {
            case -1:
                background = color;
                break;
            case -2:
                foreground = color;
                break;
            case -3:
                cursor = color;
                break;
            default:
                palette[index & 0xff] = color;
        }
    }

    public int getBackgroundColor() {
        return background;
    }

    public int getTextColor(boolean bold) {
        return getColor(-1, bold);
    }

    public int getCursorColor() {
        return cursor;
    }

    public int getSelectionColor() {
        return selection;
    }

    public ColorScheme copy() throws CloneNotSupportedException {
        ColorScheme copy = (ColorScheme) clone();
        // clone is shallow, so the palette is copied to keep setColor on the copy from changing
        // this scheme.
        copy.palette = palette.clone();
        return copy;
    }
}
