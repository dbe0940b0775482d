/*
 * One set of suggestions, with the prefix they were built for, where they are anchored on screen,
 * and an optional selection.
 */
package com.valmenex.terminal.session;

import android.graphics.Point;

import java.util.List;

public class SuggestionBatch {
    /**
     * ActiveMode passes the controller's completion start point itself, so in-place moves of that
     * point show here.
     */
    private Point anchor;
    private String text;
    private List<Candidate> items;
    /**
     * Null until set through setSelected.
     */
    private Point selected = null;

    SuggestionBatch(Point anchor, String text, List<Candidate> items) {
        this.anchor = anchor;
        this.text = text;
        this.items = items;
    }

    public Point getAnchor() {
        return anchor;
    }

    public void setSelected(Point selected) {
        this.selected = selected;
    }

    public Point getSelected() {
        return selected;
    }

    public String getText() {
        return text;
    }

    public List<Candidate> getItems() {
        return items;
    }
}
