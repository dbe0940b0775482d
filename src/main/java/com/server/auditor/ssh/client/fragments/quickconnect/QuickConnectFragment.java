/*
 * Turns typed text such as "ssh root@host -p 2222" or "telnet host 2323" into a URI, shows
 * suggestions while typing, and starts a terminal connection. Each text change passes the query to
 * the suggestions child fragment, parses the text into parsedUri and enables the connect button
 * only when parsing succeeded. Enter, the Done action or the button then builds an
 * ActiveConnection from parsedUri and hands it to TerminalLauncher, while picking a suggestion
 * either fills the field or connects with that suggestion's own connection. The fragment is
 * registered on the event bus from onCreate to onDestroy and forwards session-created events to
 * the listener on the UI thread. It also posts progress visibility false when its view is created
 * and true when the view is destroyed.
 */
package com.server.auditor.ssh.client.fragments.quickconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.ProgressVisibilityEvent;
import com.server.auditor.ssh.client.fragments.layout.BaseDialogFragment;
import com.server.auditor.ssh.client.fragments.suggestions.SuggestionsFragment;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.session.events.SessionCreatedEvent;
import com.server.auditor.ssh.client.ssh.ConnectCallback;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.interfaces.ScrollableTerminal;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.SshUriUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import java.net.URI;

import org.greenrobot.eventbus.Subscribe;

public class QuickConnectFragment extends BaseDialogFragment implements ScrollableTerminal {

    private final static String[] SCHEMES = {"ssh", "mosh", "telnet"};

    /**
     * One instance per fragment, attached again to the container each time the view is created.
     */
    private final SuggestionsFragment suggestions = new SuggestionsFragment();
    private Listener listener;
    /**
     * Filtering is switched on at the first text change and stays on.
     */
    private boolean textEntered = false;
    /**
     * Last successful parse of the field, or null; both the Enter/Done handler and the button read
     * it.
     */
    private URI parsedUri;

    protected EditText quickConnectEdit;

