/*
 * Collects the AWS credentials and region, lists the account's EC2 instances through Ec2Client,
 * and turns them into CloudInstance entries for the AWS chooser. The three text fields are added
 * to the shared group and tags form in initViews, and onNextClicked reads them. The base class's
 * loadAndChoose runs the request and then passes the instances to the chooser. loadInstances
 * decides which instances become hosts and what they are called.
 */
package com.server.auditor.ssh.client.iaas.aws;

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
import java.util.Map;

/**
 * First step of the AWS import: the access key, secret key and region of the account, and the
 * group and tags of the new hosts.
 */
public class AwsImportFragment extends CloudImportFragment<Ec2Instance> {

    /**
     * Set in initViews; onNextClicked reads them, so they must not be used before the view exists.
     */
    private EditText accessKeyView;
    private EditText secretKeyView;
    private EditText regionView;

    @Override
    public int getTitleResId() {
        return R.string.import_from_aws;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        // Indexes 0, 1 and 2 put the three fields first, in that order, above the group editor.
        accessKeyView = CloudServersActivity.addField(view, 0, R.string.aws_access_key_id, InputType.TYPE_CLASS_TEXT);
        secretKeyView = CloudServersActivity.addField(view, 1, R.string.aws_secret_access_key,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        regionView = CloudServersActivity.addField(view, 2, R.string.aws_region, InputType.TYPE_CLASS_TEXT);
        // Prefilled so the form can be sent with only the two keys typed in.
        regionView.setText("us-east-1");
    }

    @Override
    protected void onNextClicked() {
        // Trimming lets a pasted key with stray spaces pass; a field holding only spaces counts as
        // empty.
        final String accessKey = accessKeyView.getText().toString().trim();
        final String secretKey = secretKeyView.getText().toString().trim();
        final String region = regionView.getText().toString().trim();
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(region)) {
            Toast.makeText(getActivity(), R.string.cloud_account_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // The anonymous request captures the three trimmed values, so later edits to the fields do
        // not change a request already handed over.
        loadAndChoose(new ResourceRequest<Ec2Instance>() {
            @Override
            public List<Ec2Instance> send() throws IOException {
                return new Ec2Client(accessKey, secretKey, region).describeInstances();
            }
        }, new AwsHostChooserFragment());
    }

    /**
     * Instances without a public address are left out; the "Name" tag names the host and the
     * other tags are shown as key=value.
     */
    @Override
    protected List<CloudInstance> loadInstances(List<Ec2Instance> resources) {
        List<CloudInstance> instances = new ArrayList<>();
        for (Ec2Instance resource : resources) {
            // The public IP wins, and the DNS name is the fallback; for example, an instance with
            // no IP and a DNS name is reached by that name.
            String hostname = TextUtils.isEmpty(resource.ipAddress) ? resource.dnsName : resource.ipAddress;
            if (TextUtils.isEmpty(hostname)) {
                // An instance with neither address cannot be connected to, so it is dropped and is
                // never offered in the chooser.
                continue;
            }
            List<String> tags = new ArrayList<>();
            // Tags keep the order in which the XML listed them, because Ec2Instance stores them in
            // a LinkedHashMap.
            for (Map.Entry<String, String> tag : resource.tags.entrySet()) {
                if (!tag.getKey().equals("Name")) {
                    tags.add(tag.getKey() + "=" + tag.getValue());
                }
            }
            String name = resource.tags.get("Name");
            // get returns null when there is no Name tag, and TextUtils.isEmpty treats that like
            // an empty name, so the instance id becomes the alias.
            instances.add(new CloudInstance(TextUtils.isEmpty(name) ? resource.instanceId : name, hostname, tags));
        }
        return instances;
    }
}
