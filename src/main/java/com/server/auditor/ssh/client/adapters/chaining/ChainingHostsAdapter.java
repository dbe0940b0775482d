/*
 * Shows hosts in a RecyclerView. Each row has an operating-system icon and the host's header text.
 * All rows come from one owned list, which addHost, clearHosts and setHosts change.
 * onCreateViewHolder and onBindViewHolder pass straight to createHolder and bindHolder, which
 * inflate the row layout and fill it from the list entry at that position.
 */
package com.server.auditor.ssh.client.adapters.chaining;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class ChainingHostsAdapter extends RecyclerView.Adapter{

    /**
     * Keeps the icon and title views of one row, so binding does not repeat the findViewById
     * lookups.
     */
    public class ChainingHostHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView title;

        public ChainingHostHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.hostImageView);
            title = (TextView) itemView.findViewById(R.id.hostTextView);
        }
    }

    /**
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    public ChainingHostHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.chaining_hosts_list_item,
                parent, false);
        return new ChainingHostHolder(view);
    }

    public void clearHosts(){
        // The size is read before clearing because the removal notice needs the old count, and
        // after clear() it would be 0.
        int size = hosts.size();
        hosts.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void bindHolder(ChainingHostHolder holder, int position){
        Host host = hosts.get(position);
        // The icon is picked from the host's OS model type and resolved with the adapter's
        // context.
        Drawable drawable = OsIconProvider.fromOsModelType(host.getOsModelType())
                .getDrawable(context);
        holder.icon.setImageDrawable(drawable);
        holder.title.setText(host.getHeaderText());
    }

    private List<Host> hosts = new ArrayList<>();
    /**
     * Set once in the constructor and used both to inflate rows and to load icons.
     */
    private Context context;

    public ChainingHostsAdapter(Context context){
        this.context = context;
    }

    public void addHost(Host host){
        // Index 0 puts the newest host first, so adding C to [A, B] gives [C, A, B]. The whole
        // list is then redrawn.
        hosts.add(0, host);
        notifyDataSetChanged();
    }

    /**
     * Copies into the owned list, so later changes to the argument are not seen. No change notice
     * is sent here.
     */
    public void setHosts(List<Host> hosts){
        this.hosts.clear();
        this.hosts.addAll(hosts);
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    /**
     * The id is the position, so a host's id changes when it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ChainingHostHolder.
        bindHolder((ChainingHostHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
