package com.server.auditor.ssh.client.models;

import android.content.ContentValues;

/**
 * A model that can be written to a table row.
 */
public interface ContentValuesSource {
    /**
     * Returns the column values of the row this model is written to.
     */
    ContentValues toContentValues();
}
