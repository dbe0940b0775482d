/*
 * Collects a DigitalOcean access token, lists the account's droplets through DigitalOceanClient,
 * and maps them to CloudInstance entries for the DigitalOcean chooser. initViews adds the token
 * field to the shared form, and onNextClicked checks it before the base class's loadAndChoose runs
 * the request. loadInstances filters the droplets and names them.
 */
package com.server.auditor.ssh.client.iaas.digitalocean;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.CloudInstance;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.iaas.base.fragments.CloudImportFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * First step of the DigitalOcean import: the access token of the account, and the group and tags
 * of the new hosts.
 */
public class DigitalOceanImportFragment extends CloudImportFragment<Droplet> {

    private EditText tokenView;

    @Override
    public int getTitleResId() {
        return R.string.import_from_digitalocean;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Index 0 puts the masked token field above the group and tags editors.
        tokenView = CloudServersActivity.addField(view, 0, R.string.digitalocean_access_token,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onNextClicked() {
        // A token made only of spaces trims to empty and is rejected with the same toast as a
        // missing one.
        final String token = tokenView.getText().toString().trim();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(getActivity(), R.string.cloud_account_required, Toast.LENGTH_SHORT).show();
            return;
        }
        loadAndChoose(new ResourceRequest<Droplet>() {
            @Override
            public List<Droplet> send() throws IOException {
                // A new client is built per request, so its base URL setting is read each time
                // Next is pressed.
                return new DigitalOceanClient(token).getDroplets();
            }
        }, new DigitalOceanHostChooserFragment());
    }

    /**
     * Droplets without an IPv4 address are left out.
     */
    @Override
    protected List<CloudInstance> loadInstances(List<Droplet> resources) {
        List<CloudInstance> instances = new ArrayList<>();
        for (Droplet droplet : resources) {
            // getAddress prefers the public IPv4 address, then the first one; a droplet with no v4
            // networks gives null and is skipped.
            String address = droplet.getAddress();
            if (!TextUtils.isEmpty(address)) {
                // The droplet name becomes the alias as is. A null tags list from the JSON becomes
                // an empty list.
                instances.add(new CloudInstance(droplet.name, address,
                        droplet.tags == null ? new ArrayList<String>() : droplet.tags));
            }
        }
        return instances;
    }
}
