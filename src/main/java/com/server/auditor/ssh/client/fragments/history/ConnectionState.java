/*
 * Five plain constants: unknown, connecting, success, canceled and failed.
 */
package com.server.auditor.ssh.client.fragments.history;

public enum ConnectionState {
    unknown,
    connecting,
    success,
    canceled,
    failed,
}
