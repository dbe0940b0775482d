/*
 * Background loader for the history list. loadInBackground reads the items not marked deleted from
 * the history API adapter, converts them to UsedHost through HistoryUtils and sorts them.
 * HistoryFragment creates it in onCreateLoader under id 0.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.content.Context;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryLoader extends android.support.v4.content.AsyncTaskLoader {

    public HistoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<UsedHost> loadInBackground() {
        return loadSortedHosts();
    }

    public List<UsedHost> loadSortedHosts() {
        List<UsedHost> hosts = HistoryUtils.toUsedHosts(AppComponent.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted());
        Collections.sort(hosts, new Comparator<UsedHost>() {
            @Override
            public int compare(UsedHost lhs, UsedHost rhs) {
                // Comparing rhs to lhs sorts createdAt strings in descending string order. For
                // example, "b" lands before "a".
                return String.valueOf(rhs.getCreatedAt()).compareTo(lhs.getCreatedAt());
            }
        });
        return hosts;
    }
}
