/*
 * Gson fills these fields from a proxy in a server response, and FullDataItem supplies the shared
 * fields. The hostname is tagged @Encrypted.
 */
package com.server.auditor.ssh.client.synchronization.api.models.proxy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A proxy from the server; its identity is a server id.
 */
public class ProxyFullData extends FullDataItem {
    @Expose
    @SerializedName("type")
    public String mType;
    @Encrypted
    @Expose
    @SerializedName("hostname")
    public String mHost;
    @Expose
    @SerializedName("port")
    public int mPort;
    /**
     * Boxed server id of the identity; null when the proxy has none.
     */
    @Expose
    @SerializedName("identity")
    public Long mIdentityId;
}
