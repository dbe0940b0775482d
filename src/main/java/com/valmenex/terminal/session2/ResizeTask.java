/*
 * Carries one window-size change as a Runnable so TerminalSession can post it to its looper
 * thread. There, run passes the stored columns, rows and pixel size to the session's transport.
 */
package com.valmenex.terminal.session2;

final class ResizeTask implements Runnable {

    private final TerminalSession session;
    private final int columns;
    private final int rows;
    private final int pixelWidth;
    private final int pixelHeight;

    private ResizeTask(TerminalSession session, int columns, int rows, int pixelWidth, int pixelHeight) {
        this.session = session;
        this.columns = columns;
        this.rows = rows;
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    /**
     * The arguments are stored as given; none is checked.
     */
    public static Runnable create(TerminalSession session, int columns, int rows, int pixelWidth, int pixelHeight) {
        return new ResizeTask(session, columns, rows, pixelWidth, pixelHeight);
    }

    @Override
    public void run() {
        TerminalSession.updateWindowSize(session, columns, rows, pixelWidth, pixelHeight);
    }
}
