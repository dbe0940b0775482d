/*
 * Shows one connection history entry, taken from the fragment arguments, through a data-bound
 * layout and an inner view model. Its menu offers reconnect, add to host and delete. Add to host
 * signals the ResultReceiver passed in, and delete opens a confirm dialog. Reconnect spins an
 * action-view button and disables the other items until an event-bus callback resets them. The
 * fragment is registered on the event bus only between onStart and onStop, and there history
 * refresh and session created events refresh the view model from the active session.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.databinding.HistoryDetailsFragmentBinding;
import com.server.auditor.ssh.client.fragments.ProgressVisibilityEvent;
import com.server.auditor.ssh.client.fragments.layout.BaseHostFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class HistoryDetailsFragment extends BaseHostFragment implements Countable {

    /**
     * Loaded in onCreate. Package-visible because ReconnectClickListener starts it on the clicked
     * view.
     */
    Animation rotateAnimation;
    /**
     * Custom action view of the reconnect menu item. It stays null until the options menu is
     * built, so every use checks it first.
     */
    ImageView reconnectButton;
    MenuItem addToHostItem;
    MenuItem deleteItem;
    /**
     * Starts as the history entry id, or 0 when there is no host. HostConnectListener replaces it
     * with the new session id, and it is matched against session ids in the event handlers.
     */
    private long connectionId;
    /**
     * Null when the arguments carry no host, so every update through it is guarded.
     */
    HistoryItemViewModel viewModel;

    /**
     * Stores the host and receiver under the keys that getHost and addToHost read back later.
     */
    protected static Fragment withArguments(Fragment fragment, UsedHost host, ResultReceiver receiver) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("connection_bundle", host);
        bundle.putParcelable("result_receiver_bundle", receiver);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static Fragment newInstance(UsedHost host, ResultReceiver receiver) {
        return withArguments(new HistoryDetailsFragment(), host, receiver);
    }

    /**
     * For ssh with mosh enabled this returns the mosh string. Plain ssh falls through into the
     * telnet/local case and returns the enum's name. Any other type returns null.
     */
    private String getConnectionLabel(UsedHost host) {
        String type = null;
        switch (host.getType()) {
            case ssh:
                SshProperties sshProperties = host.getSafeSshProperties();
                if (sshProperties.isUseMosh()) {
                    type = getString(R.string.mosh);
                    break;
                }
            case telnet:
            case local:
                type = host.getType().toString();
                break;
        }
        return type;
    }

    /**
     * Swaps the reconnect item for an ImageView action view so that the icon can be animated.
     * addToHostItem and deleteItem are assigned in the same call, which is why code that has a
     * non-null reconnectButton may use them.
     */
    private void setupMenu(Menu menu) {
        MenuItem reconnectItem = menu.findItem(R.id.reconnect);
        addToHostItem = menu.findItem(R.id.add_to_host);
        deleteItem = menu.findItem(R.id.delete);
        MenuItemCompat.setActionView(reconnectItem, R.layout.reconnect_image_view);
        reconnectButton = (ImageView) MenuItemCompat.getActionView(reconnectItem);

        // If no action view results, reconnect has no click handler.
        if (reconnectButton != null) {
            reconnectButton.setImageDrawable(reconnectItem.getIcon());
            reconnectButton.setOnClickListener(createReconnectListener());
        }
    }

    @NonNull
    private View.OnClickListener createReconnectListener() {
        return ReconnectClickListener.create(this);
    }

    /**
     * Undoes what ReconnectClickListener did: stops the spin, puts a fresh click listener back in
     * place of the one it removed, and re-enables the other two items.
     */
    private void resetReconnectButton() {
        if (reconnectButton != null) {
            reconnectButton.clearAnimation();
            reconnectButton.setOnClickListener(createReconnectListener());
            addToHostItem.setEnabled(true);
            deleteItem.setEnabled(true);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.connect_to;
    }

    public void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * The callback updates the view model and switches connectionId to the new session id once the
     * connection is made.
     */
    protected void connectHost() {
        UsedHost host = getHost();
        if (host != null) {
            TerminalLauncher.connectWithCallback(getActivity(), host, HostConnectListener.create(this));
        }
    }

    /**
     * Sends result code 0 with no data. It returns true in every case, so the menu event counts as
     * handled even when nothing was sent.
     */
    protected boolean addToHost() {
        UsedHost host = getHost();
        if (host != null) {
            ResultReceiver receiver = getArguments().getParcelable("result_receiver_bundle");
            if (receiver != null) {
                receiver.send(0, null);
            }
        } else {
            Toast.makeText(getActivity(), "Unable to create host", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Removal and leaving the screen happen in the dialog's positive handler, not here.
     */
    protected boolean deleteHost() {
        UsedHost host = getHost();
        if (host != null) {
            HistoryUtils.showDeleteDialog(this, host);
        }
        return true;
    }

    protected UsedHost getHost() {
        return getArguments().getParcelable("connection_bundle");
    }

    public long getConnectionId() {
        return connectionId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeats without end, so the button keeps spinning until resetReconnectButton or onStop
        // clears the animation.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_reconnect);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // Without this, onCreateOptionsMenu is not called and the reconnect button never exists.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.connection_editor_menu, menu);
        setupMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is built only when there is a host; the
        // HistoryItemViewModel constructor reads the connection without checking it for null.
        super.onCreateView(inflater, container, savedInstanceState);
        HistoryDetailsFragmentBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.history_details_fragment, container, false);

        LocalProperties localProperties = null;
        ConnectionRemoteProperties remoteProperties = null;
        UsedHost host = getHost();
        viewModel = host != null ? new HistoryItemViewModel(host) : null;

        if (host != null) {
            // Ssh and telnet fill the remote properties and local fills the local ones. Any other
            // type leaves both null for the binding.
            if (host.getType().equals(ConnectionType.ssh)) {
                remoteProperties = host.getSshProperties();
            } else if (host.getType().equals(ConnectionType.telnet)) {
                remoteProperties = host.getTelnetProperties();
            } else if (host.getType().equals(ConnectionType.local)) {
                localProperties = host.getLocalProperties();
            }
            setConnectionId(host.getId());
            // Environment variables are read through the safe ssh properties for every connection
            // type. They are rebuilt one per line as key=value. For example, two parsed pairs
            // (A,1) and (B,2) give "A=1\nB=2".
            if (!TextUtils.isEmpty(host.getSafeSshProperties().getEnvironmentVariables())) {
                StringBuilder builder = new StringBuilder();
                List<Pair<String, String>> keyPairs = EnvironmentVariablesEditorLayout.parseVariables(
                        host.getSafeSshProperties().getEnvironmentVariables());
                for (Pair<String, String> pair : keyPairs) {
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(pair.first).append("=").append(pair.second);
                }
                // The label is bound only when at least one pair was parsed. Otherwise the
                // binding's label is never set here.
                if (!TextUtils.isEmpty(builder)) {
                    binding.setLabel(builder.toString());
                }
            }
        } else {
            setConnectionId(0L);
        }

        binding.setConnection(host);
        binding.setRemoteProperties(remoteProperties);
        binding.setConnectionProperties(localProperties);
        // The auth section is shown only for non-local connections that have a non-empty host
        // address.
        binding.setShowAuth(host != null && host.getType() != ConnectionType.local && !TextUtils.isEmpty(host.getHost()));
        binding.setViewModel(viewModel);
        binding.setNotes(host != null ? getConnectionLabel(host) : null);
        // Posts false while this view exists, and onDestroyView posts true once it is torn down.
        EventBusHolder.getEventBus().post(new ProgressVisibilityEvent(false));

        return wrapView(binding.getRoot());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHolder.getEventBus().post(new ProgressVisibilityEvent(true));
    }

    @Subscribe
    public void onHistoryUpdated(HistoryRefreshEvent event) {
        // The long id is narrowed to int for the session lookup, and nothing happens unless a
        // session with that id is active. The button is reset for any status except connecting.
        Connection connection = SessionManager.getInstance().getActiveConnection((int) getConnectionId());
        if (connection != null) {
            if (connection.getConnectionStatus() != ConnectionState.connecting) {
                resetReconnectButton();
            }
            if (viewModel != null) {
                viewModel.update(connection);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.add_to_host:
                handled = addToHost();
                break;
            case R.id.delete:
                handled = deleteHost();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Subscribe
    public void onSessionConnected(SessionCreatedEvent event) {
        // Reacts only to the session matching this fragment's id. The id is never 0, since 0 means
        // there is no host. After the refresh it pops the back stack at once, so the details
        // screen is left as soon as its session is created.
        if (getConnectionId() > 0 && getConnectionId() == event.sessionId) {
            Connection connection = SessionManager.getInstance().getActiveConnection((int) getConnectionId());
            if (connection != null) {
                if (connection.getConnectionStatus() != ConnectionState.connecting) {
                    resetReconnectButton();
                }
                if (viewModel != null) {
                    viewModel.update(connection);
                }
            }
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the subscriber methods from running
        // while the fragment is stopped.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        // Stops any spin and puts the click listener back, so the button is not left spinning or
        // unclickable when the fragment is shown again.
        if (reconnectButton != null) {
            reconnectButton.setOnClickListener(createReconnectListener());
            reconnectButton.clearAnimation();
        }
        super.onStop();
    }

    /**
     * Inner, non-static class: it calls the enclosing fragment's getActivity to format dates. The
     * constructor fills the fields directly, while update goes through the setters, each of which
     * fires a change notification with its own fixed numeric property id.
     */
    public class HistoryItemViewModel extends BaseObservable {

        private CharSequence title;
        private String status;
        private String relativeDate;
        private String time;
        private String errorMessage;

        public HistoryItemViewModel(Connection connection) {
            Bundle dateBundle = HistoryUtils.createItemBundle(getActivity(), connection);
            // The defaults of "" apply when createItemBundle left a key unset.
            title = dateBundle.getCharSequence("history_item_title", "");
            status = connection.getConnectionStatus().toString();
            relativeDate = dateBundle.getString("relative_date", "");
            time = dateBundle.getString("history_time", "");
            errorMessage = connection.getErrorMessage();
        }

        @Bindable
        public CharSequence getTitle() {
            return title;
        }

        /**
         * Recomputes every field from the given connection, so a single call refreshes title,
         * status, dates and error text.
         */
        public void update(Connection connection) {
            Bundle dateBundle = HistoryUtils.createItemBundle(getActivity(), connection);
            setTitle(dateBundle.getCharSequence("history_item_title", ""));
            setStatus(connection.getConnectionStatus().toString());
            setRelativeDate(dateBundle.getString("relative_date", ""));
            setTime(dateBundle.getString("history_time", ""));
            setErrorMessage(connection.getErrorMessage());
        }

        public void setTitle(CharSequence title) {
            this.title = title;
            // The fixed id passed here must match the id the binding uses for this getter, or
            // bound views will not refresh.
            notifyPropertyChanged(2);
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            notifyPropertyChanged(7);
        }

        @Bindable
        public String getErrorMessage() {
            return errorMessage;
        }

        public void setStatus(String status) {
            this.status = status;
            notifyPropertyChanged(21);
        }

        @Bindable
        public String getStatus() {
            return status;
        }

        public void setRelativeDate(String relativeDate) {
            this.relativeDate = relativeDate;
            notifyPropertyChanged(16);
        }

        @Bindable
        public String getRelativeDate() {
            return relativeDate;
        }

        public void setTime(String time) {
            this.time = time;
            notifyPropertyChanged(5);
        }

        @Bindable
        public String getTime() {
            return time;
        }
    }
}
