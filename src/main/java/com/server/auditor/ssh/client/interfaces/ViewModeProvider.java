package com.server.auditor.ssh.client.interfaces;

/**
 * A list shown either as a list or as a grid; the ordinal is the index of the view that shows it.
 */
public interface ViewModeProvider {
    /**
     * The order of these constants matters, because the ordinal selects the view.
     */
    enum ViewMode {
        LIST_MODE, GRID_MODE
    }

    ViewMode getViewMode();
}
