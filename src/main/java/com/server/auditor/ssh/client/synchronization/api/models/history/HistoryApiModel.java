/*
 * Copies one LastConnectionDbModel into a Gson-serializable snapshot. The constructor takes every
 * field from the model, and the getters hand the values back. No setter exists, so the values
 * change only through Gson parsing.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;

/**
 * One connection of the history as it is kept, encrypted, in the command text of a server
 * history entry. Version 1 is the only layout there is.
 */
public class HistoryApiModel {
    /**
     * Starts at 1 and nothing in this class changes it, so every instance built here serializes
     * version_code 1.
     */
    @Expose
    @SerializedName("version_code")
    private int mVersionCode = 1;
    @Expose
    @SerializedName("host")
    private String mHost;
    /**
     * Boxed, so a parsed entry without a port reads as null rather than 0.
     */
    @Expose
    @SerializedName("port")
    private Integer mPort;
    @Expose
    @SerializedName("username")
    private String mUsername;
    @Expose
    @SerializedName("title")
    private String mTitle;
    @Expose
    @SerializedName("history_type")
    private String mHistoryType;
    /**
     * Primitive, so an entry parsed without use_mosh reads as false.
     */
    @Expose
    @SerializedName("use_mosh")
    private boolean mUseMosh;
    @Expose
    @SerializedName("startup_command")
    private String mStartupCommand;
    /**
     * Kept as the model's string and never parsed into a date here.
     */
    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;

    /**
     * Reads each value once from the model; later changes to the model do not reach this snapshot.
     */
    public HistoryApiModel(LastConnectionDbModel model) {
        mHost = model.getHost();
        mPort = model.getPort();
        mUsername = model.getUserName();
        mTitle = model.getTitle();
        mHistoryType = model.getHistoryType();
        mUseMosh = model.isUseMosh();
        mStartupCommand = model.getStartupCommand();
        mCreatedAt = model.getCreatedAt();
    }

    public String getHost() {
        return mHost;
    }

    public Integer getPort() {
        return mPort;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getHistoryType() {
        return mHistoryType;
    }

    public boolean isUseMosh() {
        return mUseMosh;
    }

    public String getStartupCommand() {
        return mStartupCommand;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }
}
