package com.server.auditor.ssh.client.fragments.terminal.suggestions.items;

/**
 * The header above the items of one section; with a null title the section's string is shown.
 */
public class SectionHeaderItem extends SuggestionItem {

    public SectionHeaderItem(int section, String title) {
        // A header has only a title and a section: no query, command, connection, icon or
        // progress.
        super(title, null, section, null, null, null, null, 0, false);
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
