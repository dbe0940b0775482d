/*
 * Stateless singleton rule for the variable value field: a value passes only when, cast to String,
 * it is neither null nor empty, so a lone space passes.
 */
package com.server.auditor.ssh.client.fragments.variables;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.ValidationRule;

final class ValueValidator implements ValidationRule {
    private final static ValidationRule INSTANCE = new ValueValidator();

    private ValueValidator() {
    }

    public static ValidationRule getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(Object value) {
        return !TextUtils.isEmpty((String) value);
    }
}
