/*
 * Runs LocalTerminal's read loop on its own thread; an interruption ends it silently, while an I/O
 * error is sent to the ErrorReporter listener and printed.
 */
package com.valmenex.terminal.transport.local2;

import com.valmenex.terminal.errors.ErrorReporter;

import java.io.IOException;

final class ReadRunnable implements Runnable {
    public static Runnable create(LocalTerminal owner) {
        return new ReadRunnable(owner);
    }

    private final LocalTerminal owner;

    private ReadRunnable(LocalTerminal owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // input is read only when the thread runs, so it must start after start() has opened
            // the stream.
            owner.readLoop(owner.input);
        } catch (InterruptedException ignored) {
        } catch (IOException e) {
            ErrorReporter.getInstance().getListener().logException(e);
            e.printStackTrace();
        }
    }
}
