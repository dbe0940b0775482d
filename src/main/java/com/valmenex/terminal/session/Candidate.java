/*
 * Suggestion text with a hit count and an optional key and weight, usable as a CharSequence. A
 * root candidate owns its text. findSuffixes makes view candidates that hold only a parent link
 * plus a start and length into the root's text, and every text read goes through the root. The
 * engine collects candidates into hash sets and maps, ranks them with comparator(), and uses start
 * as the number of chars a suffix skips in its root.
 */
package com.valmenex.terminal.session;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Candidate implements CharSequence {

    /**
     * Null for roots; views chain to the root through it.
     */
    private Candidate parent = null;
    /**
     * Set only on roots; views leave it null and read the root's text instead.
     */
    private String text;
    /**
     * start and length select the view's part of the root text; hits is the ranking count.
     */
    private int start = 0, length, hits;

    /**
     * key is read only from the root; weight is per instance, so views have none.
     */
    private Long key = null, weight = null;

    /**
     * A view copies the parent's hit count once, at creation.
     */
    private Candidate(Candidate parent, int start, int length) {
        this.parent = parent;
        this.start = start;
        this.length = length;
        this.hits = parent.getHits();
    }

    public Candidate(Long weight, String text, int hits) {
        this.weight = weight;
        this.text = text;
        this.hits = hits;
        this.start = 0;
        this.length = this.text.length();
        this.parent = null;
    }

    Candidate(Long weight, String text, int hits, Long key) {
        this(text, hits, key);
        this.weight = weight;
    }

    public Candidate(String text, int hits) {
        this(null, text, hits);
    }

    public Candidate(String text, int hits, Long key) {
        this(text, hits);
        this.key = key;
    }

    /**
     * Sorts by hits descending, then by text. Example: a 5-hit entry comes before a 2-hit one, and
     * on equal hits "cd" precedes "ls".
     */
    static Comparator<Candidate> comparator() {
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCandidates((Candidate) o1, (Candidate) o2);
            }

            private int compareCandidates(Candidate o1, Candidate o2) {
                int result = 0;
                if (o1 != o2) {
                    result = Integer.valueOf(o1.getHits()).compareTo(o2.getHits()) * -1;
                    if (result == 0) {
                        result = o1.toString().compareTo(o2.toString());
                    }
                }
                return result;
            }
        };
    }

    public int getStart() {
        return start;
    }

    /**
     * Each match that ends before the end of the trimmed root text yields a view starting at the
     * match end. Example: a single-space pattern on "git commit -m" gives "commit -m" at 4 and
     * "-m" at 11; a match at the very end adds nothing.
     */
    public List<Candidate> findSuffixes(Pattern pattern) {
        List<Candidate> suffixes = new ArrayList<Candidate>();
        String text = getRoot().toString().trim();
        int length = text.length();

        // texts longer than 1K are skipped
        if (length <= 1024) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                if (length > matcher.end()) {
                    suffixes.add(new Candidate(this, matcher.end(), length - matcher.end()));
                }
            }
        }

        return suffixes;
    }

    /**
     * True only for a strict extension: "ls" extends "l" but does not extend "ls".
     */
    boolean isExtensionOf(String prefix) {
        String candidate = toString();
        return candidate.startsWith(prefix) && !candidate.equals(prefix);
    }

    void addHit() {
        hits++;
    }

    int getHits() {
        return hits;
    }

    @Override
    public char charAt(int index) {
        // charAt and subSequence rebuild the string on each call.
        return toString().charAt(index);
    }

    Candidate getRoot() {
        if (parent != null) {
            return parent.getRoot();
        }

        return this;
    }

    public boolean hasKey() {
        // The key lives on the root, so views report their root's key.
        return getRoot().key != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Candidate candidate = (Candidate) o;

        // Unequal when the keys differ while either is set, when start or length differ, when the
        // own text differs (null for views), or when the rendered strings differ.
        if (((key != null && !key.equals(candidate.key))
                || (candidate.key != null && !candidate.key.equals(key)))
                || (!(start == candidate.start && length == candidate.length)
                || (text != null ? !text.equals(candidate.text) : candidate.text != null)
                || !toString().equals(candidate.toString()))) return false;

        return true;
    }

    public Long getKey() {
        return getRoot().key;
    }

    public Long getWeight() {
        return weight;
    }

    @Override
    public int hashCode() {
        int result;
        // Only the own text is hashed, so every view hashes to 0; equal candidates have equal
        // text, so equals and hashCode agree.
        result = (text != null) ? text.hashCode() : 0;
        return result;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().substring(start, end);
    }

    @Override
    public String toString() {
        // Slices the root's text, so a view always reflects its root.
        return getRoot().text.substring(start, start + length);
    }

}
