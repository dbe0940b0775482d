package com.server.auditor.ssh.client.synchronization.api.models.taghost;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A tag's link to a host from the server, as server ids.
 */
public class TagHostFullData extends FullDataItem {
    /**
     * Server ids of both ends; they have to be mapped to local ids before anything is stored.
     */
    @Expose
    @SerializedName("tag")
    public Long mTagId;
    @Expose
    @SerializedName("host")
    public Long mHostId;
}
