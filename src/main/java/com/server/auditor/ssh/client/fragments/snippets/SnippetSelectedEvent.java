/*
 * Immutable event carrying one snippet item, posted on the event bus after a snippet is saved.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

final public class SnippetSelectedEvent {
    final public SnippetItem item;

    public SnippetSelectedEvent(SnippetItem item) {
        this.item = item;
    }
}
