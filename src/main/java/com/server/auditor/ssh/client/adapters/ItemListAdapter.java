/*
 * Generic list adapter that keeps its own copy of the items and builds rows from a single inflated
 * layout. getView reuses a recycled view only if it already carries a tag, otherwise it inflates
 * one through createView. It then hands the view to getHolder, which subclasses override to fill
 * the row for the item at that position. Row ids come from getItemKey, which subclasses also
 * override.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewholders.BaseGridItemHolder;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ItemListAdapter<T> extends BaseAdapter {
    /**
     * Owned list: setItems copies into it rather than keeping the caller's list.
     */
    private List<T> items = new ArrayList();
    protected final LayoutInflater inflater;

    public ItemListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Default key for every item, so all row ids are 0 unless a subclass overrides this.
     */
    protected long getItemKey(T item) {
        return 0L;
    }

    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.spinner_item_layout, parent, false);
        BaseGridItemHolder holder = new BaseGridItemHolder();
        holder.headerText = (TextView) view.findViewById(R.id.header_text);
        holder.footerText = (TextView) view.findViewById(R.id.footer_text);
        holder.additionalClickableInfo = (Button) view.findViewById(R.id.additional_clickable_info);
        holder.iconImage = (ImageView) view.findViewById(R.id.icon_image);
        // The tag is what getView checks to decide that a view can be reused.
        view.setTag(holder);
        return view;
    }

    protected IdentityViewHolder getHolder(int position, View view) {
        IdentityViewHolder holder = (IdentityViewHolder) view.getTag();
        return holder;
    }

    public void setItems(List<T> fragmentHosts) {
        // Clearing first makes the call a full replacement; later changes to the passed list do
        // not reach the adapter.
        items.clear();
        items.addAll(fragmentHosts);
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return getItemKey(items.get(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse the view only if it already carries a holder
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView(inflater, parent);
        }
        IdentityViewHolder holder = getHolder(position, convertView);
        convertView.setTag(holder);
        return convertView;
    }
}
