/*
 * Handles the password field's editor action: when actionId equals R.id.editTextPassword or
 * IME_NULL it clears focus, runs the fragment's validateAndCollectInput and consumes the event,
 * and any other action is left unhandled.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

final class ImeActionListener implements TextView.OnEditorActionListener {
    private final BaseLoginFragment fragment;

    private ImeActionListener(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static ImeActionListener create(BaseLoginFragment fragment) {
        return new ImeActionListener(fragment);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean value;
        if (actionId == R.id.editTextPassword
                || actionId == EditorInfo.IME_NULL) {
            // The boolean from validateAndCollectInput is not used; the event counts as consumed
            // either way.
            v.clearFocus();
            fragment.validateAndCollectInput();
            value = true;
        } else {
            value = false;
        }
        return value;
    }
}
