/*
 * Carries one SSH host's address, port, login name and credential strings between Android
 * components as a Parcelable. Eight fields are written by writeToParcel and read back by the
 * Parcel constructor, and only their shared order ties the two together.
 */
package com.valmenex.terminal.transport.ssh;

import android.os.Parcel;
import android.os.Parcelable;

public class HostAppModel implements Parcelable {
    private String mHost;

    private int mPort;

    private String mUsername;

    private String mPassword;

    private String mPrivateKey;

    private String mPublicKey;

    private String mPassphrase;

    private String mSshKeyLabel;

    /**
     * Reads must follow writeToParcel exactly: host, port, username, password, private key, public
     * key, passphrase, key label. Adding or reordering a field in only one of the two shifts every
     * later value.
     */
    protected HostAppModel(Parcel in) {
        this.mHost = in.readString();
        this.mPort = in.readInt();
        this.mUsername = in.readString();
        this.mPassword = in.readString();
        this.mPrivateKey = in.readString();
        this.mPublicKey = in.readString();
        this.mPassphrase = in.readString();
        this.mSshKeyLabel = in.readString();
    }

    /**
     * The key label is the fifth argument, ahead of the key material, even though it is the last
     * value in the parcel.
     */
    public HostAppModel(
        String host,
        int port,
        String username,
        String password,
        String sshKeyLabel,
        String privateKey,
        String publicKey,
        String passphrase
    ) {
        this.mHost = host;
        this.mPort = port;
        this.mUsername = username;
        this.mSshKeyLabel = sshKeyLabel;
        this.mPassword = password;
        this.mPrivateKey = privateKey;
        this.mPublicKey = publicKey;
        this.mPassphrase = passphrase;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<HostAppModel> CREATOR = new
        Parcelable.Creator<HostAppModel>() {

        public HostAppModel createFromParcel(Parcel in) {
            return new HostAppModel(in);
        }

        public HostAppModel[] newArray(int size) {
            return new HostAppModel[size];
        }
    };

    /**
     * No file descriptors are carried, so zero is returned.
     */
    public int describeContents() {
        return 0;
    }

    public String getHost() {
        return this.mHost;
    }

    public String getPassphrase() {
        return this.mPassphrase;
    }

    public String getPassword() {
        return this.mPassword;
    }

    public int getPort() {
        return this.mPort;
    }

    public String getPrivateKey() {
        return this.mPrivateKey;
    }

    public String getPublicKey() {
        return this.mPublicKey;
    }

    /**
     * The label has a getter but no setter, so it is fixed once the object is constructed or
     * unparcelled.
     */
    public String getSshKeyLabel() {
        return this.mSshKeyLabel;
    }

    public String getUsername() {
        return this.mUsername;
    }

    public void setHost(String host) {
        this.mHost = host;
    }

    public void setPassphrase(String passphrase) {
        this.mPassphrase = passphrase;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setPort(int port) {
        this.mPort = port;
    }

    public void setPrivateKey(String privateKey) {
        this.mPrivateKey = privateKey;
    }

    public void setPublicKey(String publicKey) {
        this.mPublicKey = publicKey;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    /**
     * The password, keys and passphrase go into the parcel as plain strings; flags is not
     * consulted.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.mHost);
        out.writeInt(this.mPort);
        out.writeString(this.mUsername);
        out.writeString(this.mPassword);
        out.writeString(this.mPrivateKey);
        out.writeString(this.mPublicKey);
        out.writeString(this.mPassphrase);
        out.writeString(this.mSshKeyLabel);
    }
}
