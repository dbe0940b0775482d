/*
 * Runnable that, when run on the session's looper thread, asks TerminalSession to quit that
 * thread's looper.
 */
package com.valmenex.terminal.session2;

final class QuitLooperTask implements Runnable {

    private final TerminalSession session;

    private QuitLooperTask(TerminalSession session) {
        this.session = session;
    }

    public static Runnable create(TerminalSession session) {
        return new QuitLooperTask(session);
    }

    @Override
    public void run() {
        TerminalSession.quitLooper(session);
    }

}
