/*
 * Shows tags with an optional checkbox and supports a live prefix filter. visibleTags is the very
 * list the caller passed and is edited in place by filter, addTag and removeTag. allTags is a copy
 * taken at construction that filter draws from. addTag and removeTag change both lists but do not
 * notify, so callers must refresh the view themselves.
 */
package com.server.auditor.ssh.client.adapters2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.TagDBModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TagAdapter extends BaseAdapter {

    private final Context context;
    /**
     * This is the caller's list object, not a copy, so filtering changes the caller's list too.
     */
    private final List<TagDBModel> visibleTags;
    /**
     * Snapshot of the tags given at construction, later kept in step by addTag and removeTag.
     */
    private final List<TagDBModel> allTags = new ArrayList<>();
    private final boolean checkable;

    public TagAdapter(Context context, List<TagDBModel> tags, boolean checkable) {
        this.context = context;
        this.visibleTags = tags;
        // The copy is taken before any filter runs, so it holds every tag passed in.
        allTags.addAll(visibleTags);
        this.checkable = checkable;
    }

    private void bindView(TagViewHolder holder, TagDBModel tag) {
        holder.header.setText(tag.getTitle());
        // The checkbox state comes from the model even when the box is hidden.
        holder.checkBox.setChecked(tag.isSelected());
    }

    private View createView() {
        View view = View.inflate(context, R.layout.sa_tag_item, null);
        TagViewHolder holder = new TagViewHolder();
        holder.header = (TextView) view.findViewById(R.id.header_text);
        holder.checkBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        // Non-checkable adapters hide the checkbox entirely, so it takes no space.
        if (!checkable)
            holder.checkBox.setVisibility(View.GONE);
        view.setTag(holder);
        return view;
    }

    public int indexOf(TagDBModel item) {
        for (int i = 0; i < visibleTags.size(); i++) {
            if (visibleTags.get(i).equals(item)) return i;
        }
        return -1;
    }

    public List<TagDBModel> getAllTags() {
        return allTags;
    }

    public void filter(String text) {
        // Input is lower-cased once, and each title is lower-cased below, so matching ignores
        // case.
        String filterText = text.toLowerCase(Locale.getDefault());
        visibleTags.clear();
        // An empty filter restores every tag in allTags order.
        if (filterText.length() == 0) {
            visibleTags.addAll(allTags);
        } else {
            for (TagDBModel tag : allTags) {
                // Prefix match only: "db" matches "dbserver" but not "prod-db".
                if (tag.getTitle().toLowerCase(Locale.getDefault()).startsWith(filterText)) {
                    visibleTags.add(tag);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addTag(TagDBModel tagDBModel) {
        // New tags go first in both lists, so they appear at the top whether or not a filter is
        // active.
        allTags.add(0, tagDBModel);
        visibleTags.add(0, tagDBModel);
    }

    public void removeTag(TagDBModel tagDBModel) {
        // Removes the first equal element from each list; a tag absent from either is simply
        // skipped.
        allTags.remove(tagDBModel);
        visibleTags.remove(tagDBModel);
    }
    @Override
    public int getCount() {
        return visibleTags.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A valid position returns its title's hash, so tags with the same title share an id;
        // out-of-range positions fall back to the position.
        if (position < visibleTags.size()) {
            return visibleTags.get(position).getTitle().hashCode();
        } else return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are built once and reused, relying on the TagViewHolder set in createView.
            convertView = createView();
        }
        TagViewHolder tag = (TagViewHolder) convertView.getTag();
        bindView(tag, visibleTags.get(position));
        convertView.setTag(tag);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Holds the row's text and checkbox so bindView skips findViewById on reuse.
     */
    class TagViewHolder {
        public TextView header;
        public CheckBox checkBox;
    }
}
