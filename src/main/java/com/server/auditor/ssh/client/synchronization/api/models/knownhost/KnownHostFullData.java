/*
 * Gson fills the hostname and public key of a known host from a server response, and FullDataItem
 * adds the shared fields.
 */
package com.server.auditor.ssh.client.synchronization.api.models.knownhost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A known host key from the server.
 */
public class KnownHostFullData extends FullDataItem {
    @Encrypted
    @Expose
    @SerializedName("hostname")
    public String mHostname;
    @Encrypted
    @Expose
    @SerializedName("public_key")
    public String mPublicKey;
}
