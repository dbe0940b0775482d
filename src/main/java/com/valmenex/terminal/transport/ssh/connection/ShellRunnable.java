/*
 * Runs the shell transport's read loop on the reader thread, naming the thread first and turning
 * an IOException into a report, a stack trace and an onError callback to the listener.
 */
package com.valmenex.terminal.transport.ssh.connection;

import com.valmenex.terminal.errors.ErrorReporter;

import java.io.IOException;

final class ShellRunnable implements Runnable {
    private final ShellTransport shell;

    private ShellRunnable(ShellTransport shellTransport) {
        this.shell = shellTransport;
    }

    public static Runnable create(ShellTransport shellTransport) {
        return new ShellRunnable(shellTransport);
    }

    @Override
    public void run() {
        Thread.currentThread().setName("Ssh Answer Thread");
        try {
            shell.readLoop(shell.inputStream);
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        } catch (IOException e) {
            ErrorReporter.getInstance().getListener().report(e);
            e.printStackTrace();
            // An IOException leaves the loop without posting the handler message, so the session
            // is not disconnected from here.
            shell.notifyError2(e);
        }
    }
}
