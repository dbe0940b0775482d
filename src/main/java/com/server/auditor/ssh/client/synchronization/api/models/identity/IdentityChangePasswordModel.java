/*
 * Carries the secrets of an identity the server already holds, tagged @Encrypted, for resending
 * when the password changes. The id is sent plainly.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;

/**
 * A synced identity's secrets as they go up when the password changes.
 */
public class IdentityChangePasswordModel {
    @Encrypted
    @Expose
    @SerializedName("username")
    public String mUsername;
    @Encrypted
    @Expose
    @SerializedName("label")
    public String mTitle;
    @Encrypted
    @Expose
    @SerializedName("password")
    public String mPassword;
    /**
     * Primitive, so it is always written.
     */
    @Expose
    @SerializedName("id")
    public long mId;

    /**
     * The first three parameters are all Strings, in the order username, title, password, so
     * swapping two still compiles.
     */
    public IdentityChangePasswordModel(String username, String title, String password, long id) {
        mUsername = username;
        mTitle = title;
        mPassword = password;
        mId = id;
    }
}
