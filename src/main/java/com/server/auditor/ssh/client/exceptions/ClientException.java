/*
 * Checked exception for client-side failures, with or without a message.
 */
package com.server.auditor.ssh.client.exceptions;

public class ClientException extends Exception {
    public ClientException() {

    }

    public ClientException(String message) {
        super(message);
    }
}
