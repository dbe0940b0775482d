package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the server's history, newest first, with its paging data.
 */
public class HistoryPageResponse {
    @Expose
    @SerializedName("meta")
    private PageModel mPageModel;
    @Expose
    @SerializedName("objects")
    private List<HistoryRemote> mObjects;

    public PageModel getPageModel() {
        return mPageModel;
    }

    /**
     * Null when the reply has no "objects" key.
     */
    public List<HistoryRemote> getObjects() {
        return mObjects;
    }

    /**
     * "next" is the address of the following page, or null on the last page.
     */
    public static class PageModel {
        /**
         * Primitives: missing values read as 0. For example, with limit 50 and total_count 120,
         * offsets 0, 50 and 100 cover every entry.
         */
        @Expose
        @SerializedName("limit")
        private int mLimit;
        @Expose
        @SerializedName("offset")
        private int mOffset;
        @Expose
        @SerializedName("total_count")
        private int mTotalCount;
        @Expose
        @SerializedName("next")
        private String mNext;

        public int getLimit() {
            return mLimit;
        }

        public int getOffset() {
            return mOffset;
        }

        public int getTotalCount() {
            return mTotalCount;
        }

        public String getNext() {
            return mNext;
        }
    }
}
