/*
 * Supplies BulkMergeBase with the snippet table, the "snippet_set" deletion key and a row builder
 * from title and expression. With no references, extra values or local columns, every server
 * snippet that merge does not hold back is written in full.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;

/**
 * Takes the server's snippets in.
 */
public class BulkMergeSnippets extends BulkMergeBase<SnippetFullData, SnippetDBModel> {

    @Override
    protected DbAdapterAbstract<SnippetDBModel> getDbAdapter() {
        return AppComponent.getInstance().getSnippetDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "snippet_set";
    }

    @Override
    protected SnippetDBModel createDbModel(SnippetFullData item) {
        return new SnippetDBModel(item.mTitle, item.mExpression);
    }
}
