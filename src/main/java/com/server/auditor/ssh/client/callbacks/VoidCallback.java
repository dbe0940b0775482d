/*
 * A callback that takes no arguments and returns nothing.
 */
package com.server.auditor.ssh.client.callbacks;

public interface VoidCallback {
    void run();
}
