/*
 * Edits a port forwarding rule through a data-bound form, or creates a new one. onCreate copies an
 * existing rule into the PortForwardingFormModel and loads its host. onCreateView binds the form,
 * puts the three rule types in the spinner and adds a host picker that updates selectedHost. On
 * save the form is checked, turned into a RuleDBModel, then either stored under the old ids or
 * added as new. A full sync follows, and the screen is popped.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.databinding.PortForwardingCreateFragmentBinding;
import com.server.auditor.ssh.client.fragments.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.fragments.layout.BaseHostFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.portforwarding.PortForwardingFormModel;

/**
 * Editor of a local, remote or dynamic port forwarding rule and the SSH host it runs on.
 */
public class PortForwardingRuleFragment extends BaseHostFragment implements Countable {

    /**
     * The spinner text and the stored type are the same strings, and the dynamic type is
     * recognised by comparing against "Dynamic Rule" literally, so a change to this text changes
     * both.
     */
    private static final String[] RULE_TYPES = {"Local Rule", "Remote Rule", "Dynamic Rule"};

    /**
     * Null for a new rule. It is kept only in this field, not in the arguments.
     */
    private RuleDBModel rule;
    private final PortForwardingFormModel formModel = new PortForwardingFormModel();
    private Host selectedHost;
    private HostPickerView hostPicker;
    private PortForwardingCreateFragmentBinding binding;

    /**
     * The form's save button.
     */
    public interface BoundAddressHelpHandler {
        void show(View view);
    }

    public static PortForwardingRuleFragment newInstance(@Nullable RuleDBModel rule) {
        // The rule is held by reference, and saveRule reads only its ids and update time, never
        // its other fields.
        PortForwardingRuleFragment fragment = new PortForwardingRuleFragment();
        fragment.rule = rule;
        return fragment;
    }

    public static String getSpinnerValue(AppCompatSpinner spinner) {
        // Gives the text of the selected entry, or null when the spinner has nothing selected.
        Object item = spinner.getSelectedItem();
        return item == null ? null : item.toString();
    }

    /**
     * Selects the rule type and reports later choices through the listener.
     */
    public static void setSpinnerValue(AppCompatSpinner spinner, String value,
                                       final InverseBindingListener listener) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The loop does not stop at the first match, so with duplicate entries the last
            // matching position is selected; with no match the selection is left as it was.
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                spinner.setSelection(i);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection tells data binding to read the value back through
                // getSpinnerValue, which keeps formModel's type in step with the spinner.
                listener.onChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * A back press first closes the host list when it is open.
     */
    public boolean canClose() {
        // When hideHostList reports that it closed the open list, this returns false, so the back
        // press closes only that list.
        return hostPicker == null || !hostPicker.hideHostList();
    }

    private boolean isPortValid(MaterialEditText editText, Integer port) {
        // Accepts 1 to 65535 inclusive: null, 0 or 70000 put the error on the given field and
        // fail.
        if (port == null || port < 1 || port > 65535) {
            editText.setError(getString(R.string.error_incorrect_port));
            return false;
        }
        return true;
    }

    private boolean isFormValid() {
        // Without a host the check ends here with a toast, so no field errors are shown until a
        // host is picked.
        if (selectedHost == null) {
            Toast.makeText(getActivity(), R.string.pf_rule_host_required, Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean valid = isPortValid(binding.localPortEdit, formModel.getLocalPort());
        // Dynamic rules need only the local port; local and remote rules also need a destination
        // host and port.
        if (!"Dynamic Rule".equals(formModel.getType())) {
            if (TextUtils.isEmpty(formModel.getHost())) {
                binding.hostEdit.setError(getString(R.string.required_field));
                valid = false;
            }
            // Uses &= rather than &&, so isPortValid still runs and shows its field error even
            // when the host field already failed.
            valid &= isPortValid(binding.destPortEdit, formModel.getRemotePort());
        }
        return valid;
    }

    private void saveRule() {
        if (!isFormValid()) {
            return;
        }
        boolean dynamic = "Dynamic Rule".equals(formModel.getType());
        // The form's port value, filled from the rule's bound address in onCreate, is passed on
        // with the other values. A dynamic rule is stored with a null host and remote port 0,
        // whatever the hidden fields still hold.
        RuleDBModel newRule = new RuleDBModel(selectedHost.getId(), formModel.getType(),
                formModel.getPort(), formModel.getLocalPort(), dynamic ? null : formModel.getHost(),
                dynamic ? 0 : formModel.getRemotePort());
        newRule.setStatus(1);
        PFRulesDBAdapter rulesDbAdapter = AppComponent.getInstance().getPFRulesDBAdapter();
        if (rule != null) {
            // Keeping the local id, server id and update time makes editByLocalId overwrite the
            // same row, so the rule stays linked to its server copy.
            newRule.setIdInDatabase(rule.getIdInDatabase());
            newRule.setIdOnServer(rule.getIdOnServer());
            newRule.setUpdatedAtTime(rule.getUpdatedAtTime());
            rulesDbAdapter.editByLocalId(rule.getIdInDatabase(), newRule);
        } else {
            rulesDbAdapter.add(newRule);
        }
        // Sync starts after the database write so that it sees the new or changed rule.
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
        getFragmentManager().popBackStack();
    }

    @Override
    public int getTitleResId() {
        return rule == null ? R.string.new_pf_rule : R.string.edit_pf_rule;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rule != null) {
            formModel.setType(rule.getType());
            formModel.setPort(rule.getBoundAddress());
            formModel.setLocalPort(rule.getLocalPort());
            formModel.setHost(rule.getHost());
            formModel.setRemotePort(rule.getRemotePort());
            // Can be null when the rule's host no longer exists; isFormValid then asks for a host
            // again.
            selectedHost = AppComponent.getInstance().getHostDBAdapter().getApplicationModel(rule.getHostId());
        } else {
            // A new rule starts as the first type, a local rule.
            formModel.setType(RULE_TYPES[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.port_forwarding_create_fragment, container, false);
        // The adapter is set before the view model is bound, so setSpinnerValue finds the type
        // text among the spinner's entries.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, RULE_TYPES);
        binding.ruleTypeSpinner.setAdapter(typeAdapter);
        binding.setViewModel(formModel);
        binding.setCallbacks(view -> saveRule());

        hostPicker = new HostPickerView(getActivity(), getFragmentManager(), R.id.content_frame,
                GroupHostsAdapter.Kind.PortForwarding, host -> selectedHost = host);
        hostPicker.attachTo(binding.hostPickerRoot);
        // For an existing rule, its loaded host is preselected in the picker; a new rule starts
        // with none.
        if (selectedHost != null) {
            hostPicker.selectHost(selectedHost);
        }
        return wrapView(binding.getRoot());
    }
}
