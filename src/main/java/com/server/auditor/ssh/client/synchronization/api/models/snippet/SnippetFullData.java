/*
 * Gson fills the label and script keys into these two fields, and the remaining server fields come
 * from the FullDataItem base; both fields carry the encryption mark.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A snippet from the server.
 */
public class SnippetFullData extends FullDataItem {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Encrypted
    @Expose
    @SerializedName("script")
    public String mExpression;
}
