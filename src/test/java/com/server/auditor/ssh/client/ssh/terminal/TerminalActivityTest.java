/*
 * Runs TerminalActivity under Robolectric with native graphics over local shells opened through
 * the app's own launcher. setUp prepares the app session and preferences, grants storage
 * permission, binds the session storage service into SessionManager, and connects a local bash
 * host from a plain activity. It then catches the terminal intent with open(), reads the session
 * id from its "parameter_history" extra and builds the activity from that intent. Tests act
 * through the on-screen views: the additional keyboard, the text actions bar, the options and tab
 * menus, popups and touch events. They poll the emulator's screen text with await. Commands print
 * arithmetic such as $((40+2)), so the expected text (42) appears only once the shell has run the
 * command, never in the echoed input.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.session.SshUserInfoActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.completion.CommandHistoryRunnable;
import com.server.auditor.ssh.client.ssh.terminal.completion.HistorySource;
import com.server.auditor.ssh.client.util.LocalUriHolder;
import com.server.auditor.ssh.client.util.ToolbarUtils;
import com.valmenex.terminal.colors.ColorSchemes;
import com.valmenex.terminal.session.CompletionEngine;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.style.CharMetrics;
import com.valmenex.terminal.view.TerminalView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.crypto.spec.SecretKeySpec;

/**
 * The terminal screen over a local bash: the additional keyboard and the text actions reach the
 * shell.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalActivityTest {

    /**
     * A plain activity used as the context from which hosts are connected, as from a host list.
     */
    private Activity hosts;
    /**
     * Taken from the "parameter_history" extra of the terminal intent; the reconnect test checks
     * that it no longer resolves to a session.
     */
    private int sessionId;
    /**
     * The session opened in setUp, read by screen() and by await's failure message.
     */
    private TerminalSession session;
    /**
     * Kept so that later intents can be delivered to the running activity with newIntent.
     */
    private ActivityController<TerminalActivity> controller;
    private TerminalActivity activity;

    /**
     * Polls every 25 ms for up to 30 seconds while idling the main looper; on failure the message
     * includes the current screen text once a session exists.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(what + (session == null ? "" : ":\n" + screen()), condition.getAsBoolean());
    }

    private String screen() {
        return Launcher.screen(session);
    }

    /**
     * Counts matches by restarting indexOf one character after each hit, re-reading the screen
     * each time; "one-42" matches only the output, because the echoed command reads
     * "one-$((40+2))".
     */
    private int count(String text) {
        int count = 0;
        for (int at = screen().indexOf(text); at >= 0; at = screen().indexOf(text, at + 1)) {
            count++;
        }
        return count;
    }

    /**
     * Scans the direct children of the additional keyboard, each expected to be a KeyTextView, and
     * fails with the key's name if none has it.
     */
    private KeyTextView key(String name) {
        ViewGroup keyboard = (ViewGroup) activity.findViewById(R.id.additional_keyboard);
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            KeyTextView key = (KeyTextView) keyboard.getChildAt(i);
            if (name.equals(key.getKey())) {
                return key;
            }
        }
        throw new AssertionError("no key " + name);
    }

    /**
     * Connects a host as the host list does (none: one that is connecting already) and waits for
     * the terminal screen's intent.
     */
    private Intent open(Host host) throws InterruptedException {
        // A null host skips connecting and only waits, for a connection already started elsewhere,
        // such as by the reconnect menu.
        if (host != null) {
            TerminalLauncher.connect(hosts, host);
        }
        Intent[] terminal = new Intent[1];
        // Started activities are taken one at a time: a TerminalActivity intent is kept; an
        // "action_success" intent is launched as SshUserInfoActivity and the looper is idled for a
        // second; any other intent is dropped. Once the intent is found, no more are consumed.
        await("terminal opened", () -> {
            Intent intent = terminal[0] != null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                return terminal[0] != null;
            }
            if (TerminalActivity.class.getName().equals(intent.getComponent().getClassName())) {
                terminal[0] = intent;
            } else if ("action_success".equals(intent.getAction())) {
                Robolectric.buildActivity(SshUserInfoActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            return terminal[0] != null;
        });
        return terminal[0];
    }

    /**
     * The terminal view of the page on screen.
     */
    private TerminalView shownView() {
        // The page shown is the pager's current item, and its fragment is fetched from the
        // TerminalAdapter.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.terminal_pager);
        return ((TerminalAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem()).getTerminalView();
    }

    @Before
    public void setUp() throws Exception {
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        // The app without an account, as its data loading leaves it: tabs and several sessions on.
        AppSession.getInstance().setPreferences(AppComponent.getInstance().getPreferences());
        // Turns on the "is_widget_enabled" preference before any session is opened.
        AppComponent.getInstance().getPreferences().edit().putBoolean("is_widget_enabled", true).apply();
        // Storage was granted before, so a local shell asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SessionStorageService service = Robolectric.buildService(SessionStorageService.class).create().get();
        SessionManager.getInstance().onServiceConnected(null, service.onBind(new Intent()));
        // Built and set up as a real activity, so TerminalLauncher has a live context to start
        // from.
        hosts = Robolectric.buildActivity(Activity.class).setup().get();
        // A local host running /bin/bash with the Monokai scheme and font size 20, which the look
        // test reads back from the emulator.
        LocalProperties local = new LocalProperties("/bin/bash");
        local.setColorScheme("Monokai");
        local.setFontSize(20);
        // The host's address is the host part of the app's local URI, which makes the launcher
        // treat it as a local terminal.
        Intent terminal = open(new Host(LocalUriHolder.getLocalUri().getHost(), "Local Terminal", local));
        // Defaults to -1 when the extra is missing, in which case no session is found and
        // assertNotNull fails.
        sessionId = terminal.getIntExtra("parameter_history", -1);
        session = SessionManager.getInstance().getTerminalSession(sessionId);
        assertNotNull(session);
        // setup drives the activity through create, start and resume with the intent that carries
        // the session id.
        controller = Robolectric.buildActivity(TerminalActivity.class, terminal).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // SessionManager is a singleton shared between tests, so onUserLoggedIn is called on it
        // after each one.
        SessionManager.getInstance().onUserLoggedIn();
    }

    @Test
    public void additionalKeyboardArrowRecallsTheLastCommand() throws Exception {
        // a local shell's storage request answered yes keeps it open
        ViewPager pager = (ViewPager) activity.findViewById(R.id.terminal_pager);
        ((TerminalAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem()).onRequestPermissionsResult(10,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(SessionManager.getInstance().getTerminalSession(sessionId));
        // The command prints "one-42" once, and the await requires exactly one match.
        session.write("echo one-$((40+2))\n");
        await("command ran", () -> count("one-42") == 1);

        // The Up key recalls the last command from the shell's history, and the newline runs it,
        // so a second "one-42" proves the key reached the shell.
        key("Up").performClick();
        session.write("\n");
        await("command recalled and ran again", () -> count("one-42") == 2);
    }

    @Test
    public void pasteTypesTheClipboardIntoTheShell() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip ends in a newline, so pasting both types the command and runs it, printing
        // "pasted-9".
        clipboard.setPrimaryClip(ClipData.newPlainText("cmd", "echo pasted-$((3*3))\n"));

        View paste = activity.findViewById(R.id.terminal_action_paste);
        paste.performClick();
        await("pasted command ran", () -> screen().contains("pasted-9"));
        // Once the paste is done, the text actions bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.terminal_text_actions).getVisibility());
    }

    /**
     * Picks the item of the terminal's options menu that has this title.
     */
    private void menu(int title) {
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu and matched by
        // title text; the looper is idled after selection so any dialog opens, and a missing title
        // fails with its text.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The host's colour scheme and font size reach the emulator; the font size picked from the
     * terminal's menu resizes the grid and the shell's terminal; the tab menu changes the scheme.
     */
    @Test
    public void hostLookReachesTheTerminalAndItsMenusChangeIt() throws Exception {
        // Emulator font sizes are in pixels: the size in sp times scaledDensity, truncated to an
        // int, so 20 becomes (int) (20 * density).
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        assertEquals("Monokai", session.getEmulator().getState().getName());
        assertEquals((int) (20 * density), session.getEmulator().getViewport().getFontSize());
        // Column count at size 20, kept to compare with after the font shrinks.
        int columns = session.getEmulator().getColumns();

        menu(R.string.font_size);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's value 10 becomes (int) (10 * density) pixels; narrower cells in the same
        // width must give more columns.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("smaller font, more columns", () -> session.getEmulator().getViewport().getFontSize() == (int) (10 * density)
                && session.getEmulator().getColumns() > columns);
        // stty size prints rows then columns, the same order as this string, so finding it on
        // screen shows the shell's terminal got the new size.
        String size = session.getEmulator().getRows() + " " + session.getEmulator().getColumns();
        session.write("stty size\n");
        await("the shell sees " + size, () -> screen().contains(size));

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.terminal_tab_layout);
        // The image in tab 0's custom view opens a list popup; item 1 of that list opens the
        // colour scheme dialog.
        tabs.getTabAt(0).getCustomView().findViewById(R.id.image).performClick();
        ListView items = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        items.getAdapter().getView(1, null, items).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView schemes = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.scheme_grid_view);
        // The scheme's index in ColorSchemes.schemeNames is used as the grid position and the item
        // id of the click.
        int light = ColorSchemes.schemeNames.indexOf("Solarized Light");
        schemes.performItemClick(schemes.getAdapter().getView(light, null, schemes), light, light);
        assertEquals("Solarized Light", session.getEmulator().getState().getName());

        // a view left without a session takes a cleared session and ignores a pinch
        TerminalView empty = new TerminalView(activity);
        CharMetrics style = new CharMetrics();
        style.setFontSize((int) (20 * density));
        empty.setTerminalSettings(style);
        empty.setDensityScreen(density);
        empty.setTerminalSession(null);
        // With no session, increaseFontSize must leave the shared CharMetrics at its size, which
        // the assert checks.
        empty.increaseFontSize();
        assertEquals((int) (20 * density), style.getFontSize());
        // the screen's platform action bar keeps its own title style
        ToolbarUtils.applyActionBarHeight(activity, null);
    }

    /**
     * A second host opens in a second tab; tabs switch the session that typing reaches; the menu
     * reconnects the shown session; a shell that exits takes its tab away.
     */
    @Test
    public void tabsSwitchSessionsReconnectAndDisconnect() throws Exception {
        // A second local host running /bin/sh; the intent is delivered to the running activity
        // with newIntent rather than by starting a new one.
        Intent second = open(new Host(LocalUriHolder.getLocalUri().getHost(), "Second", new LocalProperties("/bin/sh")));
        TerminalSession other = SessionManager.getInstance().getTerminalSession(second.getIntExtra("parameter_history", -1));
        controller.newIntent(second);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.terminal_tab_layout);
        // The second tab must exist and the pager must show the new session.
        await("second tab shown", () -> tabs.getTabAt(1) != null && shownView().getTerminalSession() == other);

        // After tab 0 is selected, a paste must reach only the first session, which the check on
        // the other session's screen confirms.
        tabs.getTabAt(0).select();
        await("first tab shown", () -> shownView().getTerminalSession() == session);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("cmd", "echo first-$((2*4))\n"));
        activity.findViewById(R.id.terminal_action_paste).performClick();
        await("typed into the shown session", () -> screen().contains("first-8"));
        assertFalse(Launcher.screen(other).contains("first-8"));

        // The reconnect item starts a new connection, and open(null) waits for its terminal intent
        // without connecting anything else.
        menu(R.string.reconnect);
        Intent again = open(null);
        TerminalSession reconnected = SessionManager.getInstance().getTerminalSession(again.getIntExtra("parameter_history", -1));
        controller.newIntent(again);
        // The old session id must no longer resolve, the new session must differ from the old one,
        // exactly two tabs must remain (index 1 set, index 2 absent), and the new session must be
        // the one shown.
        await("reconnected in a new tab", () -> SessionManager.getInstance().getTerminalSession(sessionId) == null
                && reconnected != session && tabs.getTabAt(1) != null && tabs.getTabAt(2) == null
                && shownView().getTerminalSession() == reconnected);
        reconnected.write("echo again-$((5*5))\n");
        await("reconnected shell runs", () -> Launcher.screen(reconnected).contains("again-25"));

        // When the shell in tab 1 exits, that tab goes away, the reconnected session stays on
        // screen and the activity keeps running.
        other.write("exit\n");
        await("the exited shell's tab is gone", () -> tabs.getTabAt(1) == null
                && shownView().getTerminalSession() == reconnected && !activity.isFinishing());
    }

    /**
     * Reads the ViewTreeObserver's private mOnGlobalLayoutListeners list by reflection and returns
     * its size, or 0 while the field is null.
     */
    private static int layoutListeners(View view) {
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    /**
     * A command kept in the history of an earlier session is offered while typing its start, with
     * the autocomplete key on; tapping it completes the command line.
     */
    @Test
    public void completionOffersACommandFromTheHistory() throws Exception {
        // What an ended session leaves, and the sources the launcher sets up at start.
        new CommandHistoryRunnable(Collections.singletonList("echo hist-$((6*7))")).run();
        CompletionEngine.getInstance().setHistorySource(HistorySource.getInstance());

        // A prompt of "$ " makes the prompt line easy to find as "\n$ ".
        session.write("PS1='$ '\n");
        await("short prompt", () -> screen().contains("\n$ "));
        // Turns on autocomplete through the keyboard key, before anything is typed.
        key("Autocomplete").performClick();
        TerminalView view = shownView();
        // Listener count before any popup exists, the baseline for both later checks.
        int listeners = layoutListeners(view);
        String typed = "echo hi";
        // Sends one character at a time and waits for each prefix to echo; "echo hi" is a prefix
        // of the history command "echo hist-$((6*7))", so it must be offered.
        for (int i = 0; i < typed.length(); i++) {
            int length = i + 1;
            view.sendText(typed.substring(i, length));
            await("echoed " + typed.substring(0, length), () -> screen().contains(typed.substring(0, length)));
        }
        await("suggestion shown", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // row1 is the first suggestion row and must be visible.
        View row = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.row1);
        assertEquals(View.VISIBLE, row.getVisibility());
        // the open popup follows layouts with one listener, gone when it closes
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        // Two layout passes with the popup open leave exactly one more listener than before, so
        // layouts do not keep adding listeners.
        assertEquals(listeners + 1, layoutListeners(view));
        // Tapping the suggestion replaces the typed prefix with the whole history command after
        // the prompt.
        row.performClick();
        await("command completed", () -> screen().contains("$ echo hist-$((6*7))"));
        // "\r" is Enter; "\nhist-42" matches only output at the start of a line, not the command
        // text.
        view.sendText("\r");
        await("completed command ran", () -> screen().contains("\nhist-42"));
        // Once the popup has closed, the listener count must be back to the baseline.
        await("popup closed", () -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(listeners, layoutListeners(view));
    }

    /**
     * A long press on text selects around it; its end handle dragged to the line below, left of
     * the start, makes a two-line selection that the copy button puts in the clipboard from the
     * start column on the first line to the end column on the second.
     */
    @Test
    public void copyOfATwoLineSelectionRunsFromTheStartColumnToTheEndColumn() throws Exception {
        // the two lines at the top of a cleared screen, with 80 lines of scrollback above and a
        // short prompt below: the text actions bar shown later shortens the view, and nothing
        // scrolls them
        session.write("PS1='$ '; seq 80; printf '\\033[H\\033[2J'; printf '%s%s\\n' abcde fghij klmno pqrst\n");
        await("printed at the top", () -> screen().startsWith("abcdefghij") && screen().contains("\nklmnopqrst"));
        // Cell width w and row height h are in pixels, so column c, row r has its centre at (c * w
        // + w / 2, r * h + h / 2).
        CharMetrics metrics = session.getEmulator().getViewport();
        int w = metrics.getColWidth();
        int h = metrics.getRowHeight();
        TerminalView view = shownView();
        long time = SystemClock.uptimeMillis();
        // a long press on the 'j' (column 9) selects columns 6 to 12 of the first line
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 9 * w + w / 2, h / 2, 0));
        // Idling 100 ms past the long-press timeout lets the long press fire before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 9 * w + w / 2, h / 2, 0));
        // The text actions bar appears once there is a selection.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.terminal_text_actions).getVisibility());
        // the end handle, at the bottom of the first line at column 12, dragged by a finger in six
        // moves to column 3 of the second
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 12 * w, h, 0));
        // At step 6 the finger is at x = 12w - 8.5w = 3.5w and y = h + 1.5h = 2.5h, the same point
        // as the ACTION_UP below (3w + w/2, 2h + h/2).
        for (int step = 1; step <= 6; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE,
                    12 * w - (8.5f * w) * step / 6, h + (1.5f * h) * step / 6, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 3 * w + w / 2, 2 * h + h / 2, 0));
        // The drag must not have scrolled the view away from the end of the buffer.
        assertTrue(session.getEmulator().isViewAtEnd());

        activity.findViewById(R.id.terminal_action_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Trailing spaces before a newline are removed first; the copy holds g through j (columns
        // 6 to 9) of the first line, then k l m of the second.
        assertEquals("ghij\nklm", copied.replaceAll(" +\n", "\n"));
    }
}
