/*
 * A single shared validation rule that casts the value to String and defers to
 * SshKeyManagerChangeActivity.isInputValid. A non-String value throws ClassCastException.
 */
package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.widget.validation.ValidationRule;

final class SshKeyManagerChangeValidator implements ValidationRule {

    private static final SshKeyManagerChangeValidator INSTANCE =
            new SshKeyManagerChangeValidator();

    private SshKeyManagerChangeValidator() {

    }

    public static ValidationRule getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(Object value) {
        return SshKeyManagerChangeActivity.isInputValid((String) value);
    }
}
