package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What every object from the server carries: its server id, the time of its last change there,
 * and, when it was just created from an object of this device, that object's local id.
 */
public abstract class FullDataItem {
    /**
     * Primitive, so an object without "id" reads as 0.
     */
    @Expose
    @SerializedName("id")
    public long mId;
    /**
     * Boxed: null for objects that were not created from this device's upload.
     */
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;
}
