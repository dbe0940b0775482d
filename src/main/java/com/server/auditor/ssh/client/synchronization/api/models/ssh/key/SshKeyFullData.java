/*
 * Gson fills the label, passphrase, private key and public key from their JSON keys, and the
 * common server fields come from FullDataItem; the key names match SshKeyBulk, so a key has the
 * same shape in both directions.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * An SSH key from the server.
 */
public class SshKeyFullData extends FullDataItem {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mLabel;
    @Encrypted
    @Expose
    @SerializedName("passphrase")
    public String mPassphrase;
    @Encrypted
    @Expose
    @SerializedName("private_key")
    public String mPrivateKey;
    @Encrypted
    @Expose
    @SerializedName("public_key")
    public String mPublicKey;
}
