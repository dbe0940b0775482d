package com.valmenex.terminal;

/**
 * What the emulator hands back to its session: a requested screen size and answers to send.
 */
public interface EmulatorListener {
    /**
     * Rows come first, then columns.
     */
    void resize(int rows, int columns);

    /**
     * These bytes go to the remote side as answers.
     */
    void sendBytes(byte[] bytes);
}
