/*
 * Backs a list of database groups, one title per row, for list widgets. The same list is handed to
 * ArrayAdapter and kept in groups, and counts, lookups and binding all read groups. Item ids come
 * from title hashes and are declared stable.
 */
package com.server.auditor.ssh.client.adapters2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.viewholders.GridItem;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends ArrayAdapter {

    private final Context context;
    private List<GroupDBModel> groups = new ArrayList<>();

    public GroupAdapter(Context context, List<GroupDBModel> groups) {
        // The base adapter gets the same list object kept in groups, so both see the same groups.
        super(context, R.layout.sa_group_item, groups);
        this.context = context;
        this.groups = groups;
    }

    private View createView() {
        // Inflated with no parent; the holder in the tag spares findViewById on reuse.
        View view = View.inflate(context, R.layout.sa_group_item, null);
        GridItem tag = new GridItem();
        tag.headerText = (TextView) view.findViewById(R.id.header_text);
        view.setTag(tag);
        return view;
    }

    private void bindView(GridItem tag, GroupDBModel group) {
        tag.headerText.setText(group.getTitle());
    }

    /**
     * Linear search by equals, returning the first match or -1; getPosition delegates here.
     */
    public int indexOf(GroupDBModel group) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).equals(group)) return i;
        }
        return -1;
    }

    public GroupDBModel getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return getGroup(i);
    }

    @Override
    public long getItemId(int i) {
        // A valid position returns its title's hash, so two groups with the same title share an
        // id; out-of-range positions return the position itself.
        if (i < groups.size()) {
            return groups.get(i).getTitle().hashCode();
        } else return i;
    }

    @Override
    public int getPosition(Object item) {
        return indexOf((GroupDBModel) item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is assumed to carry the GridItem tag set in createView.
        if (convertView == null) {
            convertView = createView();
        }
        GridItem tag = (GridItem) convertView.getTag();
        bindView(tag, groups.get(position));
        convertView.setTag(tag);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
