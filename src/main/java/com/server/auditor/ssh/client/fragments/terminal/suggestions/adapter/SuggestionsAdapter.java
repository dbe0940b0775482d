/*
 * Adapts the suggestions model to a RecyclerView. The type, the binding and the count are all read
 * from the model's visible items by position. Headers use the platform's one-line list layout and
 * items the two-line one. Item taps and long presses are passed to the listener with the bound
 * item.
 */
package com.server.auditor.ssh.client.fragments.terminal.suggestions.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.fragments.suggestions.SuggestionsModel;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;

/**
 * Shows the visible items of the suggestions model: section headers and items with a title, a
 * subtitle and an optional icon.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.ItemHolder> {

    /**
     * View types chosen in getItemViewType and mapped to layouts in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface ItemActionListener {
        void onItemClick(SuggestionItem item);

        boolean onItemLongClick(SuggestionItem item);
    }

    private final SuggestionsModel model;
    private final ItemActionListener listener;

    public SuggestionsAdapter(SuggestionsModel model, ItemActionListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return model.getVisibleItem(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The one-line layout has no text2 view, so a header holder's subtitle is null. Binding
        // returns before touching it for headers.
        int layout = viewType == TYPE_HEADER ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2;
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final SuggestionItem item = model.getVisibleItem(position);
        String title = item.getTitle();
        // A section of 0 means no string resource. For example, a header built with a null title
        // shows its section's string.
        if (TextUtils.isEmpty(title) && item.getSection() != 0) {
            title = holder.itemView.getContext().getString(item.getSection());
        }
        holder.title.setText(title);
        if (item.isHeader()) {
            // Headers take no clicks, so any listeners on the view are cleared.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        // An icon resource of 0 leaves the title without a drawable, which clears the icon of a
        // recycled holder.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
        holder.subtitle.setText(item.getSubtitle());
        // An empty or null subtitle hides the second line, so the title sits alone.
        holder.subtitle.setVisibility(TextUtils.isEmpty(item.getSubtitle()) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The listener's result decides whether the long press is consumed.
                return listener.onItemLongClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return model.getVisibleCount();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(android.R.id.text1);
            subtitle = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }
}
