/*
 * Runnable that carries two row and column pairs fixed at creation and passes them to the status
 * listener's resizeSession when run, in the order start row, start column, end row, end column.
 * They are plain ints copied at create time, so later changes by the caller do not affect a
 * pending run.
 */
package com.server.auditor.ssh.client.ssh.terminal;

final class TerminalScrollRunnable implements Runnable {
    private final TerminalActivity.StatusListener owner;

    private final int startRow;

    private final int startColumn;

    private final int endRow;

    private final int endColumn;

    private TerminalScrollRunnable(TerminalActivity.StatusListener owner, int startRow, int startColumn, int endRow, int endColumn) {
        this.owner = owner;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    public static Runnable create(TerminalActivity.StatusListener owner, int startRow, int startColumn, int endRow, int endColumn) {
        return new TerminalScrollRunnable(owner, startRow, startColumn, endRow, endColumn);
    }

    @Override
    public void run() {
        owner.resizeSession(startRow, startColumn, endRow, endColumn);
    }
}
