/*
 * Converts lists of ids, or of hosts by their id, to and from one space-separated string, and
 * turns such a string back into hosts loaded from the database.
 */
package com.server.auditor.ssh.client.util;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;

public class IdListConverter {

    public static String joinIds(ArrayList<Long> ids) {
        String strIds = "";
        if (ids != null && !ids.isEmpty()) {
            for (Long id : ids) {
                // Every id is followed by a space, so [3, 7] gives "3 7 ", and an empty or null
                // list gives "".
                strIds = strIds.concat(String.valueOf(id)).concat(" ");
            }
        }
        return strIds;
    }

    public static ArrayList<Long> splitIds(String strIds) {
        ArrayList<Long> ids;
        if (TextUtils.isEmpty(strIds)) {
            ids = new ArrayList<>();
        } else {
            // String.split drops trailing empty parts, so "3 7 " gives [3, 7]. A leading or
            // doubled space leaves an empty part, which Long.valueOf rejects with
            // NumberFormatException.
            String[] splitedIds = strIds.split(" ");
            ids = new ArrayList<>();
            for (String id : splitedIds) {
                ids.add(Long.valueOf(id));
            }
        }
        return ids;
    }

    public static String joinHostIds(ArrayList<Host> hosts) {
        String strIds = "";
        if (hosts != null && !hosts.isEmpty()) {
            for (Host host : hosts) {
                strIds = strIds.concat(String.valueOf(host.getId())).concat(" ");
            }
        }
        return strIds;
    }

    /**
     * Converts space-separated ids to hosts. Ids whose host is not found in the db are skipped.
     *
     * @param strIds are identifiers of hosts
     * @return list of found hosts, or null if no ids are given
     */
    public static ArrayList<Host> splitHostIds(String strIds) {
        // Unlike splitIds, empty input gives null here rather than an empty list.
        if (TextUtils.isEmpty(strIds)) return null;

        HostsDBAdapter adapter = AppComponent.getInstance().getHostDBAdapter();
        String[] splitedIds = strIds.split(" ");
        ArrayList<Host> foundHosts = new ArrayList<>();
        for (String id : splitedIds) {
            // A part that is not a number throws NumberFormatException; an id with no stored host
            // is skipped.
            Host host = adapter.getApplicationModel(Long.parseLong(id));
            if (host != null) {
                foundHosts.add(host);
            }
        }

        return foundHosts;
    }
}
