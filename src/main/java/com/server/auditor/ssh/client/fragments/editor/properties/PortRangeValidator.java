/*
 * Stateless shared rule that HostPropertiesEditor.validate applies to the port field text.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.ValidationRule;

/**
 * Accepts an empty port or any integer below 65536; non-numeric or overlong text is rejected.
 */
final class PortRangeValidator implements ValidationRule {
    private static final PortRangeValidator INSTANCE = new PortRangeValidator();

    private PortRangeValidator() {
    }

    public static ValidationRule getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(Object object) {
        // The object is cast to String. Integer.valueOf throws for text like "22a" or
        // "99999999999", which lands in the catch as invalid, while "8080" passes and "65536"
        // fails.
        String port = (String) object;
        try {
            return TextUtils.isEmpty(port) || Integer.valueOf(port) < 65536;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
