/*
 * Holds one identity's title, username, password, optional ssh key id and visibility, built from
 * arguments or from a cursor row and written back through toContentValues. The password is
 * decrypted when read from the cursor and encrypted when written, through one static SecretStore
 * that every instance shares, so the field carries the decrypted value between those two points.
 * convertToIdentity turns the key id into a full key row through the app's ssh key adapter and
 * packs it with the other fields and the local id into an Identity.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.encryption.ApplicationEncryptor;
import com.server.auditor.ssh.client.keystore.events.SecretStore;
import com.server.auditor.ssh.client.models.Identity;

/**
 * A row of the identity table. The password is kept plain here and stored encrypted.
 */
public class IdentityDBModel extends SyncDBModel {
    /**
     * The cursor constructor and toContentValues both go through this one encryptor, so a value
     * written here is read back through the matching decryptValue.
     */
    private static final SecretStore sCryptor = new ApplicationEncryptor();

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private Long mSshKeyId;
    private boolean mIsVisible;

    public IdentityDBModel() {
    }

    public IdentityDBModel(String username, String password, String title, boolean isVisible) {
        // Delegates with a null key id, so an identity built this way has no ssh key.
        this(username, password, title, null, isVisible);
    }

    public IdentityDBModel(String username, String password, String title, Long sshKeyId,
                           boolean isVisible) {
        mUsername = username;
        mPassword = password;
        mTitle = title;
        mSshKeyId = sshKeyId;
        mIsVisible = isVisible;
    }

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mUsername = getString(cursor, Column.USERNAME);
        // A NULL or missing column becomes "" before decryption, so decryptValue is never handed
        // null.
        mPassword = sCryptor.decryptValue(nullToEmpty(getString(cursor, Column.PASSWORD)));
        // An id that is not a positive number (the old scheme's 0 or the empty text that the
        // migration puts in its place) means no key.
        Long sshKeyId = getLong(cursor, Column.SSH_KEY_ID);
        mSshKeyId = sshKeyId != null && sshKeyId > 0 ? sshKeyId : null;
        // getBoolean yields true only for a stored 1, so NULL, a missing column or any other
        // number reads as not visible.
        mIsVisible = Boolean.TRUE.equals(getBoolean(cursor, Column.IS_VISIBLE));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.USERNAME, mUsername);
        // A null password is stored as the encryption of "", not as SQL NULL.
        values.put(Column.PASSWORD, sCryptor.encryptValue(nullToEmpty(mPassword)));
        // A null key id is written as NULL, so an identity without a key leaves the column empty.
        values.put(Column.SSH_KEY_ID, mSshKeyId);
        values.put(Column.IS_VISIBLE, mIsVisible);
        return values;
    }

    public Identity convertToIdentity() {
        SshKeyDBModel sshKey = null;
        if (mSshKeyId != null) {
            // The key row is looked up on each call, not cached in this model, and only when a key
            // id is set.
            sshKey = AppComponent.getInstance().getSshKeyDBAdapter().getItemByLocalId(mSshKeyId);
        }
        return new Identity(mTitle, mUsername, mPassword, sshKey, mIdInDatabase, mIsVisible);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public Long getSshKeyId() {
        return mSshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        mSshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }
}
