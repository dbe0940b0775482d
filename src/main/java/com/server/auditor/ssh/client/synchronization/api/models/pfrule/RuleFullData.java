/*
 * Gson fills these fields from a rule in a server response, and FullDataItem supplies the shared
 * fields. The bound address and hostname are tagged @Encrypted.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A port forwarding rule from the server; its host is a server id.
 */
public class RuleFullData extends FullDataItem {
    /**
     * Boxed server id of the host the rule runs over.
     */
    @Expose
    @SerializedName("host")
    public Long mHostId;
    @Expose
    @SerializedName("type")
    public String mType;
    @Encrypted
    @Expose
    @SerializedName("bound_address")
    public String mBoundAddress;
    /**
     * Primitive, so a missing port parses as 0.
     */
    @Expose
    @SerializedName("local_port")
    public int mLocalPort;
    @Encrypted
    @Expose
    @SerializedName("hostname")
    public String mHost;
    @Expose
    @SerializedName("remote_port")
    public int mRemotePort;
}
