/*
 * Carries one outgoing string as a Runnable so sendChars can queue it on the session's looper
 * thread. There, run hands it to TerminalSession.writeString for encoding and sending.
 */
package com.valmenex.terminal.session2;

final class WriteStringTask implements Runnable {

    private final TerminalSession session;
    private final String text;

    private WriteStringTask(TerminalSession session, String text) {
        this.session = session;
        this.text = text;
    }

    public static Runnable create(TerminalSession session, String text) {
        return new WriteStringTask(session, text);
    }

    @Override
    public void run() {
        TerminalSession.writeString(session, text);
    }

}
