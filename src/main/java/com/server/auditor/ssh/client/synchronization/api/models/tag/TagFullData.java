/*
 * Gson maps the label key to mTitle; every other field of the server's tag comes from the
 * FullDataItem base class.
 */
package com.server.auditor.ssh.client.synchronization.api.models.tag;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A tag from the server.
 */
public class TagFullData extends FullDataItem {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
}
