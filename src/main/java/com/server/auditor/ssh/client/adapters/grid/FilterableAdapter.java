/*
 * Base for list adapters that filter their items by a text query. onQueryChanged lowercases the
 * query and splits it on whitespace. It then calls beginFilter once with all the tokens and
 * filterItems once per token, and passes the result to updateItems. An empty query sends no tokens
 * and asks filterItems for the empty string instead.
 */
package com.server.auditor.ssh.client.adapters.grid;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.interfaces.StringListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public abstract class FilterableAdapter<T> extends BaseAdapter implements StringListener {

    /**
     * One shared empty array is given to beginFilter for every empty query.
     */
    private static final String[] EMPTY_TOKENS = {};

    protected abstract Collection<? extends T> filterItems(String filterToken);
    protected abstract void updateItems(Collection<? extends T> filteredItems);
    protected abstract View createItemView(LayoutInflater inflater, ViewGroup parent);
    protected abstract void beginFilter(@NonNull String... filterTokens);

    public static class HeaderHolder {
        public TextView label;
    }

    /**
     * Returning false makes the list ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final void onQueryChanged(String newQuery) {
        Collection<T> newItems = new ArrayList<T>();
        // The default locale is used for lowercasing. For example, "Web  Prod" becomes the tokens
        // "web" and "prod".
        final String q = newQuery.toLowerCase(Locale.getDefault());
        if (q.isEmpty()) {
            beginFilter(EMPTY_TOKENS);
            newItems.addAll(filterItems(""));
        } else {
            String [] tokens = q.split("\\s+");
            beginFilter(tokens);
            Collection<? extends T> filteredItems = new ArrayList<>();
            // only the result of the last token is kept
            for (String t : tokens) {
                filteredItems = filterItems(t);
            }
            newItems.addAll(filteredItems);
        }
        updateItems(newItems);
    }

    /**
     * The id is the position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
