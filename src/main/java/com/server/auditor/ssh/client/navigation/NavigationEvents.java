package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.EventBusHolder;

/**
 * The keyboard shortcuts of the main screen, pressed with the hotkey modifiers of the settings:
 * 1-9 open the sections of the drawer, N makes a new item on the shown list, F opens its search,
 * K quick connect, D the drawer and P the account. A section opened this way is named in a toast.
 */
public class NavigationEvents {

    /**
     * Posted to make a new item on the list screen that is shown.
     */
    public static class HotkeyEvent {
    }

    public interface Listener {
        /**
         * Opens the section at this drawer position and returns its title, null when there is
         * none.
         */
        String getTitleAt(int position);

        String resolveString(int id);

        View findView(int id);

        void onQuickConnectRequested();

        boolean toggleDrawer();

        /**
         * Opens the account screen and returns its title.
         */
        String getUserProfileTitle();
    }

    public boolean onKeyEvent(Listener listener, KeyEvent event) {
        // Only the first key-down acts. Key-up and held-key repeats are not consumed, so a
        // shortcut fires once per press.
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return false;
        }
        int keyCode = event.getKeyCode();
        // The key codes 1 to 9 are consecutive, so key 1 gives drawer position 0 and key 9 gives
        // 8.
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            showTitle(listener.getTitleAt(keyCode - KeyEvent.KEYCODE_1));
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_N:
                EventBusHolder.getEventBus().post(new HotkeyEvent());
                return true;
            case KeyEvent.KEYCODE_F:
                View search = listener.findView(R.id.search);
                // Consumed only when the search view is shown and has a click listener that ran.
                return search != null && search.performClick();
            case KeyEvent.KEYCODE_K:
                listener.onQuickConnectRequested();
                showTitle(listener.resolveString(R.string.quick_connect_title));
                return true;
            case KeyEvent.KEYCODE_D:
                // The result is ignored, and D is always consumed.
                listener.toggleDrawer();
                return true;
            case KeyEvent.KEYCODE_P:
                showTitle(listener.getUserProfileTitle());
                return true;
            default:
                // Other keys are left to the caller.
                return false;
        }
    }

    private static void showTitle(String title) {
        // A null or empty title posts nothing, so no empty toast is shown.
        if (title != null && !title.isEmpty()) {
            EventBusHolder.getEventBus().post(new SshNavigationDrawerActivity.TitleHolder(title));
        }
    }
}
