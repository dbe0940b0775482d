/*
 * Holds an ssh key's label, passphrase, private key, public key and creation time, built from
 * arguments, a cursor row or a parcel. The passphrase and private key are decrypted when read from
 * the cursor and encrypted in toContentValues through one static SecretStore that every instance
 * shares; label, public key and time are stored as they are. The parcel copies the fields as held
 * in memory, after the base sync fields, so a key rebuilt from a parcel keeps its ids and status.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.encryption.ApplicationEncryptor;
import com.server.auditor.ssh.client.keystore.events.SecretStore;

/**
 * A row of the ssh key table. The private key and the passphrase are kept plain here and stored
 * encrypted.
 */
public class SshKeyDBModel extends SyncDBModel implements Parcelable {
    private static final SecretStore sCryptor = new ApplicationEncryptor();

    public static final Parcelable.Creator<SshKeyDBModel> CREATOR = new Parcelable.Creator<SshKeyDBModel>() {
        @Override
        public SshKeyDBModel createFromParcel(Parcel in) {
            return new SshKeyDBModel(in);
        }

        @Override
        public SshKeyDBModel[] newArray(int size) {
            return new SshKeyDBModel[size];
        }
    };

    private String mLabel;
    private String mPassphrase;
    private String mPrivateKey;
    private String mPublicKey;
    private String mDateTime;

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    /**
     * Same as the four-argument constructor plus the creation time, which that constructor leaves
     * null.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String dateTime) {
        this(label, passphrase, privateKey, publicKey);
        mDateTime = dateTime;
    }

    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        // The label lives in the title column.
        mLabel = getString(cursor, Column.TITLE);
        // For both secret columns a NULL or missing value becomes "" before decryption, so
        // decryptValue is never handed null.
        mPassphrase = sCryptor.decryptValue(nullToEmpty(getString(cursor, Column.PASS_PHRASE)));
        mPrivateKey = sCryptor.decryptValue(nullToEmpty(getString(cursor, Column.KEY_PRIVATE)));
        mPublicKey = getString(cursor, Column.KEY_PUBLIC);
        // The creation time lives in the created_at column.
        mDateTime = getString(cursor, Column.CREATED_AT);
    }

    /**
     * Reads exactly in writeToParcel's order: two longs, an int, then six strings; changing one
     * side without the other shifts every later field.
     */
    private SshKeyDBModel(Parcel in) {
        mIdInDatabase = in.readLong();
        mIdOnServer = in.readLong();
        mStatus = in.readInt();
        mUpdatedAtTime = in.readString();
        mLabel = in.readString();
        mPassphrase = in.readString();
        mPrivateKey = in.readString();
        mPublicKey = in.readString();
        mDateTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mIdInDatabase);
        dest.writeLong(mIdOnServer);
        dest.writeInt(mStatus);
        dest.writeString(mUpdatedAtTime);
        dest.writeString(mLabel);
        // Passphrase and private key enter the parcel as held in this object; they do not go
        // through sCryptor here.
        dest.writeString(mPassphrase);
        dest.writeString(mPrivateKey);
        dest.writeString(mPublicKey);
        dest.writeString(mDateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.TITLE, mLabel);
        // A null passphrase or private key is stored as the encryption of "", not as NULL.
        values.put(Column.PASS_PHRASE, sCryptor.encryptValue(nullToEmpty(mPassphrase)));
        values.put(Column.KEY_PRIVATE, sCryptor.encryptValue(nullToEmpty(mPrivateKey)));
        values.put(Column.KEY_PUBLIC, mPublicKey);
        values.put(Column.CREATED_AT, mDateTime);
        return values;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    /**
     * Changes only the value in memory; it is encrypted the next time toContentValues runs.
     */
    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    /**
     * Converting the key to a string gives its label, which may be null.
     */
    @Override
    public String toString() {
        return mLabel;
    }
}
