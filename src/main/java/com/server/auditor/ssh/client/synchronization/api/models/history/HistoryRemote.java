/*
 * Gson fills this holder from server history responses, and the getters expose the id, the command
 * text and the sending device.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceBase;

/**
 * A history entry as the server keeps it, with the device that sent it.
 */
public class HistoryRemote {
    /**
     * Boxed, so a missing id stays null.
     */
    @Expose
    @SerializedName("id")
    private Long mId;
    @Expose
    @SerializedName("command")
    private String mCommand;
    /**
     * No getter reads this field, so it is only filled by Gson.
     */
    @Expose
    @SerializedName("created_at")
    private String mCreatedAt;
    @Expose
    @SerializedName("device")
    private MobileDeviceBase mDevice;

    public Long getId() {
        return mId;
    }

    public String getCommand() {
        return mCommand;
    }

    /**
     * The sending device as the server describes it; it is null if the response has none.
     */
    public MobileDeviceBase getDevice() {
        return mDevice;
    }
}
