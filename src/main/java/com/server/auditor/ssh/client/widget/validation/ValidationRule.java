package com.server.auditor.ssh.client.widget.validation;

/**
 * A condition that the value of a field must meet.
 */
public interface ValidationRule<T> {
    /**
     * True means the value passes. The validator then clears the field error.
     */
    boolean isValid(T value);
}
