/*
 * Shows a known host passed in through the fragment arguments. It displays the host text without
 * brackets, its key, and the aliases of saved hosts whose address matches. The progress indicator
 * is hidden while the view exists and shown again when the view is destroyed. Create it through
 * newInstance so the arguments carry the known host under the key onCreateView reads back.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.ProgressVisibilityEvent;
import com.server.auditor.ssh.client.fragments.layout.BaseHostFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

/**
 * The fragment with the known_host info
 *
 */
public class KnownHostInfoFragment extends BaseHostFragment implements
        Countable {
    @Override
    public int getTitleResId() {
        return R.string.known_hosts_title;
    }

    public static KnownHostInfoFragment newInstance(@NonNull KnownHost knownHost) {
        Bundle args = new Bundle();
        args.putParcelable("known_host_key", knownHost);
        KnownHostInfoFragment fragment = new KnownHostInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleResId()));
        View topView = inflater.inflate(R.layout.known_host_info_fragment, container, false);
        // This bundle key must match the one newInstance writes; a missing value stops view
        // creation with an IllegalArgumentException.
        KnownHost knownHost = getArguments().getParcelable("known_host_key");
        if (knownHost == null) {
            throw new IllegalArgumentException("KnownHost may not be null");
        }

        EditText editText = (EditText) topView.findViewById(R.id.editForTitleOfKnownHost);
        final EditText editForKnownHostKey = (EditText) topView.findViewById(R.id.editForKnownHostKey);
        EditText editForKnownHosts = (EditText) topView.findViewById(R.id.editHostsForKnownHost);

        // The title keeps any port and only drops the brackets, so "[myhost]:2222" shows as
        // "myhost:2222".
        editText.setText(knownHost.getHost().replace("[", "").replace("]", ""));

        editForKnownHostKey.setText(knownHost.getKey());
        // For matching, only the text before the first colon is kept and brackets are removed, so
        // "[myhost]:2222" becomes "myhost".
        String hostForKnownHost = knownHost.getHost().split(":")[0].replace("[", "").replace("]", "");

        // Each saved host with exactly that address and a non-empty alias contributes its alias.
        // The first match sets the text and reveals the hosts row; later matches are appended
        // after a comma, giving for example "web, db". With no match, the row keeps the visibility
        // set in the layout.
        for (Host host : AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter()) {
            if (hostForKnownHost.equals(host.getHost()) && !TextUtils.isEmpty(host.getAlias())) {
                if (editForKnownHosts.getText().toString().isEmpty()) {
                    editForKnownHosts.setText(host.getAlias());
                    topView.findViewById(R.id.hostsLayout).setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(host.getAlias())) {
                        editForKnownHosts.setText(String.format("%s, %s", editForKnownHosts.getText(), host.getAlias()));
                    }
                }
            }
        }

        EventBusHolder.getEventBus().post(new ProgressVisibilityEvent(false));

        return wrapView(topView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHolder.getEventBus().post(new ProgressVisibilityEvent(true));
    }
}
