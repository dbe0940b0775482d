/*
 * Stateless validation rule, kept as one shared instance, that accepts a subject only when
 * SshUriUtils.isValidHost accepts it as a host string.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.util.SshUriUtils;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

final class HostnameValidator implements ValidationRule {

    private static final HostnameValidator INSTANCE = new HostnameValidator();

    private HostnameValidator() {
    }

    public static ValidationRule getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(Object subject) {
        // The subject must be a String; any other type fails the cast with a ClassCastException.
        return SshUriUtils.isValidHost((String) subject);
    }
}
