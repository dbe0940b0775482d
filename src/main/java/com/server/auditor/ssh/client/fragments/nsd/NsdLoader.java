/*
 * Builds the list of service types to search for and starts or stops NsdHelper discovery with it.
 * Three built-in types are searched first, followed by any types read from the dns_sd_services
 * shared preference when the loader is created; preference changes after construction are not
 * seen.
 */
package com.server.auditor.ssh.client.fragments.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.logging.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NsdLoader {
    private final NsdHelper helper;

    private static final List<String> defaultServiceTypes = new ArrayList<>();
    private final Collection<String> serviceTypes = new ArrayList<>();
    private Handler handler = new Handler();

    static {
        defaultServiceTypes.add("_ssh._tcp");
        defaultServiceTypes.add("_workstation._tcp");
        defaultServiceTypes.add("_telnet._tcp");
    }

    public NsdLoader(Context context) {
        helper = new NsdHelper(context);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String services = preferences.getString("dns_sd_services", null);
        serviceTypes.addAll(parseServiceTypes(services));
    }

    /**
     * Turns a comma list into full type names: whitespace is removed, and a leading underscore and
     * a ._tcp suffix are added when missing, so " ssh, _http._udp" becomes _ssh._tcp and
     * _http._udp. Null gives an empty list.
     */
    private Collection<String> parseServiceTypes(String services) {
        Collection<String> result = new ArrayList<>();
        if (services != null) {
            String[] parts = services.replaceAll("\\s", "").split(",");

            for (String service : parts) {
                if (!service.startsWith("_"))
                    service = "_" + service;

                if (!service.endsWith("._tcp") && !service.endsWith("._udp")) {
                    service = service + "._tcp";
                }

                result.add(service);
            }
        }

        return result;
    }

    private void startDiscoveryWith(NsdManager.DiscoveryListener listener, Deque<String> deque) {
        helper.discover(listener, new ArrayList<>(deque));
    }

    public void stop() {
        helper.cancel();
    }

    public void findLanHosts(NsdManager.DiscoveryListener listener) {
        // On older devices nothing is started and the listener receives no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LinkedList<String> services = new LinkedList<>(defaultServiceTypes);
            // Custom types follow the defaults; duplicates are not removed, so a type listed in
            // both is searched twice.
            services.addAll(this.serviceTypes);
            startDiscoveryWith(listener, services);
        } else {
            DebugLog.logDebug("NsdLoader", "findLanHosts is unavailable because of low android API version");
        }
    }
}
