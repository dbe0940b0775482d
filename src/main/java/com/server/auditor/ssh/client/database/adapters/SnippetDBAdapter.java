/*
 * Maps the snippet table to SnippetDBModel rows and offers the snippets not marked deleted as
 * SnippetItem objects.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the snippet table.
 */
public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.SNIPPET;
    }

    @Override
    public SnippetDBModel createItemFromCursor(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    /**
     * The snippets that are not deleted.
     */
    public List<SnippetItem> getAllSnippetItems() {
        List<SnippetItem> snippets = new ArrayList<>();
        // getItemListWhichNotDeleted drops status 2. Each remaining model is wrapped in the order
        // the provider returns.
        for (SnippetDBModel model : getItemListWhichNotDeleted()) {
            snippets.add(new SnippetItem(model));
        }
        return snippets;
    }
}
