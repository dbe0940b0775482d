package com.valmenex.terminal;

/**
 * Maps the DEC special graphics set (selected by ESC ( 0 or SO) to the box drawing characters.
 */
public final class LineDrawingMapper {
    private static final String SOURCE = "_`abcdefghijklmnopqrstuvwxyz{|}~";
    private static final String TARGET = "\u00a0\u25c6\u2592\u2409\u240c\u240d\u240a\u00b0\u00b1\u2424\u240b"
            + "\u2518\u2510\u250c\u2514\u253c\u23ba\u23bb\u2500\u23bc\u23bd\u251c\u2524\u2534\u252c\u2502"
            + "\u2264\u2265\u03c0\u2260\u00a3\u00b7";

    private LineDrawingMapper() {
    }

    public static char map(char c) {
        int i = SOURCE.indexOf(c);
        // Characters outside the set pass through.
        return i < 0 ? c : TARGET.charAt(i);
    }
}
