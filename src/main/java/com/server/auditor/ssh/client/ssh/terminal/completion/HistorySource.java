/*
 * Holds the in-memory, sorted candidate list built from stored command history. The private
 * constructor loads every stored completion row through addModels. CommandHistoryRunnable later
 * passes newly saved commands to addModels, which appends them and re-sorts the same list that
 * getSuggestions hands out.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.text.TextUtils;

import com.valmenex.terminal.session.Candidate;
import com.valmenex.terminal.session.SuggestionSource;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public final class HistorySource implements SuggestionSource {

    private static HistorySource instance = null;
    private Pattern wordPattern;
    private List<Candidate> candidates;
    private Comparator<Candidate> comparator;

    private HistorySource() {
        wordPattern = Pattern.compile("\\w+\\s+");
        candidates = new ArrayList<>(4000);
        // String.compareTo on toString is case-sensitive: "Zip" sorts before "apt" because
        // uppercase letters have lower char values.
        comparator = new Comparator<Candidate>() {
            @Override
            public int compare(Candidate left, Candidate right) {
                return left.toString().compareTo(right.toString());
            }
        };

        CompletionDBAdapter dbAdapter = AppComponent.getInstance()
                .getCompletionDBAdapter();
        List<CompletionDBModel> models = dbAdapter.getItemList(null);
        addModels(models);
        models.clear();
    }

    public static HistorySource getInstance() {
        if (instance == null) {
            instance = new HistorySource();
        }
        return instance;
    }

    @Override
    public List<Candidate> getSuggestions() {
        return candidates;
    }

    /**
     * Each non-empty command adds one Candidate with its id and use counter, plus the suffix
     * candidates that findSuffixes returns for the word-then-whitespace pattern. Null or empty
     * commands are skipped, nothing is deduplicated, and the whole list is re-sorted after each
     * call.
     */
    public synchronized void addModels(List<CompletionDBModel> models) {
        for (CompletionDBModel model : models) {
            if (TextUtils.isEmpty(model.getCommand())) continue;
            Candidate candidate = new Candidate(model.getId(), model.getCommand(), model.getUseCounter());
            candidates.add(candidate);
            candidates.addAll(candidate.findSuffixes(wordPattern));
        }
        Collections.sort(candidates, comparator);
    }
}
