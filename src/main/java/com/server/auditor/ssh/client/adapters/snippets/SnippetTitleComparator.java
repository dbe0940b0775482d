/*
 * Orders snippets by title alphabetically, ignoring case.
 */
package com.server.auditor.ssh.client.adapters.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetTitleComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem o1, SnippetItem o2) {
        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
    }
}
