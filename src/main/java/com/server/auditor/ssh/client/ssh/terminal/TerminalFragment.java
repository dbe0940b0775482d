/*
 * Shows one terminal session, identified by the id passed to newInstance, in a terminal view with
 * a scroller and a "connecting" placeholder. On each onResume the session is looked up in
 * SessionManager. If it exists, initTerminalSession binds the matching active connection, derived
 * settings, color scheme and font to the views and notifies a TerminalActivity host; if not, a
 * disconnect event is posted. The fragment listens on the event bus from onCreateView to
 * onDestroyView and re-binds when a SessionCreatedEvent for its id arrives. A font size changed
 * during the view's life is written back to the host's local, SSH or Telnet config in
 * onDestroyView.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalRenderer;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.style.ColorScheme;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.view.SelectionCallback;
import com.valmenex.terminal.view.TerminalScrollerView;
import com.valmenex.terminal.view.TerminalView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigApiAdapter;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.ScreenMetrics;
import com.server.auditor.ssh.client.util.StoragePermissionUtils;
import com.server.auditor.ssh.client.analytics.events.ConnectionEvents;
import com.server.auditor.ssh.client.logging.DebugLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class TerminalFragment extends Fragment {

    /**
     * Request code that lets onRequestPermissionsResult recognize the storage request made from
     * onResume for local connections.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 10;

    private TextView dataCounterView;
    private TextView emptyView;
    private TerminalView terminalView;
    private TerminalScrollerView scrollerView;
    private TerminalSettings sessionConfig;
    /**
     * Read from the arguments in onCreate; it is the key for every SessionManager lookup and for
     * filtering bus events.
     */
    private int sessionId;
    /**
     * Set by initTerminalSession from the active connection with the same id; null until then.
     */
    private Connection connection;
    /**
     * Scaled screen density used to turn point font sizes into pixel sizes for the view.
     */
    private float density;
    private SharedPreferences preferences;
    /**
     * Fetched from SessionManager in onResume and onSessionConnected; null when the manager has no
     * session for this id.
     */
    private TerminalSession terminalSession;
    private Runnable pendingCallback;

    public static TerminalFragment newInstance(int sessionId) {
        DebugLog.logInfo("TerminalFragment", "newInstance: " + Integer.toString(sessionId));
        Bundle args = new Bundle();
        // onCreate reads the id back under this same key; keeping it in the arguments bundle lets
        // a recreated fragment get it again.
        args.putInt("session_id_key", sessionId);
        TerminalFragment fragment = new TerminalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void applyColorScheme(TerminalDisplay session, String colorScheme) {
        // An empty name is only logged; the scheme lookup below still runs with it.
        if (TextUtils.isEmpty(colorScheme)) {
            DebugLog.logError("TerminalFragment", "colorScheme == null!");
        }

        // The current scheme's name is compared case-insensitively, so re-binding with the same
        // scheme leaves it in place.
        if (!session.getState().getName().equalsIgnoreCase(colorScheme)) {
            session.setColorScheme(ColorSchemes.getByName(colorScheme));
        }
    }

    private void applyTerminalSettings(TerminalView ref, CharMetrics settings) {
        // The view gets a pixel size (points times density, e.g. 12 × 3.0 = 36), while the session
        // keeps the point value that onDestroyView compares against the settings.
        settings.setFontSize((int) (sessionConfig.getFontSize() * density));
        ref.setTerminalSettings(settings);
        terminalSession.setFontSize(sessionConfig.getFontSize());

    }

    private void updateStatusViews() {
        // A missing or unconnected session shows the "connecting to" text in the session scheme's
        // text color. Without a session the Default scheme is used, and without settings the size
        // falls back to 12.
        if (terminalSession == null || !terminalSession.isConnected()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.connecting_to, connection != null ? connection.getHost() : ""));

            ColorScheme scheme = ColorSchemes.getByName("Default");
            if (terminalSession != null) {
                scheme = terminalSession.getEmulator().getState();
            }
            emptyView.setTextColor(scheme.getTextColor(false));
            emptyView.setTextSize(sessionConfig != null ? sessionConfig.getFontSize() : 12);
        } else {
            emptyView.setVisibility(View.GONE);
            dataCounterView.setVisibility(View.GONE);
        }
    }

    private void initTerminalSession() {
        // Picks the active connection with this fragment's id; if none matches, connection keeps
        // its earlier value, which is null on the first call.
        List<ActiveConnection> connections = SessionManager.getInstance().getActiveConnections();

        for (ActiveConnection c : connections) {
            if (c.getId() == sessionId) {
                connection = c;
                break;
            }
        }

        // Settings depend on preferences, the connection and the view's current size and grid, so
        // they are rebuilt on every bind.
        sessionConfig = new TerminalSettings(preferences,
                getContext().getAssets(),
                connection,
                terminalView.getWidth(),
                terminalView.getHeight(),
                terminalView.getColumns(),
                terminalView.getRows(),
                density);

        // The scheme is applied to the emulator before the session is attached to the view. The
        // style is then set on the view and re-applied with the density-scaled font size.
        applyColorScheme(terminalSession.getEmulator(), sessionConfig.getColorScheme());
        terminalView.setTerminalSession(terminalSession);
        terminalView.setAttachedView(true);
        terminalView.setSwipeDetectorTimerTick(sessionConfig.getSwipeTimer());
        terminalView.setTerminalSettings(sessionConfig.getTerminalStyle());
        applyTerminalSettings(terminalView, sessionConfig.getTerminalStyle());
        terminalView.invalidate(); // Update canvas
        terminalView.updateLayout();

        scrollerView.setTerminalSession(terminalSession);

        ConnectionEvents.storeFirstSessionId(preferences, terminalSession, sessionId);
        // Only a TerminalActivity host is told that the terminal is ready; other hosts get no
        // callback.
        if (getActivity() instanceof TerminalActivity) {
            ((TerminalActivity) getActivity()).onTerminalReady(this);
        }
    }

    public TerminalView getTerminalView() {
        return terminalView;
    }

    public int getFontSize() {
        // Valid only after initTerminalSession has run, since sessionConfig is built there.
        return sessionConfig.getFontSize();
    }

    /**
     * Shows the session in the given size in points; the size is stored for the host when the
     * view goes away.
     */
    public void applyFontSize(int point) {
        // Same split as applyTerminalSettings: e.g. 14 pt at density 2.0 gives the view 28 px
        // while the session stores 14. The terminal is then resized and redrawn with the new size.
        CharMetrics style = sessionConfig.getTerminalStyle();
        style.setFontSize((int) (point * density));
        terminalView.setTerminalSettings(style);
        terminalSession.setFontSize(point);
        terminalView.resizeTerminal();
        terminalView.invalidate();
    }

    public void setTerminalStatusListener(SelectionCallback listener) {
        // Requires onCreateView to have run, because terminalView is assigned there.
        terminalView.setOnTerminalStatusChangedListener(listener);
    }

    public Connection getConnection() {
        return connection;
    }

    public int getSessionId() {
        return sessionId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        DebugLog.logInfo("TerminalFragment", "onCreate() " + this);
        super.onCreate(savedInstanceState);

        // The id comes from the bundle written by newInstance.
        sessionId = getArguments().getInt("session_id_key");
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        density = new ScreenMetrics(getActivity()).getScaledDensity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DebugLog.logInfo("TerminalFragment", "onCreateView():" + Integer.toString(sessionId) + " " + this);
        // Paired with the unregister(this) call in onDestroyView. Both run once per view lifecycle.
        EventBusHolder.getEventBus().register(this);

        View view = inflater.inflate(R.layout.terminal_fragment, container, false);
        terminalView = (TerminalView) view.findViewById(R.id.terminalView);
        emptyView = (TextView) view.findViewById(R.id.emptyTerminalView);
        scrollerView = (TerminalScrollerView) view.findViewById(R.id.terminalScroller);
        dataCounterView = (TextView) view.findViewById(R.id.dataCounterView);

        terminalView.setOnCreateContextMenuListener(this);
        terminalView.setTerminalScrollerView(scrollerView);
        terminalView.setDensityScreen(density);

        // Pinch zoom is on when the preference has never been set.
        boolean enabled = preferences.getBoolean("is_pinch_to_zoon_enabled", true);
        terminalView.setPinchIsEnabled(enabled);

        return view;
    }

    @Override
    public void onDestroyView() {

        DebugLog.logInfo("TerminalFragment", "onDestroyView(): " + Integer.toString(sessionId) + " " + this);
        // Leaving the bus first stops SessionCreatedEvent handling from re-binding views that are
        // being torn down.
        EventBusHolder.getEventBus().unregister(this);

        super.onDestroyView();

        // Frees the view's full-screen bitmap when the view is destroyed.
        terminalView.releaseBitmap(TerminalRenderer.BitmapType.FULL_SCREEN);

        // Saves only if a session was bound and its font size now differs from the size the
        // settings were built with, for example after applyFontSize.
        if (terminalSession != null) {
            int newSize = terminalSession.getFontSize();
            if (newSize != sessionConfig.getFontSize()) {
                ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(sessionId);

                if (activeConnection != null) {
                    // Connections without a positive saved host id (null or ≤ 0) have no host
                    // record to store the size in.
                    if (activeConnection.getHostId() != null && activeConnection.getHostId() > 0) {
                        HostDBModel host = AppComponent.getInstance().getHostDBAdapter()
                                .getItemByLocalId(activeConnection.getHostId());

                        if (host != null) {
                            // The session's charset state picks which of the host's config records
                            // gets the size. Local and Telnet configs are written through their DB
                            // adapters by local id; SSH goes through the API adapter's putItem. A
                            // host without the matching config id is skipped.
                            switch (terminalSession.getCharsetState()) {
                                case Local:
                                    if (host.getLocalConfigId() != null) {
                                        LocalConfigDBAdapter localConfigDBAdapter = AppComponent.getInstance().getLocalConfigDBAdapter();
                                        LocalConfigDBModel localConfigDBModel = localConfigDBAdapter.getItemByLocalId(host.getLocalConfigId());
                                        localConfigDBModel.setFontSize(newSize);
                                        localConfigDBAdapter.editByLocalId(host.getLocalConfigId(), localConfigDBModel.toContentValues());
                                    }
                                    break;
                                case SSH:
                                    if (host.getSshConfigId() != null) {
                                        SshConfigDBAdapter sshConfigAdapter = AppComponent.getInstance().getSshConfigDBAdapter();
                                        SshConfigApiAdapter sshConfigApiAdapter = AppComponent.getInstance().getSshConfigApiAdapter();
                                        SshRemoteConfigDBModel sshConfigDBModel = sshConfigAdapter.getItemByLocalId(host.getSshConfigId());
                                        sshConfigDBModel.setFontSize(newSize);
                                        sshConfigApiAdapter.putItem(sshConfigDBModel);
                                    }
                                    break;
                                case Telnet:
                                    if (host.getTelnetConfigId() != null) {
                                        TelnetConfigDBAdapter telnetConfigAdapter = AppComponent.getInstance().getTelnetConfigDBAdapter();
                                        TelnetRemoteConfigDBModel telnetConfigDBModel = telnetConfigAdapter.getItemByLocalId(host.getTelnetConfigId());
                                        telnetConfigDBModel.setFontSize(newSize);
                                        telnetConfigAdapter.editByLocalId(host.getTelnetConfigId(), telnetConfigDBModel.toContentValues());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        DebugLog.logInfo("TerminalFragment", "onPause(): " + Integer.toString(sessionId) + " " + this);
        super.onPause();

        // Marks the view detached while paused; initTerminalSession sets it attached again on the
        // next resume.
        terminalView.setAttachedView(false);

        if (pendingCallback != null) {
            dataCounterView.removeCallbacks(pendingCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refused storage request closes this session.
        if (requestCode == REQUEST_STORAGE_PERMISSION
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // An empty results array counts as a refusal too; Android returns empty arrays when
            // the request is interrupted.
            SessionManager.getInstance().closeTerminalSession(sessionId, false);
        }
    }

    @Override
    public void onResume() {
        DebugLog.logInfo("TerminalFragment", "onResume():" + Integer.toString(sessionId) + " " + this);
        super.onResume();

        // Looked up again on every resume rather than kept from before the pause.
        terminalSession = SessionManager.getInstance().getTerminalSession(sessionId);
        if (terminalSession == null) {
            // Both branches write a message to a SessionManager log, report a NullPointerException
            // built from that log's text, and copy it to the debug log. They differ only in which
            // log is used, chosen by whether the session service is unbound.
            if (SessionManager.getInstance().isServiceUnbound()) {
                TerminalLog.log(SessionManager.getInstance().getLog(), "TerminalFragment", "Session Storage Service is null in SessionManager; " + Integer.toString(sessionId) + "; but available only " + SessionManager.getInstance().getTerminalSessions() + "\n");
                Crashlytics.logException(new NullPointerException(SessionManager.getInstance().getLog().toString()));
                DebugLog.logError("TerminalFragment", SessionManager.getInstance().getLog().toString());
            } else {
                TerminalLog.log(SessionManager.getInstance().getServiceLog(), "TerminalFragment", "Terminal Session with current id is null. Current id = " + Integer.toString(sessionId) + "; but available only " + SessionManager.getInstance().getTerminalSessions() + "\n");
                Crashlytics.logException(new NullPointerException(SessionManager.getInstance().getServiceLog().toString()));
                DebugLog.logError("TerminalFragment", SessionManager.getInstance().getServiceLog().toString());
            }
            // With no session to show, a SessionDisconnectedEvent for this id goes to the bus in
            // place of binding the views.
            EventBusHolder.getEventBus().post(new SessionDisconnectedEvent(SessionType.Terminal, sessionId));
        } else {
            initTerminalSession();
            updateStatusViews();
            // Local connections request storage permission when it is missing; a refusal closes
            // the session in onRequestPermissionsResult.
            if (getConnection().getType() == ConnectionType.local
                    && !StoragePermissionUtils.hasStoragePermission(getActivity())) {
                StoragePermissionUtils.requestStoragePermission(this, REQUEST_STORAGE_PERMISSION);
            }
        }
    }

    @Subscribe
    public void onSessionConnected(SessionCreatedEvent event) {
        // Only terminal-session events carrying this fragment's id are handled.
        if (event.sessionType == SessionType.Terminal
                && event.sessionId == sessionId) {
            // A session that is already connected stays bound. Otherwise the session is fetched
            // again and re-bound, and then the status views are refreshed either way.
            if (!terminalSession.isConnected()) {
                terminalSession = SessionManager.getInstance().getTerminalSession(sessionId);
                initTerminalSession();
            }

            updateStatusViews();
        }
    }

    @Override
    public void onStart() {
        DebugLog.logInfo("TerminalFragment", "onStart():" + Integer.toString(sessionId) + " " + this);
        super.onStart();
    }

    @Override
    public void onStop() {
        DebugLog.logInfo("TerminalFragment", "onStop(): " + Integer.toString(sessionId) + " " + this);
        super.onStop();
    }
}
