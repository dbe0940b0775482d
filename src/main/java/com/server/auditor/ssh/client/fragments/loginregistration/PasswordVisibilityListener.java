/*
 * Shows or hides the password text as the checkbox changes by swapping the field's input type
 * between visible-password and password text.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.text.InputType;
import android.widget.CompoundButton;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    private final BaseLoginFragment fragment;

    private PasswordVisibilityListener(BaseLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static PasswordVisibilityListener create(BaseLoginFragment fragment) {
        return new PasswordVisibilityListener(fragment);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)    {
        // The caret position is read before the input type changes and restored after it, so
        // toggling leaves the caret where it was; focus then returns to the field.
        int start = fragment.passwordField.getSelectionEnd();
        if (isChecked) {
            fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            fragment.passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        fragment.passwordField.setSelection(start);
        fragment.passwordField.requestFocus();
    }
}
