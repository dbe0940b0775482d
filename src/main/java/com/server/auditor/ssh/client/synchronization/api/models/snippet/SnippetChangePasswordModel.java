/*
 * Carries a snippet's label and script under their JSON keys, together with the server id passed
 * to the constructor; the id is the only field without the encryption mark, and the constructor
 * stores all three values unchecked.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;

/**
 * A synced snippet as it goes up when the password changes.
 */
public class SnippetChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Encrypted
    @Expose
    @SerializedName("script")
    public String mExpression;
    @Expose
    @SerializedName("id")
    public long mId;

    public SnippetChangePasswordModel(String title, String expression, long id) {
        mTitle = title;
        mExpression = expression;
        mId = id;
    }
}
