/*
 * Hosts a ViewPager of terminal pages, one per session id from SessionManager, and keeps that id
 * list in step with event-bus events. SessionUpdateEvent appends new sessions,
 * SessionDisconnectedEvent removes closed ones, and the screen finishes when the last page goes.
 * When a page is selected or reports ready while shown, setupCompletion wires its view to the
 * shared StatusListener, a new clipboard helper and a new CompletionController. The controller's
 * callbacks run on the UI thread and act on the popup only while their ActiveSession is still the
 * current one. Keyboard keys, text action buttons and the quick connect button go through
 * onPanelClick and sendKey, where the Ctrl and Alt states drive the view's modifiers.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.pager.TerminalPagerAdapter;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.session.events.SessionUpdateEvent;
import com.server.auditor.ssh.client.sftp.PermissionResultEvent;
import com.server.auditor.ssh.client.sftp.TerminalTabsFragment;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyViewStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup.KeySelectionPopup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.tabs.TabsController;
import com.server.auditor.ssh.client.ssh.terminal.completion.CompletionPopup;
import com.server.auditor.ssh.client.ssh.terminal.completion.SuggestionTable;
import com.server.auditor.ssh.client.ssh.terminal.dialogs.ChoiceDialog;
import com.server.auditor.ssh.client.ssh.terminal.interfaces.ScrollableTerminal;
import com.server.auditor.ssh.client.stats.ShortcutsCollector;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.valmenex.terminal.Key;
import com.valmenex.terminal.KeyEvent2;
import com.valmenex.terminal.events.AutocompleteEnabledEvent;
import com.valmenex.terminal.session.Candidate;
import com.valmenex.terminal.session.CompletionController;
import com.valmenex.terminal.session.SuggestionBatch;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.view.SelectionCallback;
import com.valmenex.terminal.view.TerminalView;

import org.greenrobot.eventbus.Subscribe;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The terminal screen: one page per open terminal session, the tab strip with its menu, the side
 * panel with quick connect and SFTP, the additional keyboard, the text actions of a selection and
 * the completion popup. It is opened with the session id in "parameter_history".
 */
public class TerminalActivity extends AppCompatActivity implements TerminalAdapter.PageListener {

    /**
     * Used when no shortcut groups are stored. The names match the cases of sendKey; setupKeyboard
     * also captures Ctrl, Alt and Autocomplete as the modifier key views.
     */
    private static final String[] DEFAULT_KEYS = {"Esc", "Tab", "Ctrl", "Alt", "Up", "Down", "Left", "Right",
            "Home", "End", "PgUp", "PgDn", "Autocomplete"};
    /**
     * Options menu item ids, matched in onOptionsItemSelected.
     */
    private static final int MENU_PASTE = 1;
    private static final int MENU_SELECT = 2;
    private static final int MENU_FONT_SIZE = 3;
    private static final int MENU_RECONNECT = 5;
    private static final int MENU_CLOSE = 6;
    private static final int MENU_KEYBOARD = 7;

    private ViewPager viewPager;
    private TerminalAdapter adapter;
    private TabsController tabsController;
    private View panelView;
    private LinearLayout keyboardView;
    private View textActionsView;
    private KeyTextView ctrlKey;
    private KeyTextView altKey;
    private KeyTextView autocompleteKey;
    /**
     * Rebuilt for the shown view in setupCompletion. It stays null until a page with a session has
     * been set up, and while null, onPanelClick skips its clipboard branches.
     */
    private TerminalClipboardHelper clipboardHelper;
    private TerminalPreferences terminalPreferences;
    private SharedPreferences preferences;
    private String styleName;
    /**
     * Session ids in page order. It changes in step with adapter.addSession and removeSession, so
     * indexOf gives the page position of an id.
     */
    private final List<Integer> sessionIds = new ArrayList<>();
    /**
     * The list the suggestion table is built over; showSuggestions refills it in place with at
     * most three candidates.
     */
    private final List<Candidate> candidates = new ArrayList<>();
    private SuggestionTable suggestionTable;
    private CompletionPopup completionPopup;
    /**
     * The session of the shown page. Completion callbacks compare their session against it to drop
     * events from a page that is no longer shown; it is null when the shown page has no session
     * yet.
     */
    private ActiveSession activeSession;
    /**
     * A single listener shared by every view; its methods act on currentView rather than on the
     * view that reported.
     */
    private final StatusListener statusListener = new StatusListener();

