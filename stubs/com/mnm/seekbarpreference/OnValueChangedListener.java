package com.mnm.seekbarpreference;

/**
 * Stand-in for the seek bar preference library's value listener (not served).
 */
public interface OnValueChangedListener {
    void onValueChanged(int value);
}
