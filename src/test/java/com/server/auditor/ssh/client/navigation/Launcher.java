package com.server.auditor.ssh.client.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import com.server.auditor.ssh.client.AppStart;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.containers.AbstractGridFragment;
import com.valmenex.terminal.emulator.CellUtils;
import com.valmenex.terminal.session2.TerminalSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

/**
 * Starts the app as the launcher does, with the session service bound as Android binds it.
 */
public final class Launcher {

    private Launcher() {
    }

    /**
     * The key of the local storage is made from the device id on the first start, as on a device.
     */
    public static SshNavigationDrawerActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // This comes before the activity is built, so the activity's bind to the session service
        // has a service to reach.
        AppStart.hostServices();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class)
                .setup().get();
        idle();
        // Polls at most 1000 × 10 ms, about ten seconds. When that runs out, the method returns
        // anyway, so a caller that needs the key must check it.
        for (int i = 0; i < 1000 && AppSession.getInstance().getLocalKey(app) == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a failure instead of a silent early return.
                throw new AssertionError(e);
            }
            idle();
        }
        return activity;
    }

    /** The text on a terminal session's screen, a line per row. */
    public static String screen(TerminalSession session) {
        StringBuilder text = new StringBuilder();
        // Every row ends in a newline, so N rows give N lines, with trailing blanks kept.
        for (long[] row : session.getEmulator().getLines()) {
            for (long cell : row) {
                text.append(CellUtils.getChar(cell));
            }
            text.append('\n');
        }
        return text.toString();
    }

    public static void idle() {
        // Runs everything queued on the main looper. Posted work does not run until this is
        // called, which is why every helper ends with it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the button of the floating action menu that has this label.
     */
    public static void clickFabMenuButton(SshNavigationDrawerActivity activity, int labelRes) {
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.floating_action_menu);
        String label = activity.getString(labelRes);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            // Only floating action buttons are compared, against the resolved label text exactly.
            if (child instanceof FloatingActionButton && label.equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                idle();
                return;
            }
        }
        // Fails when no button carries the label, so a renamed string shows up here.
        throw new AssertionError("no menu button " + label);
    }

    public static void clickFab(SshNavigationDrawerActivity activity) {
        activity.findViewById(R.id.floating_action_button).performClick();
        idle();
    }

    public static void clickToolbarItem(SshNavigationDrawerActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /**
     * Opens a section from the drawer, as a tap on its item does.
     */
    public static void openSection(SshNavigationDrawerActivity activity, int itemId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Long-presses the item of a list screen at this position, which starts its action mode.
     */
    public static void longPress(AbstractGridFragment list, int position) {
        AbsListView grid = (AbsListView) list.getView().findViewById(R.id.gridView);
        // getChildAt counts laid-out rows, so position matches the adapter position only while the
        // grid is scrolled to its top. The position also stands in for the item id.
        list.onItemLongClick(grid, grid.getChildAt(position), position, position);
        idle();
    }

    public static void tap(AbstractGridFragment list, int position) {
        AbsListView grid = (AbsListView) list.getView().findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    /**
     * Picks an item of the action mode started by longPress.
     */
    public static void clickAction(AbstractGridFragment list, int itemId) {
        try {
            // Reads the private field "actionMode", so renaming that field makes this helper fail
            // with an AssertionError.
            Field field = AbstractGridFragment.class.getDeclaredField("actionMode");
            field.setAccessible(true);
            // A bare RoboMenuItem carries only the id, so handlers must not need any other
            // property of the item.
            list.onActionItemClicked((ActionMode) field.get(list), new RoboMenuItem(itemId));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static Fragment shown(SshNavigationDrawerActivity activity) {
        // Idles first so that fragment transactions that are still pending are committed before
        // the lookup.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
