/*
 * Wraps a caller's KeyStoredListener for handleApiKey and completes the login once the key store
 * reports its keys. Each stored key triggers onKeyStored, and the work runs only when
 * keyManager.hasKeys() is true.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.encryption.MasterPasswordManager;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;

final class LoginKeyStoredListener implements KeyStoredListener {
    private final BaseLoginFragment fragment;
    private final KeyStoredListener listener;

    private LoginKeyStoredListener(BaseLoginFragment fragment, KeyStoredListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public static LoginKeyStoredListener create(BaseLoginFragment fragment, KeyStoredListener listener) {
        return new LoginKeyStoredListener(fragment, listener);
    }

    /**
     * With keys present it dismisses the progress dialog, saves the master password from the
     * field's current text, notifies the wrapped listener, requests the user profile and closes
     * the activity with RESULT_OK and its original intent. A detached fragment has a null
     * activity, and then only the closing is skipped.
     */
    @Override
    public void onKeyStored() {
        if (fragment.keyManager.hasKeys()) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }

            // save password
            MasterPasswordManager masterPasswordManager = fragment.passwordStorage;
            masterPasswordManager.savePasswordHash(fragment.passwordField.getEditableText()
                    .toString());
            listener.onKeyStored();
            AppComponent.getInstance().getSyncServiceHelper().getUserProfile();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, activity.getIntent());

                activity.finish();
            }
        }
    }
}
