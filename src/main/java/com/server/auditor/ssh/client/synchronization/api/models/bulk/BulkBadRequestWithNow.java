package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server time that comes with a refused bulk upload.
 */
public class BulkBadRequestWithNow {
    /**
     * The server time as text, kept exactly as received and never parsed here.
     */
    @Expose
    @SerializedName("now")
    public String mNow;
}
