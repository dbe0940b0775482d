package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One key of the additional keyboard. A modifier or toggle key is Pressed after one tap (for the
 * next key only, or switched on) and Locked after a second tap.
 */
public class KeyTextView extends TextView {

    public enum KeyState {
        Initial, Pressed, Locked
    }

    private KeyState state = KeyState.Initial;
    /**
     * Empty until setKey, which leaves the view a blank slot.
     */
    private String key = "";

    public KeyTextView(Context context) {
        super(context);
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyState getState() {
        return state;
    }

    public void setState(KeyState state) {
        this.state = state;
        // Activated marks both Pressed and Locked, and Selected marks only Locked, so drawables
        // can tell all three states apart.
        setActivated(state != KeyState.Initial);
        setSelected(state == KeyState.Locked);
    }

    /**
     * Initial goes to Pressed, Pressed to Locked, Locked back to Initial.
     */
    public KeyState nextState() {
        // The modulo wraps the cycle: Locked is ordinal 2, and (2 + 1) % 3 = 0 gives Initial. A
        // new state would join the cycle in declaration order.
        setState(KeyState.values()[(state.ordinal() + 1) % KeyState.values().length]);
        return state;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
