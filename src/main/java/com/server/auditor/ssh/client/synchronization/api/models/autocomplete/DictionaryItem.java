package com.server.auditor.ssh.client.synchronization.api.models.autocomplete;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the bundled command dictionary for terminal completion.
 */
public class DictionaryItem {
    @Expose
    @SerializedName("command")
    private String mCommand;
    /**
     * Primitive, so an entry with no rating reads as 0.
     */
    @Expose
    @SerializedName("rating")
    private int mRating;

    public String getCommand() {
        return mCommand;
    }

    public int getRating() {
        return mRating;
    }
}
