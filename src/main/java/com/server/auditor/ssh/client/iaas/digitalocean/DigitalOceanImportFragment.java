package com.server.auditor.ssh.client.iaas.digitalocean;

import android.os.Handler;
import android.os.Looper;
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
        tokenView = CloudServersActivity.addField(view, 0, R.string.digitalocean_access_token,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onNextClicked() {
        final String token = tokenView.getText().toString().trim();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(getActivity(), R.string.cloud_account_required, Toast.LENGTH_SHORT).show();
            return;
        }
        setProgressVisible(true);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Droplet> result = null;
                String error = null;
                try {
                    result = new DigitalOceanClient(token).getDroplets();
                } catch (IOException e) {
                    error = e.getMessage();
                }
                final List<Droplet> droplets = result;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(droplets, message);
                    }
                });
            }
        }).start();
    }

    private void onLoaded(List<Droplet> resources, String error) {
        if (!isAdded()) {
            return;
        }
        setProgressVisible(false);
        if (resources == null) {
            Toast.makeText(getActivity(), getString(R.string.cloud_import_failed, error), Toast.LENGTH_LONG).show();
            return;
        }
        ((CloudServersActivity) getActivity()).showChooser(new DigitalOceanHostChooserFragment(), hostEditModel,
                loadInstances(resources),
                hostEditModel.group == null ? defaultGroup : "Chosen group",
                hostEditModel.tags.isEmpty() ? defaultTags : "Chosen tags");
    }

    /**
     * Droplets without an IPv4 address are left out.
     */
    @Override
    protected List<CloudInstance> loadInstances(List<Droplet> resources) {
        List<CloudInstance> instances = new ArrayList<>();
        for (Droplet droplet : resources) {
            String address = droplet.getAddress();
            if (!TextUtils.isEmpty(address)) {
                instances.add(new CloudInstance(droplet.name, address,
                        droplet.tags == null ? new ArrayList<String>() : droplet.tags));
            }
        }
        return instances;
    }
}
