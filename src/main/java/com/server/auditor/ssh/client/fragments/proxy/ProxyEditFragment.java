/*
 * Creates a new proxy or edits an existing one through a form with a type spinner, host and port
 * fields and an identity editor, then hands the result to a listener. The proxy given to
 * newInstance travels through the fragment arguments and is read back in onCreate. onCreateView
 * builds the views, fills them from that proxy (or from the pending identity when there is none)
 * and only then creates the validators. On save, the host and then the port are validated, the
 * back stack is popped and a newly built Proxy goes to the listener, so setListener must be called
 * before any save.
 */
package com.server.auditor.ssh.client.fragments.proxy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.editor.BaseSaveMenuFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.util.SshUriUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.util.Arrays;

public class ProxyEditFragment extends BaseSaveMenuFragment implements Countable {
    private OnProxySavedListener listener;
    /**
     * Null in create mode; in edit mode it is the object read from the arguments, and the identity
     * listener writes identity changes directly into it.
     */
    private Proxy proxy;

    private Spinner proxyTypeSpinner;
    private MaterialEditText hostEdit;
    private MaterialEditText portEdit;
    private IdentityEditorLayout identityEditor;

    private MaterialEditTextValidator hostValidator;
    private MaterialEditTextValidator portValidator;

    // identity chosen while a new proxy is being created
    private Identity identity;

    /**
     * A null proxy still stores the key with a null value, so onCreate reads null and the fragment
     * runs in create mode.
     */
    public static ProxyEditFragment newInstance(Proxy proxy) {
        Bundle args = new Bundle();
        args.putParcelable("proxy_key", proxy);
        ProxyEditFragment proxyEditFragment = new ProxyEditFragment();
        proxyEditFragment.setArguments(args);
        return proxyEditFragment;
    }

    private void setupProxyTypeSpinner(View v) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.headerspiner,
                Arrays.asList(getResources().getStringArray(R.array.proxy_type)));
        adapter.setDropDownViewResource(R.layout.simple_list_item);

        proxyTypeSpinner = (Spinner) v.findViewById(R.id.choose_proxy_type);
        proxyTypeSpinner.setAdapter(adapter);
    }

    private void populateFields() {
        if (proxy != null) {
            // Position 0 means http and any other position means socks, matching buildProxy;
            // non-socks types keep the spinner's default first position.
            if (proxy.getType() == ProxyType.socks) {
                proxyTypeSpinner.setSelection(1);
            }
            hostEdit.setText(proxy.getHost());
            portEdit.setText(String.valueOf(proxy.getPort()));
            // When the edited proxy has no identity, the editor is left in its initial state.
            if (proxy.getIdentity() != null) {
                identityEditor.setIdentity(proxy.getIdentity(), false, false);
            }
        } else {
            // Restores an identity picked earlier in create mode when the view is rebuilt; it may
            // still be null.
            identityEditor.setIdentity(identity, false, false);
        }
    }

    private void initValidators() {
        hostValidator = new MaterialEditTextValidator(hostEdit);
        portValidator = new MaterialEditTextValidator(portEdit);
    }

    /**
     * The && chain stops at the first failing rule, so the host format is checked only for a
     * non-empty host, and the port only after the host passes.
     */
    private boolean validateFields() {
        return hostValidator.validate(R.string.required_field, new ValidationRule<String>() {
            @Override
            public boolean isValid(String argument) {
                return !TextUtils.isEmpty(argument);
            }
        }) &&
                hostValidator.validate(R.string.error_incorrect_format, new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String argument) {
                        return SshUriUtils.isValidHost(argument);
                    }
                }) &&
                portValidator.validate(R.string.error_incorrect_port, new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String argument) {
                        // An empty port passes and buildProxy then uses 80. A non-numeric or
                        // overlong string is rejected, and a negative number passes this check.
                        try {
                            return (TextUtils.isEmpty(argument)) || Integer.valueOf(argument) < 65536;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    }
                });
    }

    private Proxy buildProxy() {
        ProxyType proxyType = proxyTypeSpinner.getSelectedItemPosition() == 0 ? ProxyType.http : ProxyType.socks;
        String host = hostEdit.getText().toString();

        // parseInt here relies on validateFields having rejected non-numeric text first; an empty
        // field keeps 80.
        int port = 80;
        if (!TextUtils.isEmpty(portEdit.getText().toString())) {
            port = Integer.parseInt(portEdit.getText().toString());
        }

        // The identity comes from the editor itself, not from the proxy or the identity field.
        Identity identity = identityEditor.getIdentity();

        // A new Proxy is returned even in edit mode; apart from its identity, the original object
        // is not changed.
        return new Proxy(proxyType, host, port, identity);
    }

    @Override
    public int getTitleResId() {
        return proxy != null ? R.string.proxy_edit : R.string.proxy_new;
    }

    public void setListener(OnProxySavedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void saveChanges() {
        // popBackStack is asynchronous, so the views read by buildProxy are still in place when it
        // runs on the next line.
        if (validateFields()) {
            getFragmentManager().popBackStack();
            listener.onProxySaved(buildProxy());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check lets a fragment created without arguments run in create mode.
        if (getArguments() != null && getArguments().containsKey("proxy_key")) {
            proxy = getArguments().getParcelable("proxy_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsTracker.getInstance().sendScreen(getResources().getString(getTitleResId()));
        View v = inflater.inflate(R.layout.proxy_edit_fragment, container, false);
        setupProxyTypeSpinner(v);

        hostEdit = (MaterialEditText) v.findViewById(R.id.editForHostOfProxy);
        portEdit = (MaterialEditText) v.findViewById(R.id.editForPortOfProxy);

        identityEditor = (IdentityEditorLayout) v.findViewById(R.id.identity_editor_layout);
        identityEditor.setDependencies(getFragmentManager(), null);
        identityEditor.setIdentityChangedListener(new IdentityEditorLayout.OnIdentityChangedListener() {
            @Override
            public void onIdentityChanged(Identity newIdentity) {
                // Edit mode stores the change on the proxy itself; create mode keeps it in a field
                // so populateFields can put it back after the view is recreated.
                if (proxy != null) {
                    proxy.setIdentity(newIdentity);
                } else {
                    identity = newIdentity;
                }
            }
        });
        // The fields must be filled after the views are found, and the validators wrap those same
        // fields.
        populateFields();
        initValidators();
        return wrapView(v);
    }

    public interface OnProxySavedListener {
        public void onProxySaved(Proxy proxy);
    }
}
