package com.valmenex.terminal.selection;

/**
 * What the selection asks of the view that shows it.
 */
public interface SelectionListener {
    void setActionMenuVisible(boolean visible);

    /**
     * Moves count lines, downward when down is true and upward otherwise.
     */
    void scrollLines(int count, boolean down);

    void onSelectionCleared();
}
