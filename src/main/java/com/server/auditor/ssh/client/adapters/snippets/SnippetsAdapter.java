/*
 * Shows snippets in the checkable grid, keeping the full list and a visible list that filtering
 * rebuilds. setSnippets fills both lists. On a query change, beginFilter clears the visible list
 * and filterItems adds matching snippets back into it, token by token. Each notifyDataSetChanged
 * sorts the visible list by the saved sort preference before redrawing. getCount, getItem and
 * getView all read the visible list.
 */
package com.server.auditor.ssh.client.adapters.snippets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;
import com.server.auditor.ssh.client.sortmenu.SortMenuController;
import com.server.auditor.ssh.client.sortmenu.SortType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SnippetsAdapter extends CheckableGridAdapter<SnippetItem> {

    /**
     * The rows shown, in display order. filterItems returns this same list.
     */
    private List<SnippetItem> visibleSnippets = new ArrayList<>();
    private List<SnippetItem> allSnippets = new ArrayList<>();
    private SnippetTitleComparator titleComparator = new SnippetTitleComparator();
    private SnippetIdComparator idComparator = new SnippetIdComparator();

    private SortType getSortType() {
        // The stored string must equal the name of a SortType constant, or valueOf throws
        // IllegalArgumentException.
        return SortType.valueOf(AppComponent.getInstance().getPreferences().getString(
                "snippets_sort_type", SortMenuController.defaultSortType.name()));
    }

    public SnippetsAdapter(Context context) {
        super(context);
    }

    public SnippetItem getSnippet(int position) {
        return visibleSnippets.get(position);
    }

    @Override
    protected Collection<? extends SnippetItem> filterItems(String filterToken) {
        // An empty token adds every snippet. This relies on beginFilter having cleared the list
        // first.
        if (filterToken.isEmpty()) {
            visibleSnippets.addAll(allSnippets);
        } else {
            for (SnippetItem item : allSnippets) {
                String title = item.getTitle();
                if (title != null && title.toLowerCase(Locale.getDefault()).contains(filterToken)) {
                    // The same list is returned after every token, so matches build up across
                    // tokens. For "ssh log", snippets titled "SSH login" and "logs" both stay
                    // visible, each only once.
                    if (!visibleSnippets.contains(item)) {
                        visibleSnippets.add(item);
                    }
                }
            }
        }

        return visibleSnippets;
    }

    /**
     * Both lists get their own copies. Nothing is redrawn here, so notifyDataSetChanged is needed
     * to sort and show them.
     */
    public void setSnippets(List<SnippetItem> snippets) {
        visibleSnippets.clear();
        visibleSnippets.addAll(snippets);
        allSnippets.clear();
        allSnippets.addAll(snippets);
    }

    @Override
    protected void beginFilter(@NonNull String[] filterTokens) {
        visibleSnippets.clear();
    }

    @Override
    public int getCount() {
        return visibleSnippets.size();
    }

    @Override
    public Object getItem(int position) {
        return getSnippet(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view without a tag was not built by createItemView, so a new view is made.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(inflater, parent);
        }

        SnippetItem snippet = getSnippet(position);
        IdentityViewHolder holder = (IdentityViewHolder) convertView.getTag();
        holder.id = snippet.getId();
        holder.headerText.setText(snippet.getTitle());
        holder.icon.setImageResource(R.drawable.ic_snippets_icon_circle);
        // The footer is the localized script label, a colon and space, then the script text.
        String footer = String.format("%s: %s",
                context.getString(R.string.snippet_list_footer_script),
                snippet.getScript());
        holder.footerText.setText(footer);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        SortType sortType = getSortType();
        // Any sort type other than ByName sorts by id, highest first.
        if (sortType.equals(SortType.ByName)) {
            Collections.sort(visibleSnippets, titleComparator);
        } else {
            Collections.sort(visibleSnippets, idComparator);
        }
        super.notifyDataSetChanged();
    }
}
