/*
 * Shows identities and SSH keys together in one list, telling them apart by runtime type. The
 * constructor loads two footer format strings once. getItemKey and getHolder then branch on the
 * same type checks, so an identity and a key each get their own id, header, footer and icon. Items
 * of any other type keep the base key of 0 and a holder left as the base returned it.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;

import java.util.Locale;

public class IdentityKeyListAdapter extends ItemListAdapter<Object> {
    /**
     * Format pattern filled in getHolder with two values: the username, then the lowercased
     * identity type.
     */
    private String identityFooter;
    /**
     * Format pattern filled with the key type alone.
     */
    private String keyFooter;

    public IdentityKeyListAdapter(Context context) {
        super(context);
        this.identityFooter = context.getResources().getString(R.string.identity_footer);
        this.keyFooter = context.getResources().getString(R.string.key_footer);
    }

    protected long getItemKey(Object item) {
        if (item instanceof SshKeyInfo) {
            return ((SshKeyInfo) item).getId();
        } else if (item instanceof Identity) {
            return ((Identity) item).getId();
        } else {
            return super.getItemKey(item);
        }
    }

    protected IdentityViewHolder getHolder(int position, View view) {
        Object item = getItem(position);
        IdentityViewHolder holder = super.getHolder(position, view);
        String head;
        String tail;
        if (item instanceof Identity) {
            holder.id = ((Identity) item).getId();
            head = ((Identity) item).getTitle();
            tail = ((Identity) item).getUsername();
            // TextUtils.isEmpty treats null and "" alike, so an untitled identity shows its
            // username as the header.
            if (TextUtils.isEmpty(head)) {
                holder.headerText.setText(tail);
            } else {
                holder.headerText.setText(head);
            }
            // The type is lowercased with the device's default locale.
            holder.footerText.setText(String.format(this.identityFooter, new Object[]{tail, ((Identity) item).getType().toString().toLowerCase(Locale.getDefault())}));
            holder.iconImage.setImageResource(R.drawable.ic_identity_circle);
        } else if (item instanceof SshKeyInfo) {
            holder.id = ((SshKeyInfo) item).getId();
            head = ((SshKeyInfo) item).getLabel();
            tail = ((SshKeyInfo) item).getKeyType();
            holder.headerText.setText(head);
            holder.footerText.setText(String.format(this.keyFooter, new Object[]{tail}));
            holder.iconImage.setImageResource(R.drawable.ic_key_circle);
        }

        return holder;
    }
}
