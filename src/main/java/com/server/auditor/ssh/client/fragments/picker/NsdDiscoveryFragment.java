/*
 * Searches the local network for SSH and Telnet services while the screen is started and lists
 * each one once as a ready-made host. A new NsdLoader is made in onStart and stopped in onStop.
 * Each service it reports goes through createHost and addService into the items list, which the
 * list view's adapter shows. A progress view stays visible until discovery stops. A tap passes the
 * chosen item to the listener and pops the back stack.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.layout.BaseHostFragment;
import com.server.auditor.ssh.client.fragments.nsd.NsdLoader;
import com.server.auditor.ssh.client.fragments.nsd.SimpleDiscoveryListener;
import com.server.auditor.ssh.client.fragments.suggestions.hosts.items.ConnectionSelectFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SSH and Telnet services found on the local network (DNS-SD); a tap hands the host to
 * the listener and goes back.
 */
public class NsdDiscoveryFragment extends BaseHostFragment implements Countable {

    /**
     * Backs the adapter directly and is never cleared. When discovery restarts after onStop and
     * onStart, services already listed are caught by the duplicate check in addService.
     */
    private final List<ConnectionSelectFragment> items = new ArrayList<>();
    private OnConnectionSelectedListener listener;
    private NsdLoader loader;
    private ArrayAdapter<ConnectionSelectFragment> adapter;
    private View progressView;

    public interface OnConnectionSelectedListener {
        void onConnectionSelected(ConnectionSelectFragment connection);
    }

    public void setListener(OnConnectionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A service of the telnet type becomes a Telnet host, any other an SSH host on its port.
     */
    static Host createHost(NsdServiceInfo info, String serviceType) {
        // Uses the resolved IP address when the service info has one; otherwise the service name
        // stands in as the host address.
        String address = info.getHost() != null ? info.getHost().getHostAddress() : info.getServiceName();
        Host host = new Host(address);
        host.setAlias(info.getServiceName());
        // Any type containing "_telnet" counts as Telnet; every other type, and a null type,
        // becomes SSH.
        if (serviceType != null && serviceType.contains("_telnet")) {
            TelnetProperties telnet = new TelnetProperties();
            // A port of 0 or below falls back to the protocol default: a Telnet service reporting
            // port 0 gets 23, and an SSH one gets 22.
            telnet.setPort(info.getPort() > 0 ? info.getPort() : 23);
            host.setConfig(ConnectionType.telnet, telnet);
        } else {
            SshProperties ssh = new SshProperties();
            ssh.setPort(info.getPort() > 0 ? info.getPort() : 22);
            host.setConfig(ConnectionType.ssh, ssh);
        }
        return host;
    }

    private void addService(NsdServiceInfo info) {
        Host host = createHost(info, info.getServiceType());
        // A service is dropped when an item already has this host address as its subtitle and the
        // same connection type. The same address can therefore appear once for SSH and once for
        // Telnet.
        for (ConnectionSelectFragment item : items) {
            if (item.getSubtitle().equals(host.getHost())
                    && item.getConnection().getType() == host.getType()) {
                return;
            }
        }
        items.add(new ConnectionSelectFragment(host));
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getTitleResId() {
        return R.string.discover_local_hosts;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.nsd_discovery_fragment, container, false);
        progressView = view.findViewById(R.id.nsd_progress);
        ListView listView = (ListView) view.findViewById(R.id.nsd_list_view);
        listView.setEmptyView(view.findViewById(R.id.nsd_empty_text));
        // The row layout has two text views, so getView fills the second one itself with the
        // subtitle; the base adapter fills only text1.
        adapter = new ArrayAdapter<ConnectionSelectFragment>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ConnectionSelectFragment item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSubtitle());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (listener != null) {
                    listener.onConnectionSelected(items.get(position));
                }
                // Goes back whether or not a listener is set, so a tap always closes the list.
                getFragmentManager().popBackStack();
            }
        });
        return wrapView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh loader is made on each start so that onStop can stop the one that is running.
        loader = new NsdLoader(getActivity());
        progressView.setVisibility(View.VISIBLE);
        loader.findLanHosts(new SimpleDiscoveryListener() {
            @Override
            public void onServiceFound(NsdServiceInfo service) {
                addService(service);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                super.onDiscoveryStopped(serviceType);
                // Hides the progress view through post, so the change runs on the view's UI thread
                // whichever thread delivers the callback.
                progressView.post(() -> progressView.setVisibility(View.GONE));
            }
        });
    }

    @Override
    public void onStop() {
        // Stops discovery before the screen is hidden; the progress view is hidden here as well,
        // since a stop-discovery callback may not arrive in time.
        loader.stop();
        progressView.setVisibility(View.GONE);
        super.onStop();
    }
}