    /**
     * adapter is null until setupAdapter runs; callers check the result for null.
     */
    private TerminalFragment currentFragment() {
        return adapter == null ? null : adapter.getFragmentAt(viewPager.getCurrentItem());
    }

    private TerminalView currentView() {
        TerminalFragment fragment = currentFragment();
        return fragment == null ? null : fragment.getTerminalView();
    }

    /**
     * Rebuilds the pager from SessionManager's current terminal sessions and moves to sessionId
     * when it is among them. The jump is skipped when there is a single page, or when the id is
     * unknown, such as the -1 default; either way page 0 stays shown.
     */
    private void setupAdapter(int sessionId) {
        sessionIds.clear();
        sessionIds.addAll(SessionManager.getInstance().getTerminalSessions());
        adapter = new TerminalAdapter(getSupportFragmentManager(), this, sessionIds, sessionId, this);
        viewPager.setAdapter(adapter);
        int position = sessionIds.indexOf(sessionId);
        if (position >= 0 && adapter.getCount() > 1) {
            // false: no scroll animation on the first show.
            viewPager.setCurrentItem(position, false);
        }
        // The tabs are rebound each time, because the adapter they wrapped has just been replaced.
        tabsController.setTerminalTabs(new TerminalTabs(adapter));
        tabsController.setupWithViewPager(viewPager);
        tabsController.refreshTabs();
    }

