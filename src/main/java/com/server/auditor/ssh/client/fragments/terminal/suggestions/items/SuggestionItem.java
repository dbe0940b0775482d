package com.server.auditor.ssh.client.fragments.terminal.suggestions.items;

import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.Locale;

/**
 * One row of the quick connect suggestions: a host, a history entry, a discovered service or a
 * command. The query is what the quick connect field is filled with for it; the section is the
 * string resource of the header it is listed under.
 */
public class SuggestionItem {
    /**
     * Not final: setTitle may rename the item after it is built.
     */
    private String title;
    private final String subtitle;
    private final int section;
    private final String query;
    private final String command;
    private final Connection connection;
    private final UsedHost usedHost;
    private final int iconResId;
    private final boolean inProgress;

    /**
     * Package private: items are made through SuggestionItemFactory and subclasses in this
     * package.
     */
    SuggestionItem(String title, String subtitle, int section, String query, String command,
                   Connection connection, UsedHost usedHost, int iconResId, boolean inProgress) {
        this.title = title;
        this.subtitle = subtitle;
        this.section = section;
        this.query = query;
        this.command = command;
        this.connection = connection;
        this.usedHost = usedHost;
        this.iconResId = iconResId;
        this.inProgress = inProgress;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSection() {
        return section;
    }

    /**
     * The analytics label of a pick: the name of the section the item came from.
     */
    public int getLabelResId() {
        // The same value as getSection.
        return section;
    }

    public String getQuery() {
        return query;
    }

    public String getCommand() {
        return command;
    }

    public Connection getConnection() {
        return connection;
    }

    public UsedHost getUsedHost() {
        return usedHost;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * True for a discovered service whose address is not resolved yet.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    public boolean isHeader() {
        return false;
    }

    /**
     * The term must be lower case; it matches text anywhere in the title, subtitle or query.
     */
    public boolean matches(String term) {
        return contains(title, term) || contains(subtitle, term) || contains(query, term);
    }

    private static boolean contains(String text, String term) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(term);
    }
}
