/*
 * Host name field for a connection editor. Each text change reports to a ChainStateListener
 * whether the text is a valid host, passing the text only when it is valid. A search button,
 * hidden unless AppSession enables local-host search, opens a network service discovery picker.
 * The chosen Connection is passed on to the UriParsedListener. The chain listener must be set
 * before any text change, including one made by setHostname, because the watcher calls it without
 * a null check.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.picker.NsdDiscoveryFragment;
import com.server.auditor.ssh.client.fragments.suggestions.hosts.items.ConnectionSelectFragment;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.util.SshUriUtils;
import com.server.auditor.ssh.client.util.TextWatcherAdapter;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

public class HostnameEditorLayout extends LinearLayout {

    private View searchButton;
    private View container;
    private MaterialEditText hostEdit;

    private FragmentManager fragmentManager;
    private ChainStateListener chainStateListener;
    private MaterialEditTextValidator validator;

    private UriParsedListener uriListener = null;

    public HostnameEditorLayout(Context context) {
        super(context);

        init();
    }

    public HostnameEditorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public HostnameEditorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * setFragmentManager must be called first; the picker replaces content_frame and is added to
     * the back stack.
     */
    void openLocalHosts(View view) {
        NsdDiscoveryFragment nsdFragment = new NsdDiscoveryFragment();
        nsdFragment.setListener(this::onConnectionSelected);
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, nsdFragment)
                .addToBackStack((String)null)
                .commit();
    }

    /**
     * If no UriParsedListener is set, the selection is dropped.
     */
    private void onConnectionSelected(ConnectionSelectFragment connectionFragment) {
        Connection connection = connectionFragment.getConnection();

        if (uriListener != null) {
            uriListener.onUriParsed(connection);
        }
    }

    private void init() {
        // Inflating with this as the root returns this layout, so container is the editor itself.
        container = LayoutInflater.from(getContext()).inflate(R.layout.hostname_editor_item_layout, this);
        hostEdit = (MaterialEditText) container.findViewById(R.id.host_edit_text);

        searchButton = container.findViewById(R.id.search_local_hosts_image_button);
        searchButton.setOnClickListener(this::openLocalHosts);

        if(!AppSession.getInstance().isLocalHostsSearchEnabled()) {
            searchButton.setVisibility(View.GONE);
        }

        validator = new MaterialEditTextValidator(hostEdit);

        hostEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For invalid or empty text, the listener gets false and an empty string instead
                // of the partial text.
                chainStateListener.onChainStateChanged(isHostnameValid(),
                        isHostnameValid() ? String.valueOf(s) : "");
            }
        });
    }

    /**
     * Same two checks as validate, but it reads the field directly and shows no error message.
     */
    private boolean isHostnameValid() {
        String hostname = hostEdit.getText().toString();
        return !TextUtils.isEmpty(hostname) && SshUriUtils.isValidHost(hostname);
    }

    /**
     * The && stops at the first failing check, so an empty field shows only the required-field
     * error and not the format error.
     */
    public boolean validate() {
        return validator.validate(R.string.required_field, hostname -> !TextUtils.isEmpty(hostname))
                && validator.validate(R.string.error_incorrect_format, SshUriUtils::isValidHost);
    }

    public String getHostname() {

        if (hostEdit == null) {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        }

        return hostEdit.getText().toString();
    }

    public void setHostname(String hostname) {

        if (hostEdit == null) {
            throw new IllegalStateException("Hostname edit view is not instantiated yet!");
        }

        hostEdit.setText(hostname);
    }

    public void setOnChainStateChangedListener(ChainStateListener listener) {
        this.chainStateListener = listener;
    }

    public void setOnUriParsed(UriParsedListener listener) {
        this.uriListener = listener;
    }

    public interface ChainStateListener {

        void onChainStateChanged(boolean isEnabled, String hostname);
    }

    public interface UriParsedListener {
        public void onUriParsed(Connection uri);
    }
}
