/*
 * Drives a menu row that shows sync state. While syncing, the subtitle shows the in-progress text;
 * otherwise it shows the last sync time stored in shared preferences under "last_sync_datetime",
 * or a no-sync message when that value is empty. startSync and finishSync act only while the user
 * is logged in: each writes the preference, sets the syncing flag and refreshes the subtitle, so
 * they are meant to be called as a pair. setActive changes the title color and icon together with
 * the row's checked state.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;

import java.util.Date;

public class SyncStatusView {
    private final View itemView;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private Context context;
    private final SharedPreferences prefs;
    private boolean syncing = false;
    private int activeColor;
    private int inactiveColor;

    public SyncStatusView(Context context, View itemView) {
        this.context = context;
        this.itemView = itemView;
        prefs = AppComponent.getInstance().getPreferences();
        subtitleView = (TextView) this.itemView.findViewById(R.id.subtitle);
        titleView = (TextView) this.itemView.findViewById(R.id.title);
        iconView = (ImageView) this.itemView.findViewById(R.id.icon);
        updateSubtitle();
        activeColor = context.getResources().getColor(R.color.primary_text);
        inactiveColor = context.getResources().getColor(R.color.primary_dark);
    }

    private void updateSubtitle() {
        if (isSyncing()) {
            subtitleView.setText(R.string.sync_in_prog);
        } else {
            if (TextUtils.isEmpty(prefs.getString("last_sync_datetime", ""))) {
                subtitleView.setText(R.string.no_sync);
            } else {
                // Shows the stored value from the preference.
                String newLastSyncDate = prefs.getString("last_sync_datetime", "");
                subtitleView.setText(context.getString(R.string.last_sync, newLastSyncDate));
            }
        }
    }

    public void startSync() {
        if (AppSession.getInstance().isLoggedIn()) {
            // Also stores the in-progress text as the preference value, so until finishSync
            // overwrites it the stored value is that text rather than a time.
            this.prefs.edit().putString("last_sync_datetime", context.getString(R.string.sync_in_prog)).apply();
            syncing = true;
            updateSubtitle();
        }
    }

    public void setActive(boolean active) {
        CheckableRelativeLayout layout = (CheckableRelativeLayout) itemView;
        layout.setChecked(active);

        // A checked row gets the color read from primary_dark and the active profile icon; an
        // unchecked row gets primary_text and the plain icon.
        if (active) {
            titleView.setTextColor(inactiveColor);
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_profile_active));
        } else {
            titleView.setTextColor(activeColor);
            iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.menu_profile));
        }
    }

    public void finishSync() {
        if (AppSession.getInstance().isLoggedIn()) {
            // Records the current time in the format from SyncConstants, then clears the flag so
            // the subtitle shows that time.
            String newLastSyncDate = SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date());
            this.prefs.edit().putString("last_sync_datetime", newLastSyncDate).apply();
            syncing = false;
            updateSubtitle();
        }
    }

    public void setAccountMode(boolean accountMode) {
        // always true, so the item is always hidden
        if (2131689578 != 0) {
            itemView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
        } else {
            final TextView tv = (TextView) itemView.findViewById(R.id.title);
            tv.setText(R.string.account);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            subtitleView.setVisibility(View.GONE);
        }
    }

    public boolean isSyncing() {
        return syncing;
    }
}
