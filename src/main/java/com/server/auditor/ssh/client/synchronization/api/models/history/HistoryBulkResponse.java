package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The entries that a history upload created on the server.
 */
public class HistoryBulkResponse {
    /**
     * There is no getter; Gson fills this field by reflection.
     */
    @Expose
    @SerializedName("objects")
    private List<HistoryRemote> mObjects;
}
