package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One history entry to upload: the local row id, the start time and the encrypted command text.
 */
public class HistoryBaseModel {
    /**
     * An int, not a long: the local row id must fit in 32 bits.
     */
    @Expose
    @SerializedName("local_id")
    private int mLocalId;
    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;
    @Expose
    @SerializedName("command")
    private String mCommand;

    /**
     * command is carried exactly as given, so it must already be encrypted by the caller.
     */
    public HistoryBaseModel(int localId, String createdAt, String command) {
        mLocalId = localId;
        mCreatedAt = createdAt;
        mCommand = command;
    }

    public int getLocalId() {
        return mLocalId;
    }
}
