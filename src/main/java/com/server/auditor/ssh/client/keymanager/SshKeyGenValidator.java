/*
 * A single shared validation rule that casts the value to String and defers to
 * SshKeyGenActivity.isInputValid. A non-String value throws ClassCastException.
 */
package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.widget.validation.ValidationRule;

final class SshKeyGenValidator implements ValidationRule {

    private static final SshKeyGenValidator INSTANCE = new SshKeyGenValidator();

    private SshKeyGenValidator() {

    }

    public static ValidationRule getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(final Object value) {
        return SshKeyGenActivity.isInputValid((String) value);
    }
}
