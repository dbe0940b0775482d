/*
 * Feeds a checkable grid with cloud instances, one row per instance, showing the alias (or the
 * hostname when the alias is empty), a default OS icon and the instance's tags joined by commas.
 * setInstances copies the caller's list into the adapter's own list, and getCount, getItem and
 * getView all read that copy by position. The filter hooks do no work here.
 */
package com.server.auditor.ssh.client.iaas.base.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.iaas.base.CloudInstance;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstanceListAdapter extends CheckableGridAdapter {

    private List<CloudInstance> instances;

    public InstanceListAdapter(Context context) {
        super(context);
        instances = new ArrayList<>();
    }

    public CloudInstance getInstance(int position) {
        return instances.get(position);
    }

    @Override
    protected Collection filterItems(String squery) {
        return null;
    }

    /**
     * Replaces the contents of the adapter's own list rather than keeping the caller's list, so
     * later changes to the caller's list do not show up here.
     */
    public void setInstances(List<CloudInstance> instances){
        this.instances.clear();
        this.instances.addAll(instances);
    }

    @Override
    protected void beginFilter(@NonNull String... squeries) {
    }

    @Override
    public int getCount() {
        return instances.size();
    }

    @Override
    public Object getItem(int i) {
        return getInstance(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The tag is cast to IdentityViewHolder below, so a recycled view that carries no tag is
        // replaced by a fresh one from createItemView.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(inflater, parent);
        }

        CloudInstance instance = instances.get(position);

        final IdentityViewHolder holder = (IdentityViewHolder)convertView.getTag();
        // An empty alias falls back to the hostname; a non-empty alias always wins.
        String name = instance.getAlias().isEmpty() ? instance.getHostname() : instance.getAlias();
        String tags = "";
        // Joins the tags with ", " between them, so ["web", "prod"] gives "web, prod" and no tags
        // give an empty footer.
        for (String tag: instance.getTags()) {
            if (!tags.isEmpty()) {
                tags += ", ";
            }
            tags += tag;
        }
        // Records which row this recycled view now shows.
        holder.position = position;
        holder.headerText.setText(name);
        holder.icon.setImageDrawable(OsIconProvider.DEFAULT.getDrawable(context));
        holder.footerText.setText(tags);

        convertView.setTag(holder);

        return convertView;
    }

}