    private void setupSidePanel() {
        QuickConnectFragment quickConnect = new QuickConnectFragment();
        quickConnect.setListener(new QuickConnectFragment.Listener() {
            @Override
            public void onConnectionSelected(int connectionResult, Connection connection) {
                // Picking a connection hides the tab container.
                tabsController.setContainerVisibility(View.GONE);
            }

            @Override
            public void onConnectionRequested(Connection connection) {
                // On a connect request the panel visibility is recomputed, given whether the
                // additional keyboard is shown.
                tabsController.updateVisibility(keyboardView.getVisibility() == View.VISIBLE);
            }
        });
        TerminalTabsFragment sftpTab = new TerminalTabsFragment();
        // Order matters: position 0 is quick connect and 1 is SFTP, matching the indices the page
        // listener walks.
        final List<ScrollableTerminal> pages = new ArrayList<>();
        pages.add(quickConnect);
        pages.add(sftpTab);
        TerminalPagerAdapter pagerAdapter = new TerminalPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setTabs(pages);
        ViewPager sidePager = (ViewPager) findViewById(R.id.terminal_side_pager);
        sidePager.setAdapter(pagerAdapter);
        sidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // On each page change, the selected page is told it is shown and every other page
                // that it is hidden.
                for (int i = 0; i < pages.size(); i++) {
                    if (i == position) {
                        pages.get(i).onPageShown();
                    } else {
                        pages.get(i).onPageHidden();
                    }
                }
            }
        });
    }

    /**
     * Keys of the stored shortcut groups in their order, or the default row when none is stored.
     */
    private void setupKeyboard() {
        // Copied into a new list, so the defaults can be added whatever list the collector
        // returns.
        List<String> keys = new ArrayList<>(new ShortcutsCollector().getShortcuts());
        if (keys.isEmpty()) {
            keys.addAll(Arrays.asList(DEFAULT_KEYS));
        }
        // Old keys are removed so that a repeat call doesn't duplicate the row; getChildCount then
        // gives each new key its index for the styler.
        keyboardView.removeAllViews();
        for (String key : keys) {
            KeyTextView keyView = new KeyTextView(this);
            keyView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The minimum width equals the key height dimension, so a short label still gets a key
            // at least that wide.
            keyView.setMinWidth((int) getResources().getDimension(R.dimen.key_text_view_height));
            keyView.setGravity(android.view.Gravity.CENTER);
            KeyViewStyler.applyStyle(styleName, keyView);
            KeyViewStyler.setKey(styleName, keyView, key, keyboardView.getChildCount());
            keyView.setOnClickListener(TerminalClickListener.create(this));
            // References to the modifier keys are kept for sendKey and for syncing the modifiers;
            // a row without them leaves these fields unset.
            if ("Ctrl".equals(key)) {
                ctrlKey = keyView;
            } else if ("Alt".equals(key)) {
                altKey = keyView;
            } else if ("Autocomplete".equals(key)) {
                autocompleteKey = keyView;
                // The stored int is used as an index into KeyState.values(); sendKey writes back
                // the same ordinal.
                keyView.setState(KeyTextView.KeyState.values()[preferences.getInt("key_autocomplete_state", 0)]);
            }
            keyboardView.addView(keyView);
        }
    }

    private void setupTextActions() {
        // ids and titles are parallel arrays: index i of one belongs with index i of the other.
        int[] ids = {R.id.terminal_action_copy, R.id.terminal_action_paste, R.id.terminal_action_type,
                R.id.terminal_action_google, R.id.terminal_action_serverfault};
        int[] titles = {R.string.copy, R.string.paste, R.string.type_clipboard, R.string.google_search,
                R.string.serverfault_search};
        for (int i = 0; i < ids.length; i++) {
            TextView button = (TextView) findViewById(ids[i]);
            button.setText(titles[i]);
            button.setOnClickListener(TerminalClickListener.create(this));
        }
    }

    private void setupCompletion(TerminalFragment fragment) {
        // The previous page's popup is closed first, so its suggestions don't stay over the new
        // page.
        if (completionPopup != null) {
            completionPopup.dismiss();
        }
        TerminalView view = fragment.getTerminalView();
        TerminalSession session = view == null ? null : view.getTerminalSession();
        // With no session yet, activeSession is cleared so that late completion callbacks of the
        // old page are dropped; onTerminalReady calls this again once the session is shown.
        if (session == null) {
            activeSession = null;
            return;
        }
        view.setOnTerminalStatusChangedListener(statusListener);
        clipboardHelper = new TerminalClipboardHelper(this, view);
        clipboardHelper.setCallback(TerminalActionCallback.create(this));
        CompletionController controller = new CompletionController();
        activeSession = new ActiveSession(fragment.getSessionId(), session, view, controller);
        // listener is set after construction, because CompletionListener needs the ActiveSession
        // it belongs to.
        activeSession.listener = new CompletionListener(activeSession);
        controller.setPendingCounter(TerminalIntProvider.create(this));
        controller.setCallback(activeSession.listener);
        // The controller becomes the key handler last, after its counter and callback are set, so
        // keys reaching it find both in place.
        session.setKeyHandler(controller);
    }

    private String selectedText(TerminalView view) {
        StringBuilder text = new StringBuilder();
        // copySelection appends the selected text into the builder.
        view.getTerminalSelectionManager().copySelection(text);
        return text.toString();
    }

    private void setTextActionsVisible(boolean visible) {
        textActionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateModifier(KeyTextView keyView, boolean ctrl) {
        TerminalView view = currentView();
        if (keyView == null || view == null) {
            return;
        }
        KeyTextView.KeyState state = keyView.getState();
        if (ctrl) {
            // Initial means off. Pressed and Locked both turn the modifier on, and the second flag
            // is true only for Locked.
            view.setUseCtrl(state != KeyTextView.KeyState.Initial, state == KeyTextView.KeyState.Locked);
        } else {
            view.setUseAlt(state != KeyTextView.KeyState.Initial, state == KeyTextView.KeyState.Locked);
        }
    }

    /**
     * A modifier pressed once applies to the next key only.
     */
    private void releaseModifiers() {
        // Locked modifiers stay on; only Pressed ones go back to Initial, and the view is told.
        if (ctrlKey != null && ctrlKey.getState() == KeyTextView.KeyState.Pressed) {
            ctrlKey.setState(KeyTextView.KeyState.Initial);
            updateModifier(ctrlKey, true);
        }
        if (altKey != null && altKey.getState() == KeyTextView.KeyState.Pressed) {
            altKey.setState(KeyTextView.KeyState.Initial);
            updateModifier(altKey, false);
        }
    }

    /**
     * F1 to F4 map to Key_F<n>, higher numbers to Key_F<n>_XTERM, so "F5" gives Key_F5_XTERM.
     * valueOf throws IllegalArgumentException for a name the enum lacks.
     */
    private static Key functionKey(int number) {
        if (number <= 4) {
            return Key.valueOf("Key_F" + number);
        }
        return Key.valueOf("Key_F" + number + "_XTERM");
    }

    /**
     * Sends one key of the additional keyboard to the current terminal.
     */
    void sendKey(String key) {
        TerminalView view = currentView();
        // Nothing is sent or toggled when no terminal view is shown.
        if (view == null) {
            return;
        }
        switch (key) {
            // Ctrl and Alt cycle their key's state and return before releaseModifiers, so pressing
            // one doesn't clear the other.
            case "Ctrl":
                ctrlKey.nextState();
                updateModifier(ctrlKey, true);
                return;
            case "Alt":
                altKey.nextState();
                updateModifier(altKey, false);
                return;
            case "Autocomplete":
                // Autocomplete toggles only between Initial and Pressed, and the ordinal is stored
                // so that getAutocompleteState and the next setupKeyboard see it.
                KeyTextView.KeyState state = autocompleteKey.getState() == KeyTextView.KeyState.Initial
                        ? KeyTextView.KeyState.Pressed : KeyTextView.KeyState.Initial;
                autocompleteKey.setState(state);
                preferences.edit().putInt("key_autocomplete_state", state.ordinal()).apply();
                return;
            case "Esc":
                view.sendKeyCode(Key.Key_Esc);
                break;
            case "Tab":
                // Tab and Enter go as text: Tab as \t, Enter as a carriage return.
                view.sendText("\t");
                break;
            case "Enter":
                view.sendText("\r");
                break;
            case "Backspace":
                view.sendKeyCode(Key.Key_BackSpace);
                break;
            case "Up":
                view.onUpArrow();
                break;
            case "Down":
                view.onDownArrow();
                break;
            case "Left":
                view.onLeftArrow();
                break;
            case "Right":
                view.onRightArrow();
                break;
            case "Home":
                view.onHome();
                break;
            case "End":
                view.onEnd();
                break;
            case "PgUp":
                view.onPageUp();
                break;
            case "PgDn":
                view.onPageDown();
                break;
            default:
                // Names such as F1..F12 parse the digits after the F, so "F10" gives 10; a name
                // like "Fx" has no digit there and falls through to the later branches.
                if (key.length() > 1 && key.charAt(0) == 'F' && Character.isDigit(key.charAt(1))) {
                    view.sendKeyCode(functionKey(Integer.parseInt(key.substring(1))));
                } else if (key.startsWith("Ctrl+") && key.length() == 6) {
                    // "Ctrl+" followed by one character sends that control code: uppercasing and
                    // masking with 0x1f turns "c" into "C" (0x43) and then 0x03.
                    view.sendText(String.valueOf((char) (Character.toUpperCase(key.charAt(5)) & 0x1f)));
                } else if (key.length() == 1 && ctrlKey != null && ctrlKey.getState() != KeyTextView.KeyState.Initial) {
                    view.sendText(String.valueOf((char) (Character.toUpperCase(key.charAt(0)) & 0x1f)));
                } else {
                    view.sendText(key);
                }
                break;
        }
        // Runs after every key sent, so a Ctrl or Alt pressed once covers only that key.
        releaseModifiers();
    }

    /**
     * Clicks of the quick connect button, the text actions and the additional keyboard.
     */
    void onPanelClick(View view) {
        // Read up front, though only the copy and search branches use it.
        TerminalView terminalView = currentView();
        int id = view.getId();
        // Quick connect toggles the panel: if the panel is visible, updateVisibility is called
        // with the keyboard state; otherwise the panel is shown.
        if (id == R.id.terminal_quick_connect) {
            if (tabsController.isPanelVisible()) {
                tabsController.updateVisibility(keyboardView.getVisibility() == View.VISIBLE);
            } else {
                tabsController.show();
            }
        } else if (view instanceof KeyTextView) {
            sendKey(((KeyTextView) view).getKey());
        } else if (clipboardHelper == null) {
            return;
        } else if (id == R.id.terminal_action_paste) {
            clipboardHelper.onPaste();
        } else if (id == R.id.terminal_action_type) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the first clip item is typed, coerced to text.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                clipboardHelper.typeOut(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).coerceToText(this)));
            }
        } else if (terminalView != null) {
            // Copy and the two searches act on the text currently selected.
            String text = selectedText(terminalView);
            if (id == R.id.terminal_action_copy) {
                clipboardHelper.onCopy(id, text);
            } else if (id == R.id.terminal_action_google) {
                clipboardHelper.onGoogleSearch(id, text);
            } else if (id == R.id.terminal_action_serverfault) {
                clipboardHelper.onServerFaultSearch(id, text);
            }
        }
    }

    /**
     * Applies the picked font size to the current terminal.
     */
    void onFontSizeSelected(int point) {
        TerminalFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.applyFontSize(point);
        }
    }

    /**
     * Gives the focus back to the terminal of the shown page.
     */
    void focusTerminal() {
        TerminalView view = currentView();
        if (view != null) {
            view.requestFocus();
        }
    }

    void refreshTabs() {
        tabsController.refreshTabs();
    }

    /**
     * Called by a page once its session is shown: the page on screen gets the status listener,
     * the clipboard actions and completion.
     */
    void onTerminalReady(TerminalFragment fragment) {
        // A page that becomes ready while not shown is skipped; selecting it later sets it up
        // through onPageSelected.
        if (fragment == currentFragment()) {
            setupCompletion(fragment);
        }
    }

    /**
     * Non-zero while autocomplete is switched on: the stored state of its key.
     */
    int getAutocompleteState() {
        return preferences.getInt("key_autocomplete_state", 0);
    }

    void onClipboardActionDone() {
        setTextActionsVisible(false);
        focusTerminal();
    }

    public void refreshTerminal() {
        TerminalView view = currentView();
        if (view != null) {
            view.postInvalidate();
        }
    }

    public URI getCurrentUri() {
        TerminalFragment fragment = currentFragment();
        return fragment == null || fragment.getConnection() == null ? null : fragment.getConnection().getUri();
    }

    @Override
    public void onItemInstantiated(int position) {
        // Posted instead of run directly, so the work happens on a later pass of the UI thread,
        // after this callback returns.
        viewPager.post(TerminalActionRunnable.create(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terminal_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        terminalPreferences = new TerminalPreferences(preferences);
        styleName = terminalPreferences.getStyleName();
        // FLAG_KEEP_SCREEN_ON is only set here, so a later change of the preference takes effect
        // on the next create.
        if (terminalPreferences.isPreventSleeping()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        viewPager = (ViewPager) findViewById(R.id.terminal_pager);
        panelView = findViewById(R.id.terminal_panel);
        keyboardView = (LinearLayout) findViewById(R.id.additional_keyboard);
        textActionsView = findViewById(R.id.terminal_text_actions);
        tabsController = new TabsController(this, findViewById(R.id.terminal_tabs_container), panelView);
        tabsController.applyColorTheme(styleName);
        tabsController.setQuickConnectListener(TerminalClickListener.create(this));
        // Added before setupAdapter, so a jump to the requested page inside setupAdapter already
        // reaches this listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // adapter is read at selection time, so after setupAdapter replaces it, the new
                // one is used.
                TerminalFragment fragment = adapter.getFragmentAt(position);
                if (fragment != null) {
                    setupCompletion(fragment);
                }
                tabsController.refreshTabs();
            }
        });
        // -1 when the intent carries no id; that matches no page and leaves page 0 shown.
        setupAdapter(getIntent().getIntExtra("parameter_history", -1));
        setupSidePanel();
        setupKeyboard();
        setupTextActions();
        // Built over the candidates list that showSuggestions refills.
        suggestionTable = new SuggestionTable(candidates);
        completionPopup = new CompletionPopup(this, suggestionTable);
        suggestionTable.setListener(new SuggestionTable.OnRowClickListener() {
            @Override
            public void onRowClick(int index) {
                if (activeSession != null) {
                    // Posted with the listener of the session that is current at click time; the
                    // candidate is looked up by the clicked index.
                    viewPager.post(TerminalHistoryRunnable.create(activeSession.listener, suggestionTable.getCandidate(index)));
                }
            }
        });
        // Registered last, after the pager, tabs and keyboard exist, since the handlers use them.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A known id on a pager with several pages just moves there, with animation. Otherwise the
        // pager is rebuilt from SessionManager, which also picks up sessions opened in the
        // meantime.
        int sessionId = intent.getIntExtra("parameter_history", -1);
        int position = sessionIds.indexOf(sessionId);
        if (position >= 0 && adapter.getCount() > 1) {
            viewPager.setCurrentItem(position);
        } else {
            setupAdapter(sessionId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 300 ms after resume, through the pager's handler on the UI thread.
        viewPager.postDelayed(TerminalDelayedRunnable.create(this), 300);
    }

    @Override
    protected void onDestroy() {
        EventBusHolder.getEventBus().unregister(this);
        // The popup is dismissed before the activity is destroyed.
        completionPopup.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PASTE, Menu.NONE, R.string.paste);
        menu.add(Menu.NONE, MENU_SELECT, Menu.NONE, R.string.select_text);
        menu.add(Menu.NONE, MENU_FONT_SIZE, Menu.NONE, R.string.font_size);
        menu.add(Menu.NONE, MENU_KEYBOARD, Menu.NONE, R.string.additional_keyboard);
        menu.add(Menu.NONE, MENU_RECONNECT, Menu.NONE, R.string.reconnect);
        menu.add(Menu.NONE, MENU_CLOSE, Menu.NONE, R.string.close);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TerminalFragment fragment = currentFragment();
        // Without a page, every item falls to the default handling.
        if (fragment == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_PASTE:
                if (clipboardHelper != null) {
                    clipboardHelper.onPaste();
                }
                return true;
            case MENU_SELECT:
                // Select turns on copy mode and shows the text actions at once, without waiting
                // for the view's callback.
                fragment.getTerminalView().setCopyMode(true);
                setTextActionsVisible(true);
                return true;
            case MENU_FONT_SIZE:
                // Font size is offered only for pages that have a connection.
                if (fragment.getConnection() == null) {
                    return true;
                }
                new FontSizePicker(this, fragment.getFontSize(), FontSizeListener.create(this)).show();
                return true;
            case MENU_KEYBOARD:
                keyboardView.setVisibility(keyboardView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return true;
            case MENU_RECONNECT:
                if (fragment.getConnection() != null) {
                    // The connection is copied before its session is closed, and a new session is
                    // then opened from the copy.
                    Connection connection = fragment.getConnection().cloneConnection();
                    SessionManager.getInstance().closeTerminalSession(fragment.getSessionId(), true);
                    TerminalLauncher.connectWithoutCallback(this, connection);
                }
                return true;
            case MENU_CLOSE:
                SessionManager.getInstance().closeTerminalSession(fragment.getSessionId(), true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TerminalView view = currentView();
        if (view != null && view.getTerminalSession() != null) {
            // Volume keys are taken over only when the page has a session and the stored action
            // isn't Disabled; otherwise the default handling runs.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    && terminalPreferences.getVolumeUpAction().getType() != KeyEvent2.KeyType.Disabled) {
                view.getTerminalSession().sendKeyEvent(terminalPreferences.getVolumeUpAction());
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    && terminalPreferences.getVolumeDownAction().getType() != KeyEvent2.KeyType.Disabled) {
                view.getTerminalSession().sendKeyEvent(terminalPreferences.getVolumeDownAction());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded on the event bus so that the SFTP pages, which don't get this callback, can
        // react.
        EventBusHolder.getEventBus().post(new PermissionResultEvent(requestCode, permissions, grantResults));
    }

    /**
     * Adds pages for new sessions and drops those of closed ones.
     */
    @Subscribe
    public void onSessionUpdate(SessionUpdateEvent event) {
        // Only additions are handled here; removals come through onSessionDisconnected. New ids go
        // at the end of the list, in the same order they are added to the adapter.
        List<Integer> open = SessionManager.getInstance().getTerminalSessions();
        for (Integer id : open) {
            if (!sessionIds.contains(id)) {
                sessionIds.add(id);
                adapter.addSession(id);
            }
        }
        tabsController.refreshTabs();
    }

    @Subscribe
    public void onSessionDisconnected(SessionDisconnectedEvent event) {
        // Other session types share the bus and are ignored.
        if (event.type != SessionType.Terminal) {
            return;
        }
        int position = sessionIds.indexOf(event.connectionId);
        if (position >= 0) {
            sessionIds.remove(position);
            // When the last page goes, the screen closes instead of showing an empty pager;
            // adapter.getCount() is still the count before removal here, so 1 means this was the
            // last page.
            if (sessionIds.isEmpty() || adapter.getCount() == 1) {
                finish();
                return;
            }
            adapter.removeSession(position);
            tabsController.refreshTabs();
        }
    }

    @Subscribe
    public void onAutocompleteEnabled(AutocompleteEnabledEvent event) {
        if (autocompleteKey != null) {
            // Restores the key from the stored ordinal.
            autocompleteKey.setState(KeyTextView.KeyState.values()[getAutocompleteState()]);
        }
    }

    /**
     * Events of the shown terminal view.
     */
    final class StatusListener implements SelectionCallback {

        void resizeSession(int rows, int columns, int viewRows, int viewColumns) {
            TerminalView view = currentView();
            if (view != null && view.getTerminalSession() != null) {
                // Columns are capped at what fits the view: 120 columns on a view that holds 100
                // are resized to 100.
                view.getTerminalSession().resize(rows, Math.min(columns, viewColumns), view.getWidth(), view.getHeight());
            }
        }

        void openLink(ArrayList links, int index) {
            try {
                // The link opens in whatever app handles ACTION_VIEW; if there is none, the link
                // text is shown in a toast instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) links.get(index))));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(TerminalActivity.this, (String) links.get(index), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onShortcut(String name) {
            sendKey(name);
        }

        @Override
        public void onFontSizeChanged(TerminalView view) {
            refreshTerminal();
        }

        @Override
        public void onOutOfMemory() {
            Toast.makeText(TerminalActivity.this, R.string.out_of_memory, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCopyModeStarted(TerminalView view) {
            setTextActionsVisible(true);
        }

        @Override
        public void onPasteModeStarted(TerminalView view) {
            setTextActionsVisible(true);
        }

        @Override
        public void onSelectionChanged() {
            textActionsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCopyModeExit() {
            setTextActionsVisible(false);
        }

        @Override
        public void onModifierChanged(TerminalView view, Key modifier, boolean pressed) {
            // Any modifier other than Ctrl is treated as Alt. Only a release resets the key; a
            // press leaves its state as it is.
            KeyTextView keyView = modifier == Key.Key_Ctrl ? ctrlKey : altKey;
            if (keyView != null && !pressed) {
                keyView.setState(KeyTextView.KeyState.Initial);
            }
        }

        @Override
        public void onLinksClicked(TerminalView view, ArrayList<String> links, MotionEvent event) {
            new KeySelectionPopup(TerminalActivity.this, view, links,
                    KeyboardSelectionCallback.create(this, links)).show();
        }

        @Override
        public void onResizeRequested(int rows, int columns, int viewRows, int viewColumns) {
            // Handed to runOnUiThread, which runs it at once when already on the UI thread and
            // posts it otherwise.
            runOnUiThread(TerminalScrollRunnable.create(this, rows, columns, viewRows, viewColumns));
        }

        @Override
        public void onEmptyTap(TerminalView view) {
            tabsController.updateVisibility(keyboardView.getVisibility() == View.VISIBLE);
        }

        @Override
        public void onInvalidated() {
            runOnUiThread(TerminalRepaintRunnable.create(TerminalActivity.this));
        }

        @Override
        public void onKeyboardVisibilityChanged(TerminalView view, boolean shown) {
            tabsController.setKeyboardShown(shown);
        }
    }

    /**
     * Completion events of one session, handed to the UI thread.
     */
    final class CompletionListener implements CompletionController.CompletionCallback {
        private final ActiveSession session;
        /**
         * Written in onBatch and read in acceptCandidate to know how much of the word is already
         * typed.
         */
        private SuggestionBatch lastBatch;

        CompletionListener(ActiveSession session) {
            this.session = session;
        }

        void showSuggestions(SuggestionBatch batch, ActiveSession session) {
            // Batches from a session that is no longer shown are dropped.
            if (session != activeSession) {
                return;
            }
            candidates.clear();
            List<Candidate> items = batch.getItems();
            // At most three candidates are shown: 5 items give 3, 2 give 2, and none closes the
            // popup.
            candidates.addAll(items.subList(0, Math.min(3, items.size())));
            if (candidates.isEmpty()) {
                completionPopup.dismiss();
                return;
            }
            // The highlight covers the typed prefix, so a typed "gi" highlights 2 characters of
            // each row.
            suggestionTable.setHighlightLength(batch.getText().length());
            suggestionTable.refresh();
            session.session.getEmulator().setSelection(batch);
            completionPopup.show(candidates.size(), session.view,
                    !tabsController.isPanelVisible(), tabsController.isPanelVisible());
        }

        void acceptCandidate(Candidate candidate) {
            completionPopup.dismiss();
            session.session.getEmulator().setSelection(null);
            if (candidate.hasKey()) {
                // Keyed candidates are snippets. The snippet with a matching id gets a
                // paste-or-run choice; if none matches, nothing is sent.
                for (SnippetItem snippet : AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems()) {
                    if (candidate.getKey().equals(snippet.getId())) {
                        ChoiceDialog.show(TerminalActivity.this, snippet.getTitle(),
                                new CharSequence[]{getString(R.string.paste), getString(R.string.run)},
                                TerminalProgressCallback.create(this, snippet.getScript(), session));
                        break;
                    }
                }
            } else {
                // Plain candidates send only the part not yet typed: with "gi" typed, the
                // candidate "git" sends "t". Math.min keeps the substring in range, so a candidate
                // shorter than the typed text sends nothing.
                String typed = lastBatch == null ? "" : lastBatch.getText();
                String text = candidate.toString();
                session.view.sendText(text.substring(Math.min(typed.length(), text.length())));
            }
            // accept is called on both paths, even when no snippet matched.
            session.controller.accept();
        }

        void hideSuggestions(ActiveSession session) {
            // The emulator's highlight is cleared for any session, but the shared popup is closed
            // only for the shown one.
            session.session.getEmulator().setSelection(null);
            if (session == activeSession) {
                completionPopup.dismiss();
            }
        }

        /**
         * Choice 0 pastes the snippet, any other choice runs it.
         */
        void runSnippet(String script, ActiveSession session, int choice) {
            // Running appends "\n" to the script; pasting sends it unchanged.
            session.view.sendText(choice == 0 ? script : script + "\n");
        }

        @Override
        public void onDismiss() {
            // Moved to the UI thread together with the session this listener was built for.
            runOnUiThread(TerminalSessionRunnable.create(this, session));
        }

        @Override
        public void onBatch(SuggestionBatch batch) {
            // Stored before posting, so acceptCandidate sees the latest batch even if the posted
            // display hasn't run yet.
            lastBatch = batch;
            runOnUiThread(TerminalTransferRunnable.create(this, batch, session));
        }
    }
}
