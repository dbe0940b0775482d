/*
 * Singleton validation rule for the new username. The item is cast to String and passes only if it
 * is non-empty and EmailUtils accepts it as an email address.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.text.TextUtils;

import com.server.auditor.ssh.client.util.EmailUtils;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

final class UsernameValidator implements ValidationRule {

    private static final UsernameValidator INSTANCE = new UsernameValidator();

    private UsernameValidator() {
    }

    public static ValidationRule getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isValid(Object item) {
        String username = (String) item;
        return !TextUtils.isEmpty(username) && EmailUtils.isValidEmail(username);
    }
}
