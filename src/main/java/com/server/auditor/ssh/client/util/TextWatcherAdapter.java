/*
 * Gives empty afterTextChanged and beforeTextChanged bodies, so subclasses need only implement
 * onTextChanged.
 */
package com.server.auditor.ssh.client.util;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class TextWatcherAdapter implements TextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
