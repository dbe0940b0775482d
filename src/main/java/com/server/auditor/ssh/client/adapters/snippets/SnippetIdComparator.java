/*
 * Orders snippets by id, highest first, because o2 is compared with o1.
 */
package com.server.auditor.ssh.client.adapters.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.Comparator;

public class SnippetIdComparator implements Comparator<SnippetItem> {
    @Override
    public int compare(SnippetItem o1, SnippetItem o2) {
        return Long.valueOf(o2.getId()).compareTo(o1.getId());
    }
}
