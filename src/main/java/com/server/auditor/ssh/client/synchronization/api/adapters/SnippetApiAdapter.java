/*
 * Connects the snippet table to the shared API adapter base. The base is typed to turn each
 * SnippetDBModel row into a SnippetChangePasswordModel, the element type of ChangePasswordModel's
 * snippet_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetChangePasswordModel;

/**
 * Stores snippet changes locally for the next sync.
 */
public class SnippetApiAdapter extends ApiAdapterAbstract<SnippetDBModel, SnippetChangePasswordModel> {

    public SnippetApiAdapter(SnippetDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.SnippetConverter());
    }
}
