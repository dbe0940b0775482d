/*
 * Shows open terminal connections the same way ActiveConnectionAdapter does, but with each row's
 * close button hidden.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

public class HiddenCloseTerminalAdapter extends ActiveConnectionAdapter {

    public HiddenCloseTerminalAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createItemView(inflater, parent);
        ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
        // INVISIBLE keeps the button's space, so these rows line up with rows that show it.
        holder.closeButton.setVisibility(View.INVISIBLE);
        return view;
    }
}
