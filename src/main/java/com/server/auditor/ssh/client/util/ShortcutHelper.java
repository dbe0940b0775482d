/*
 * Publishes launcher shortcuts for up to three hosts. Hosts are loaded from the host adapter,
 * ranked with ChainedHostComparator, and each of the first three becomes a shortcut whose intent
 * opens SshNavigationDrawerActivity with the host's id. On devices below API 25 nothing happens.
 */
package com.server.auditor.ssh.client.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.hosts.HostAliasComparator;
import com.server.auditor.ssh.client.adapters.hosts.HostInteractionComparator;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutHelper {

    /**
     * Ranking is highest use counter first, then HostInteractionComparator reversed, then alias;
     * the result is a subList view of the sorted list, holding 0 to 3 hosts.
     */
    private static List<Host> getTopHosts() {
        List<Host> hosts = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        HostAliasComparator aliasComparator = new HostAliasComparator();
        Collections.sort(hosts, ChainedHostComparator.create(new HostInteractionComparator(), aliasComparator));

        return hosts.subList(0, Math.min(3, hosts.size()));
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void updateDynamicShortcuts(Context context) {
        // ShortcutManager exists only from API 25, so this runtime check guards the calls that
        // @TargetApi alone does not protect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            List<Host> topHosts = getTopHosts();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();

            for (Host host : topHosts) {
                Intent intent = new Intent("android.intent.action.CONNECT_HOST", Uri.EMPTY,
                        context, SshNavigationDrawerActivity.class);
                // The host id travels both as an intent extra and in the shortcut id, so a
                // shortcut for the same host keeps the same id across updates.
                intent.putExtra("shortcut_connection_id", host.getId());

                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "id" + host.getId())
                        .setShortLabel(host.getHeaderText())
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_new_host))
                        .setIntent(intent)
                        .build();

                shortcutInfoList.add(shortcutInfo);
            }

            // setDynamicShortcuts replaces the app's whole set of dynamic shortcuts, so hosts that
            // dropped out of the top three lose theirs; an empty list clears them all.
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }
    }
}