    @NonNull
    private EditText initEditText(LinearLayout parent, final View connectButton) {
        quickConnectEdit = (EditText) parent.findViewById(R.id.quick_connect_edit_text);

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Scheme words offered to the input method as completions for the field.
        final CompletionInfo[] completions = {
                new CompletionInfo(1, 0, "ssh"),
                new CompletionInfo(2, 0, "telnet"),
                new CompletionInfo(3, 0, "mosh"),
        };
        imm.displayCompletions(quickConnectEdit, completions);


        quickConnectEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the action; only when a connection is started does it
                // return false, so Enter with no valid URI is swallowed.
                boolean processed = true;
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (parsedUri != null) {
                        AnalyticsTracker.getInstance().sendTimingLabelled("Terminals",
                                "QuickConnect Connection Started",
                                "Command field done action",
                                quickConnectEdit.getText().length());
                        connect(buildConnection(parsedUri));
                        processed = false;
                    }
                }
                return processed;
            }
        });


        quickConnectEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on the first change, so the filter is enabled once.
                if (!textEntered) {
                    textEntered = true;
                    suggestions.setFilterEnabled(true);
                }
                suggestions.onQueryChanged(s.toString());
                parsedUri = parseUri(s.toString());
                // The connect button is usable only while the current text parses to a URI with a
                // host.
                if (connectButton != null) {
                    connectButton.setEnabled(parsedUri != null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        return quickConnectEdit;
    }

    /**
     * For a known scheme, only that protocol is configured. Otherwise both ssh and telnet are
     * attached on the typed port, else on 22 and 23, and the choice is left to the launcher.
     */
    @NonNull
    private ActiveConnection buildConnection(@NonNull URI uri) {
        // Used only when the scheme is ssh, mosh or telnet; the fallback branch chooses its own
        // ports.
        int port = resolvePort(uri);
        Identity id = null;
        ActiveConnection connection = new ActiveConnection(uri.getHost());
        if (uri.getUserInfo() != null) {
            id = new Identity(uri.getUserInfo(), null, null, false);
        }
        ConnectionRemoteProperties properties = null;

        if(uri.getScheme().equals("ssh")) {
            properties = new SshProperties();
        }else if(uri.getScheme().equals("mosh")) {
            SshProperties props = new SshProperties();
            props.setUseMosh(true);
            properties = props;
        }else if(uri.getScheme().equals("telnet")) {
            properties = new TelnetProperties();
        }

        if(properties != null) {
            properties.setPort(port);
            properties.setIdentity(id);
            connection.setConfig(ConnectionType.fromScheme(uri.getScheme()), properties);
        }else {
            SshProperties sshProps = new SshProperties();
            sshProps.setUseMosh(false);
            sshProps.setPort(uri.getPort() > 0 ? uri.getPort() : 22);
            sshProps.setIdentity(id);
            connection.setConfig(ConnectionType.ssh, sshProps);


            TelnetProperties telnetProps = new TelnetProperties();
            telnetProps.setPort(uri.getPort() > 0 ? uri.getPort() : 23);
            telnetProps.setIdentity(id);
            connection.setConfig(ConnectionType.telnet, telnetProps);
        }

        return connection;
    }

    @NonNull
    private String withScheme(@NonNull String uri, @NonNull String scheme) {
        for (String s : SCHEMES) {
            if (uri.startsWith(withTrailingSpace(s))) {
                return uri.replaceFirst("\\s+", "://");
            }
        }
        return String.format("%s://%s", scheme, uri);
    }

    @Nullable
    private URI parseUri(String text) {
        // "none" marks text that names no protocol, which buildConnection later resolves by
        // attaching both ssh and telnet.
        String uriString = withScheme(text, "none");

        URI uri = createUri(uriString);

        if (uri == null || TextUtils.isEmpty(uri.getHost()) || uri.toString().contains(" ") || !SshUriUtils.isValidUri(uri)) {
            if (uriString.startsWith("telnet")) {
                uri = parseCommandLine(text);
            }
        }

        // After this step the result is either null or a URI with a non-empty host.
        if ((uri == null) || TextUtils.isEmpty(uri.getHost())) {
            uri = null;
        }

        return uri;
    }

    private void connect(Connection connection) {
        hideKeyboard();
        // The connection was already built from parsedUri; clearing the field fires the
        // TextWatcher, which parses empty text to null and disables the button.
        quickConnectEdit.setText(null);
        TerminalLauncher.connectWithCallback(getActivity(), connection, new ConnectCallback() {
            @Override
            public void onConnected(int connectionResult) {
                if (listener != null) {
                    listener.onConnectionSelected(connectionResult, connection);
                }
            }
        });
    }

    private int resolvePort(URI uri) {
        // ssh and mosh default to 22; any other scheme, in practice telnet, defaults to 23.
        int defaultPort = uri.getScheme().equals("ssh") || uri.getScheme().equals("mosh") ? 22 : 23;
        return uri.getPort() > 0 ? uri.getPort() : defaultPort;
    }

    private URI createUri(String uriString) {
        URI uri = null;
        try {
            uri = URI.create(uriString.replaceFirst(" -p ?", ":").trim());
        } catch (Exception ex) {
        }

        return uri;
    }

    private void initConnectButton(View v) {
        LinearLayout parent = (LinearLayout) v.findViewById(R.id.quickConnectLinearLayout);
        View button = v.findViewById(R.id.buttonConnect);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parsedUri != null) {
                    AnalyticsTracker.getInstance().sendTimingLabelled("Terminals",
                            "QuickConnect Connection Started",
                            "Connect button",
                            quickConnectEdit.getText().length());
                    connect(buildConnection(parsedUri));
                }
            }
        });

        // The edit text is wired here so its text watcher can enable or disable this button.
        initEditText(parent, button);
    }

    /**
     * Accepted token counts are "telnet host" (port 23), "telnet host port", "telnet -l user host"
     * (port 23) and "telnet -l user host port"; any other shape or a non-numeric port yields null.
     */
    private URI parseCommandLine(String commandString) {
        URI uri = null;
        try {
            String[] strings = commandString.split("\\s+");
            if (strings.length == 2) {
                uri = SshUriUtils.makeTelnetUri(strings[1], null, 23);
            } else if (strings.length == 3) {
                uri = SshUriUtils.makeTelnetUri(strings[1], null, Integer.parseInt(strings[2]));
            } else if (strings.length == 4) {
                if (strings[1].trim().equals("-l")) {
                    uri = SshUriUtils.makeTelnetUri(strings[3], strings[2], 23);
                }
            } else if (strings.length == 5) {
                if (strings[1].trim().equals("-l")) {
                    uri = SshUriUtils.makeTelnetUri(strings[3], strings[2], Integer.parseInt(strings[4]));
                }
            }
        } catch (Exception ex) {
        }
        return uri;
    }

    @NonNull
    private String withTrailingSpace(String text) {
        return text + " ";
    }

    /**
     * Runs the timing only on the first open; the flag is set even when the install time is
     * unknown or zero, so the timing is sent at most once.
     */
    private void trackFirstOpen() {
        SharedPreferences prefs = AppComponent.getInstance().getPreferences();
        if (!prefs.getBoolean("key_quick_connect_was_opened", false)) {
            // The elapsed value sent below is in milliseconds, from install time to now.
            Long startTime = AppUtils.getFirstInstallTime(getActivity());
            if (startTime != null && startTime != 0) {
                long openDate = System.currentTimeMillis() - startTime;
                AnalyticsTracker.getInstance().sendTiming("Terminals",
                        "Time Before Opened QuickConnect", openDate);
            }
            prefs.edit().putBoolean("key_quick_connect_was_opened", true).apply();
        }
    }

    private void setupSuggestions() {
        suggestions.setListener(new SuggestionsFragment.SelectionListener() {
            private void setQueryText(@NonNull CharSequence query) {
                quickConnectEdit.setText(query);
                quickConnectEdit.setSelection(quickConnectEdit.getText().length());
                quickConnectEdit.requestFocus();
            }

            @Override
            public void onItemSelected(@NonNull SuggestionItem item) {
                // An item without a connection only fills the field, which runs the text watcher
                // and reparses the text.
                if (item.getConnection() == null) {
                    setQueryText(item.getQuery());
                } else {
                    String timingLabel = getString(item.getLabelResId());
                    AnalyticsTracker.getInstance().sendTimingLabelled("Terminals",
                            "QuickConnect Connection Started",
                            timingLabel,
                            quickConnectEdit.getText().length());
                    connect(item.getConnection());
                }
            }

            @Override
            public void onItemRemoveRequested(@NonNull SuggestionItem item) {
                // A remove request is handled by putting the item's query into the field and
                // logging a timing.
                setQueryText(item.getQuery());
                String timingLabel = getString(item.getLabelResId());
                AnalyticsTracker.getInstance().sendTimingLabelled("Terminals",
                        "Command filled from host data", timingLabel,
                        quickConnectEdit.getText().length());
            }
        });
        // replace swaps in the same suggestions instance each time the view is created.
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.replace(R.id.suggestion_container, suggestions);
        tr.commit();
    }

    private void hideKeyboard() {
        // The keyboard is hidden only while the view exists and is visible.
        if (getView() != null && isVisible()) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void postVisibility(boolean isVisible) {
        EventBusHolder.getEventBus().post(new ProgressVisibilityEvent(isVisible));
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        return false;
    }

    @Override
    public void onPageShown() {
        // does nothing
    }

    @Override
    public void onPageHidden() {
        // does nothing
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering in onCreate, not onCreateView, keeps events flowing while the view is
        // recreated.
        EventBusHolder.getEventBus().register(this);
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleResId()));
        trackFirstOpen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.quick_connect, container, false);
        // Suggestions are attached before the field is wired, since the text watcher passes every
        // change to them.
        setupSuggestions();
        initConnectButton(v);
        postVisibility(false);
        return wrapContent(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        postVisibility(true);
    }

    @Subscribe
    public void onSessionCreated(final SessionCreatedEvent event) {
        // The event may arrive off the main thread, so the listener call is moved onto the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectionRequested(event.connection);
                }
            }
        });
    }

    public interface Listener {
        void onConnectionSelected(int connectionResult, Connection connection);

        void onConnectionRequested(Connection connection);
    }
}
