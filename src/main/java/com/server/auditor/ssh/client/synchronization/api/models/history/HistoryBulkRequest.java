package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * History entries to add and the server ids of entries to delete, in one request.
 */
public class HistoryBulkRequest {
    @Expose
    @SerializedName("objects")
    private List<HistoryBaseModel> mObjects;
    @Expose
    @SerializedName("delete_set")
    private List<Long> mDeleteSet;

    /**
     * Both lists are kept as given. objects carry local ids, and deleteSet carries server ids.
     */
    public HistoryBulkRequest(List<HistoryBaseModel> objects, List<Long> deleteSet) {
        mObjects = objects;
        mDeleteSet = deleteSet;
    }
}
