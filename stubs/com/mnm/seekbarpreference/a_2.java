package com.mnm.seekbarpreference;

/**
 * The seek bar preference's value listener under its obfuscated name (not served), as
 * PinCodeTimerListener calls it.
 */
public interface a_2 extends OnValueChangedListener {
    void a(int value);

    @Override
    default void onValueChanged(int value) {
        a(value);
    }
}
