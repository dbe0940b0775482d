/*
 * Adds a switchable list or grid mode to a filterable adapter and reports it as the item view
 * type. This lets the list keep separate recycled views for each mode.
 */
package com.server.auditor.ssh.client.adapters.grid;

import com.server.auditor.ssh.client.interfaces.StringListener;
import com.server.auditor.ssh.client.interfaces.ViewModeProvider;

public abstract class ViewModeGridAdapter<T> extends FilterableAdapter<T> implements ViewModeProvider, StringListener {
    protected ViewMode viewMode = ViewMode.GRID_MODE;

    public void setViewMode(ViewMode mode) {
        this.viewMode = mode;
    }

    @Override
    public ViewMode getViewMode() {
        return viewMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 in list mode and 1 otherwise, both below the view type count of 2 returned
        // below.
        return viewMode.equals(ViewMode.LIST_MODE) ? 0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
