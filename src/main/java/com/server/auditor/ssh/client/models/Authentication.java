package com.server.auditor.ssh.client.models;

import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * The credentials an SSH connection logs in with: a username, a password, a key, or both.
 */
public class Authentication {

    public enum Type {
        None, Password, Key, PasswordAndKey
    }

    protected String mUsername;
    protected String mPassword;
    protected SshKeyDBModel mSshKey;

    public Authentication() {
    }

    public Authentication(String username, String password, SshKeyDBModel sshKey) {
        mUsername = username;
        mPassword = password;
        mSshKey = sshKey;
    }

    /**
     * Key when a key is set, PasswordAndKey when a password is set as well, Password for a password
     * alone, None otherwise.
     */
    public Type getType() {
        // A null password and an empty password both count as no password.
        boolean hasPassword = !TextUtils.isEmpty(mPassword);
        // The key decides first. The username never affects the type.
        if (mSshKey != null) {
            return hasPassword ? Type.PasswordAndKey : Type.Key;
        }
        return hasPassword ? Type.Password : Type.None;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public SshKeyDBModel getSshKey() {
        return mSshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        mSshKey = sshKey;
    }
}
