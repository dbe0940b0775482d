package com.valmenex.terminal.transport.ssh.client.callbacks;

/**
 * Answers a prompt that the SSH session is waiting on.
 */
public interface SessionCallbacks {
    /**
     * Confirms the waiting prompt; cancel declines it.
     */
    void accept();

    void cancel();
}
