/*
 * A validation rule tied to one key's bytes and passphrase, both captured at creation. Each check
 * casts the field value to String and asks SshKeyManagerChangeActivity.isKeyInputValid to judge it
 * against that key and passphrase, using the captured activity.
 */
package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.widget.validation.ValidationRule;

final class SshKeyManagerChangeFilter implements ValidationRule {

    /**
     * These are the key bytes handed to every check, held as given by create.
     */
    private final byte[] keyBytes;
    private final String passphrase;
    private final SshKeyManagerChangeActivity activity;

    private SshKeyManagerChangeFilter(SshKeyManagerChangeActivity activity,
                                      byte[] keyBytes,
                                      String passphrase) {
        this.activity = activity;
        this.keyBytes = keyBytes;
        this.passphrase = passphrase;
    }

    public static ValidationRule create(SshKeyManagerChangeActivity activity,
                                        byte[] keyBytes,
                                        String passphrase) {
        return new SshKeyManagerChangeFilter(activity, keyBytes, passphrase);
    }

    @Override
    public boolean isValid(Object value) {
        return SshKeyManagerChangeActivity.isKeyInputValid(activity, keyBytes, passphrase,
                (String) value);
    }
}
