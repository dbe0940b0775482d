/*
 * Holds the lists behind the adapter and derives the visible list, with section headers, from
 * them. setItems loads the base list (suggestions) and the full list (recent items) and shows the
 * full list. filter rebuilds the visible list for a query. addItem appends to both lists, but the
 * item appears only after the next filter call. The adapter reads only the visible list.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.support.annotation.NonNull;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SectionHeaderItem;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItemFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class SuggestionsModel {
    /**
     * Shared instances, so the contains and remove calls in updateDefaultSuggestions always find
     * the exact objects that were inserted.
     */
    public static final SuggestionItem SSH_SUGGESTION = SuggestionItemFactory.createFromCommand("ssh [user@]host[:port]", R.string.suggestions, "ssh ");
    public static final SuggestionItem MOSH_SUGGESTION = SuggestionItemFactory.createFromCommand("mosh [user@]host[:port]", R.string.suggestions, "mosh ");
    public static final SuggestionItem TELNET_SUGGESTION = SuggestionItemFactory.createFromCommand("telnet [-l user] host [port]", R.string.suggestions, "telnet ");
    private static final String[] EMPTY_TERMS = new String[0];
    /**
     * What the adapter shows: items plus SectionHeaderItem rows inserted by appendVisible.
     */
    private final List<SuggestionItem> visibleItems = new ArrayList<>();
    /**
     * Suggestions, plus the three command templates while the query is empty. When filtering is
     * enabled, search results are taken from this list.
     */
    private final List<SuggestionItem> baseItems = new ArrayList<>();
    /**
     * Recent items and discovered hosts. This list is shown whole while filtering is disabled.
     */
    private final List<SuggestionItem> allItems = new ArrayList<>();
    /**
     * Working list that each filterByTerm call replaces or narrows in place.
     */
    private final List<SuggestionItem> filteredItems = new ArrayList<>();
    private boolean filterEnabled;
    /**
     * Null until filter runs for the first time.
     */
    private String[] searchTerms = null;

    private void populateVisible(Collection<? extends SuggestionItem> filtered) {
        visibleItems.clear();
        for (SuggestionItem item : filtered)
            appendVisible(item);
    }

    private void applySearchTerms(@NonNull String[] terms) {
        updateDefaultSuggestions(terms);
        searchTerms = terms;
        filteredItems.clear();
        filteredItems.addAll(baseItems);
        visibleItems.clear();
    }

    private Collection<SuggestionItem> filterByTerm(String term) {
        // With filtering disabled the term is ignored and the full list comes back unchanged. A
        // query then hides nothing.
        if (!isFilterEnabled()) {
            filteredItems.clear();
            filteredItems.addAll(allItems);
        } else {
            // Narrows the list left by the previous term, so terms combine: "web prod" keeps only
            // items matching both "web" and "prod".
            List<SuggestionItem> termFiltered = new ArrayList<>();
            for (SuggestionItem item : filteredItems)
                if (item.matches(term))
                    termFiltered.add(item);
            filteredItems.clear();
            filteredItems.addAll(termFiltered);
        }
        return filteredItems;
    }

    // Inserts a section header whenever the section changes
    private void appendVisible(SuggestionItem prevItem) {
        // For example, sections A, A, B become header A, item, item, header B, item. An item with
        // section 0 after A gets no header. The first item always gets one, even with section 0.
        if (visibleItems.size() == 0 || (
                visibleItems.get(visibleItems.size() - 1).getSection() != prevItem.getSection()
                        && prevItem.getSection() != 0))
            visibleItems.add(new SectionHeaderItem(prevItem.getSection(), null));
        visibleItems.add(prevItem);
    }

    private void updateDefaultSuggestions(@NonNull String[] terms) {
        if (terms.length == 0) {

            // Each insert goes to index 0, so after all three the order is ssh, mosh, telnet. The
            // contains checks stop repeated empty filters from adding copies.
            if (!baseItems.contains(TELNET_SUGGESTION))
                baseItems.add(0, TELNET_SUGGESTION);
            if (!baseItems.contains(MOSH_SUGGESTION))
                baseItems.add(0, MOSH_SUGGESTION);
            if (!baseItems.contains(SSH_SUGGESTION))
                baseItems.add(0, SSH_SUGGESTION);
        } else {
            baseItems.remove(TELNET_SUGGESTION);
            baseItems.remove(SSH_SUGGESTION);
            baseItems.remove(MOSH_SUGGESTION);
        }
    }

    public int getVisibleCount() {
        return visibleItems.size();
    }

    public SuggestionItem getVisibleItem(int i) {
        return visibleItems.get(i);
    }

    public void addItem(SuggestionItem item) {
        baseItems.add(item);
        allItems.add(item);
    }

    public final void filter(String text) {
        Collection<SuggestionItem> filtered = new ArrayList<>();
        // Lowercased with the default locale, then split on runs of whitespace. For example, "Web
        // Prod" gives the terms "web" and "prod".
        String loweredText = text.toLowerCase(Locale.getDefault());
        if (loweredText.isEmpty()) {
            applySearchTerms(EMPTY_TERMS);
            filtered.addAll(filterByTerm(""));
        } else {
            String[] terms = loweredText.split("\\s+");
            applySearchTerms(terms);
            Collection<SuggestionItem> termResult = new ArrayList<>();
            for (String term : terms)
                termResult = filterByTerm(term);

            filtered.addAll(termResult);
        }
        populateVisible(filtered);
    }

    /**
     * Only the full list is shown here. The base list appears once filter runs with filtering
     * enabled.
     */
    public void setItems(List<SuggestionItem> filtered, List<SuggestionItem> allItems) {
        this.baseItems.clear();
        this.baseItems.addAll(filtered);
        this.allItems.clear();
        this.allItems.addAll(allItems);
        this.visibleItems.clear();
        for (SuggestionItem item : this.allItems)
            appendVisible(item);
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public List<SuggestionItem> getVisibleItems() {
        return visibleItems;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public String[] getSearchTerms() {
        return searchTerms;
    }
}
