/*
 * Builds up to three word completions for a typed prefix from history, primary and fallback
 * sources. findCompletions gathers candidates that strictly extend the prefix and checks suffix
 * candidates against the grid text before the completion start. It lengthens the prefix by the
 * chars that matched, then trims each candidate to the current word or, when that yields too
 * little, to the next word. The results are ranked by hits, and items shown in earlier batches are
 * dropped when there are more than enough. The list goes to the listener with the prefix used. One
 * shared instance holds the sources and comparator.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;
import android.util.Log;

import com.valmenex.terminal.emulator.CellUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CompletionEngine {

    /**
     * Receives the final list and the prefix it was built for.
     */
    interface CompletionListener {
        void onSuggestions(List<Candidate> suggestions, String typed);
    }

    private static CompletionEngine instance = null;

    /**
     * History is always searched; fallback is searched only when primary is unset or empty.
     */
    private SuggestionSource
            primarySource = null,
            fallbackSource,
            historySource = null;

    private Comparator<Candidate> comparator;

    /**
     * Walks the root text backward from the candidate's start while walking the grid backward from
     * (cx, cy), wrapping to the end of the row above. Returns the start if every compared char
     * matched until the text or grid ran out, and -1 on a mismatch or a cell outside the grid.
     * Example: for the suffix "commit" of "git commit", with "git co" on screen and (cx, cy) on
     * its 'c', all of "git c" matches and 4 is returned.
     */
    private int matchBackward(long[][] nv, Candidate c, int cx, int cy) {
        int pos = c.getStart();
        String text = c.getRoot().toString();
        boolean match = true;

        while (pos >= 0 && match && cx >= 0 && cy >= 0) {
            char ch = text.charAt(pos);

            if (cy < nv.length && cx < nv[cy].length) {
                match = ch == CellUtils.getChar(nv[cy][cx]);
            } else {
                return -1;
            }

            if (match) {
                cx--;

                if (cx < 0 && --cy >= 0) {
                    cx = nv[cy].length - 1;
                }

                pos--;
            }
        }

        return match ? c.getStart() : -1;
    }

    /**
     * Lazily creates the one shared instance.
     */
    public static CompletionEngine getInstance() {
        if (instance == null) {
            instance = new CompletionEngine();
        }
        return instance;
    }

    private CompletionEngine() {
        comparator = Candidate.comparator();
    }

    /**
     * Prepends offset grid chars read backward from the cell before (cx, cy), wrapping rows; at
     * the top of the grid it keeps reading cell (0,0). Example: prefix "co" with offset 4 and the
     * start on the 'c' of "git co" in row 0 gives "git co".
     */
    private String prefixFromGrid(long[][] nv, int cx, int cy, String fix, int offset) {
        StringBuilder builder = new StringBuilder(fix);

        for (int i = 0; i < offset; i++) {
            cx--;

            if (cx < 0) {
                if (--cy >= 0) {
                    cx = nv[cy].length - 1;
                } else {
                    cx = cy = 0;
                }
            }

            builder.insert(0, CellUtils.getChar(nv[cy][cx]));
        }

        return builder.toString();
    }

    /**
     * Looks in the root text for a space from the last prefix char onward. With next false the
     * text is cut at that space, keeping the current word; with next true it keeps one more word
     * when a later space exists. Example: root "git commit -m x" with start 0 and prefix "git c"
     * gives "git commit", or "git commit -m" with next.
     */
    private StringBuilder trimToWord(Candidate candidate, String prefix, boolean next) {
        StringBuilder trimmed = new StringBuilder(candidate.getRoot().toString());
        int pos = trimmed.indexOf(" ", candidate.getStart() + prefix.length() - 1);
        if (pos >= 0 && !next) {
            trimmed.delete(pos, trimmed.length());
        } else if (pos >= 0 && next && pos + 1 < trimmed.length()) {
            int pos2 = trimmed.indexOf(" ", pos + 1);
            if (pos2 > ++pos) {
                trimmed.delete(pos2, trimmed.length());
            }
        }
        return trimmed;
    }

    private Set<Candidate> collectMatches(String prefix) {
        // A hash set, so candidates equal under Candidate.equals appear once.
        Set<Candidate> matches = new HashSet<Candidate>();
        if (historySource != null) {
            for (Candidate suggestion : historySource.getSuggestions()) {
                if (suggestion.isExtensionOf(prefix) && !matches.contains(suggestion)) {
                    matches.add(suggestion);
                }
            }
        }
        if (primarySource != null) {
            Iterator<Candidate> i = primarySource.getSuggestions().iterator();

            if (i.hasNext()) {
                while (i.hasNext()) {
                    Candidate suggestion = i.next();
                    if (suggestion.isExtensionOf(prefix) && !matches.contains(suggestion)) {
                        matches.add(suggestion);
                    }
                }
            } else if (fallbackSource != null) {
                for (Candidate suggestion : fallbackSource.getSuggestions()) {
                    if (suggestion.isExtensionOf(prefix) && !matches.contains(suggestion)) {
                        matches.add(suggestion);
                    }
                }
            }
        } else if (fallbackSource != null) {
            for (Candidate suggestion : fallbackSource.getSuggestions()) {
                if (suggestion.isExtensionOf(prefix) && !matches.contains(suggestion)) {
                    matches.add(suggestion);
                }
            }
        }
        return matches;
    }

    /**
     * Candidates trimmed to the same text merge: a repeat raises hits, and a new one copies
     * weight, hits and key from base.
     */
    private void addOrHit(Map<String, Candidate> collected, Candidate base, String trimmed) {
        if (collected.containsKey(trimmed)) {
            collected.get(trimmed).addHit();
        } else {
            collected.put(trimmed, new Candidate(
                    base.getWeight(),
                    trimmed,
                    base.getHits(),
                    base.getKey()
            ));
        }
    }

    public int findCompletions(
            long[][] nv,
            String prefix,
            List<Candidate> initial,
            CompletionListener listener,
            Point completionStart
    ) {
        final int MAX_RESULTS = 3;
        long t = System.currentTimeMillis();
        Set<Candidate> matches = collectMatches(prefix);
        List<Candidate> backward_matched = new ArrayList<Candidate>(matches.size());

        int diff = 0;
        int backward_matches;

        // A candidate is kept when its backward match count is at least the largest seen so far; a
        // count of -1 never is, and candidates at start 0 count 0. Candidates kept earlier stay
        // even if a later candidate raises the bar.
        for (Candidate candidate : matches) {
            backward_matches = 0;

            if (candidate.getStart() > 0) {
                backward_matches = matchBackward(
                        nv,
                        candidate,
                        completionStart.x,
                        completionStart.y
                );
            }

            if (backward_matches >= diff) {
                backward_matched.add(candidate);

                if (diff < backward_matches) {
                    diff = backward_matches;
                }
            }
        }

        // The prefix grows by the grid chars in front of the start, so it can match whole root
        // texts.
        if (diff > 0) {
            prefix = prefixFromGrid(nv, completionStart.x, completionStart.y, prefix, diff);
        }

        Map<String, Candidate> collected = new HashMap<String, Candidate>(backward_matched.size());
        for (Iterator<Candidate> it = backward_matched.iterator(); it.hasNext(); ) {
            Candidate candidate = it.next();
            String text = candidate.getRoot().toString();
            // First pass: roots starting with the prefix are kept and trimmed to the current word,
            // and a trim equal to the prefix adds nothing. Roots that do not match are removed
            // before the next pass.
            if (text.startsWith(prefix)) {
                String trimmed = trimToWord(candidate.getRoot(), prefix, false).toString();
                if (!trimmed.equals(prefix)) {
                    addOrHit(collected, candidate.getRoot(), trimmed);
                }
            } else {
                it.remove();
            }
        }

        // trying to use full word
        Candidate full_match = null;

        // When at most one word is found, that word is kept as full_match unless it only repeats
        // the prefix. The list is then rebuilt with trims reaching into the next word, leaving out
        // the prefix itself and full_match.
        if (collected.size() <= 1) {
            // if one result
            if (collected.size() == 1) {
                full_match = (Candidate) collected.values().toArray()[0];
                if (full_match.getRoot().toString().equals(prefix.trim())) {
                    full_match = null;
                }
            }

            collected.clear();

            for (Candidate candidate : backward_matched) {
                String trimmed = trimToWord(candidate, prefix, true).toString();
                if (!trimmed.equals(prefix.trim()) &&
                        (full_match == null || (!trimmed.equals(full_match.getRoot().toString())))
                        ) {
                    addOrHit(collected, candidate, trimmed);
                }
            }
        }

        List<Candidate> suggestions = new ArrayList<Candidate>(collected.values());

        Collections.sort(suggestions, comparator);

        List<Candidate> result = new ArrayList<Candidate>(suggestions);

        // Past three results, items from earlier batches are removed. If that empties the list,
        // the top three sorted items come back; otherwise the list is cut to three.
        if (result.size() > MAX_RESULTS) {
            if (initial != null) {
                for (Candidate candidate : initial) {
                    if (result.contains(candidate)) {
                        result.remove(candidate);
                    }
                }
            }

            if (result.size() == 0) {
                result.addAll(suggestions.subList(0, MAX_RESULTS));
            } else if (result.size() > MAX_RESULTS) {
                result = result.subList(0, MAX_RESULTS);
            }
        }

        // full_match always leads, and the list is cut back to three.
        if (full_match != null) {
            if (result.contains(full_match)) {
                result.remove(full_match);
            }

            result.add(0, full_match);

            if (result.size() > MAX_RESULTS) {
                result.remove(result.size() - 1);
            }
        }

        Log.d("completion", "search time " + (System.currentTimeMillis() - t) + "ms");
        // The listener gets the extended prefix, and diff is returned so the caller can move the
        // start back by it.
        listener.onSuggestions(result, prefix);
        return diff;
    }

    public void setFallbackSource(SuggestionSource source) {
        fallbackSource = source;
    }

    public void setPrimarySource(SuggestionSource source) {
        this.primarySource = source;
    }

    public void setHistorySource(SuggestionSource source) {
        this.historySource = source;
    }
}
