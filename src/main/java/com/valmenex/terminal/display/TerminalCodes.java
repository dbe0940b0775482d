package com.valmenex.terminal.display;

/**
 * Fixed answers of the display: the status report (ESC [ 5 n) answer "terminal OK".
 */
final class TerminalCodes {
    /**
     * The text is ASCII, so the bytes do not depend on the default charset.
     */
    static final byte[] ANSWERBACK = "\033[0n".getBytes();

    private TerminalCodes() {
    }
}
