package com.valmenex.terminal.display;

/**
 * Device attribute answers (to ESC [ c) of the emulations the display offers.
 */
final class DefaultSchemes {
    /**
     * Answer given when emulating a VT100.
     */
    static final byte[] vt100 = "\033[?1;2c".getBytes();
    /**
     * Answer given when emulating xterm.
     */
    static final byte[] xterm = "\033[?6c".getBytes();

    private DefaultSchemes() {
    }
}
