/*
 * Drives NavigationEvents.onKeyEvent with a listener that records each drawer position it is asked
 * for and answers a title only for position 1. Meanwhile this test, registered on the shared event
 * bus, collects the titles and hotkey events that get posted. The expected results show that
 * digits on key-down open drawer sections and N posts a new-item event, while key-up and other
 * letters go unhandled.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.server.auditor.ssh.client.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationEventsTest {

    /**
     * Filled by the two bus subscribers in the order the events arrive.
     */
    private final List<Object> posted = new ArrayList<>();
    private final List<Integer> opened = new ArrayList<>();

    @Subscribe
    public void onTitle(SshNavigationDrawerActivity.TitleHolder event) {
        posted.add(event.getTitle());
    }

    @Subscribe
    public void onHotkey(NavigationEvents.HotkeyEvent event) {
        posted.add(event);
    }

    /**
     * Only getTitleAt does anything; the other answers are empty so the key handling runs without
     * a real activity.
     */
    private final NavigationEvents.Listener listener = new NavigationEvents.Listener() {
        @Override
        public String getTitleAt(int position) {
            opened.add(position);
            return position == 1 ? "Keychain" : null;
        }

        @Override
        public String resolveString(int id) {
            return "";
        }

        @Override
        public View findView(int id) {
            return null;
        }

        @Override
        public void onQuickConnectRequested() {
        }

        @Override
        public boolean toggleDrawer() {
            return false;
        }

        @Override
        public String getUserProfileTitle() {
            return null;
        }
    };

    @Test
    public void digitsOpenDrawerSectionsAndNMakesANewItem() {
        NavigationEvents events = new NavigationEvents();
        // Registration is undone in finally so the shared bus does not keep this test object after
        // a failed assertion.
        EventBusHolder.getEventBus().register(this);
        try {
            assertTrue(events.onKeyEvent(listener, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2)));
            assertTrue(events.onKeyEvent(listener, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9)));
            assertFalse(events.onKeyEvent(listener, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3)));
            assertTrue(events.onKeyEvent(listener, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N)));
            assertFalse(events.onKeyEvent(listener, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F)));
        } finally {
            EventBusHolder.getEventBus().unregister(this);
        }
        // Only the two digit key-downs ask for a title; the key-up 3 does not. Digit 9 asks for
        // position 8, one below the digit, just as 2 asks for position 1 and gets the title.
        assertEquals(2, opened.size());
        assertEquals(Integer.valueOf(8), opened.get(1));
        // (screens left open by other tests may answer the new-item event with their own toast)
        assertEquals("Keychain", posted.get(0));
        // The null title for position 8 posts nothing, so the second posted item is the hotkey
        // event from N.
        assertTrue(posted.get(1) instanceof NavigationEvents.HotkeyEvent);
    }
}
