/*
 * Turns connection-list callbacks into snippet actions. Dropping a connection onto a snippet runs
 * that snippet, and removing items deletes the matching snippets and starts a full sync. Both
 * results reach the screen through the held `SnippetActionCallback`. The API adapter is built
 * around the same DB adapter taken from `AppComponent`, so lookups and deletions share one store.
 * The other connection callbacks do nothing.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;

public abstract class SnippetActionHandler implements ConnectionListener {

    private final SnippetActionCallback fragment;
    private final SnippetDBAdapter snippetAdapter;
    private final SnippetApiAdapter snippetApiAdapter;

    public interface SnippetActionCallback {

        void onSnippetExecute(SnippetItem item);

        void onSnippetsChanged();
    }

    public SnippetActionHandler(SnippetActionCallback fragment, Context context) {
        this.fragment = fragment;
        snippetAdapter = AppComponent.getInstance().getSnippetDBAdapter();
        snippetApiAdapter = new SnippetApiAdapter(snippetAdapter);
    }

    public void executeSnippet(SnippetItem item) {
        item.setScript(item.getScript());
        fragment.onSnippetExecute(item);
    }

    @Override
    public void onConnectionAdded(Connection item) {

    }

    @Override
    public void onConnectionMoved(Connection item, long dropId) {
        // `dropId` is read as the local database id of the snippet under the drop; when no snippet
        // has that id, the drop is ignored.
        final SnippetDBModel snippetById = snippetAdapter.getItemByLocalId(dropId);
        if (snippetById != null) {
            SnippetItem item1 = new SnippetItem(snippetById);
            // The execute flag is set before the item goes through `executeSnippet`, so the
            // callback gets an item already marked to run.
            item1.setExecute(true);
            executeSnippet(item1);
        }
    }

    @Override
    public void onItemsRemoved(long[] ids) {
        // Snippets are deleted one by one by local id. The change notification and the full sync
        // each happen only once, after the whole loop.
        for (long id : ids) {
            SnippetDBModel snippetDBModel = snippetAdapter.getItemByLocalId(id);
            snippetApiAdapter.deleteItem(snippetDBModel);
        }
        fragment.onSnippetsChanged();
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onConnectionEdited(Connection item) {

    }

    @Override
    public void onConnectionDeleted(Connection item) {

    }
}
