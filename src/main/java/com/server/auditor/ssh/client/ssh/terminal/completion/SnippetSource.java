/*
 * Serves suggestion candidates built from all stored snippets and rebuilds that list from the
 * database on every getSuggestions call.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import com.valmenex.terminal.session.Candidate;
import com.valmenex.terminal.session.SuggestionSource;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public final class SnippetSource implements SuggestionSource {

    private static SnippetSource instance = null;

    private Pattern wordPattern;
    private List<Candidate> candidates;
    private Comparator<Candidate> comparator;

    private SnippetSource() {
        wordPattern = Pattern.compile("\\w+\\s+");
        candidates = new ArrayList<>();
        comparator = new Comparator<Candidate>() {
            @Override
            public int compare(Candidate left, Candidate right) {
                return left.toString().compareTo(right.toString());
            }
        };
        // The constructor fills the list once, and getSuggestions reloads it again before
        // returning it.
        reload();
    }

    public static SnippetSource getInstance() {
        if (instance == null) {
            instance = new SnippetSource();
        }
        return instance;
    }

    @Override
    public List<Candidate> getSuggestions() {
        reload();
        return candidates;
    }

    /**
     * Clears and refills the one shared list, so a list returned earlier changes too. Each snippet
     * adds its script at rating 100 and its title at rating 200 with the snippet id attached, each
     * followed by its findSuffixes candidates, and the result is sorted by text.
     */
    public void reload() {
        candidates.clear();
        List<SnippetItem> snippets = AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        for (SnippetItem snippet : snippets) {
            Candidate script = new Candidate(snippet.getScript(), 100);
            candidates.add(script);
            candidates.addAll(script.findSuffixes(wordPattern));
            Candidate title = new Candidate(snippet.getTitle(), 200, snippet.getId());
            candidates.add(title);
            candidates.addAll(title.findSuffixes(wordPattern));
        }
        Collections.sort(candidates, comparator);
    }

}
