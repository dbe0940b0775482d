/*
 * Runs the master-password prompt: a non-cancellable dialog with a masked password field and OK,
 * Cancel and Logout buttons, plus a progress dialog shown while the password is processed
 * elsewhere. OK stores the password's SHA-256 hash if none is stored yet and passes the hash and
 * the password to the KeyStorageCallback. Cancel and Logout notify the callback and close both
 * dialogs. Two KeyLoaders are wired to storage dispatchers for the remote encryption and HMAC
 * keys. Once both keys are stored, onStarted fires and the progress dialog closes. A null callback
 * is skipped silently, so it should be set before the prompt is shown.
 */
package com.server.auditor.ssh.client.encryption;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordHelper;
import com.server.auditor.ssh.client.callbacks.VoidCallback;
import com.server.auditor.ssh.client.keystore.events.KeyStorageCallback;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;
import com.server.auditor.ssh.client.keystore.handlers.KeyStorageDispatcher;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;

public class MasterPasswordManager {
    /**
     * setupKeyLoaders gives each loader a listener, a dispatcher that writes its key into
     * keyStorage.
     */
    private final KeyLoader encryptionKeyLoader = new KeyLoader();
    private final KeyLoader hmacKeyLoader = new KeyLoader();
    private final Context context;
    private final SharedPreferences preferences;
    private final KeyStorage keyStorage;
    private final ProgressDialogHelper progressDialog;
    private AlertDialog dialog;
    private KeyStorageCallback listener;

    public MasterPasswordManager(Context context) {
        this.context = context;
        // The default preferences hold both the password hash and, through KeyStorage, the keys.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        this.keyStorage = new KeyStorage(preferences);
        // Must follow the creation of keyStorage, because the dispatchers built there capture it.
        setupKeyLoaders();
        progressDialog = new ProgressDialogHelper(this.context,
                "", context.getResources().getString(R.string.progressdialog_login), false);
        progressDialog.setDimAmount(1.0F);
        buildDialog(context);
    }

    private void buildDialog(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = inflater.inflate(R.layout.master_password_dialog_request, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(promptView);
        // Because the dialog is not cancellable, back presses and outside taps cannot dismiss it;
        // only the buttons close it.
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.setTitle(R.string.request_password);
        dialog.setMessage(this.context.getResources().getString(R.string.set_changed_password));
        final EditText editForHost = (EditText) promptView.findViewById(R.id.editForPassword);

        editForHost.setTransformationMethod(new PasswordTransformationMethod());

        editForHost.setHint(R.string.master_password_hint);
        setupButtons(context, (Button) promptView.findViewById(R.id.buttonOk),
                (Button) promptView.findViewById(R.id.buttonCancel),
                (Button) promptView.findViewById(R.id.buttonLogout),
                editForHost, new VoidCallback() {
                    @Override
                    public void run() {
                        // Runs after Cancel or Logout, and also closes the progress dialog if OK
                        // had opened it.
                        dialog.dismiss();
                        dialog.cancel();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    private void saveHashIfUnset(String password) {
        String hash = getStoredHash();
        // Only the first password entered is recorded here. Later passwords do not replace the
        // hash, unlike with savePasswordHash.
        if (hash.equals("")) {
            preferences.edit().putString("master_password_hash",
                    EncryptionUtils.sha256Hex(password))
                    .apply();
        }
    }


    private void setupKeyLoaders() {
        KeyStoredListener keyStoredListener = new KeyStoredListener() {
            @Override
            public void onKeyStored() {
                onKeysStored();
            }
        };
        // Both dispatchers share one listener, so onKeysStored runs after each key is stored. It
        // therefore checks that both keys exist before notifying.
        KeyStorageDispatcher hmacDispatcher = new KeyStorageDispatcher(KeyStorage.KeyType.HMAC, keyStorage, keyStoredListener);
        KeyStorageDispatcher encryptionDispatcher = new KeyStorageDispatcher(KeyStorage.KeyType.ENCRIPTION, keyStorage, keyStoredListener);
        encryptionKeyLoader.setListener(encryptionDispatcher);
        hmacKeyLoader.setListener(hmacDispatcher);
    }

    private String getStoredHash() {
        return preferences.getString("master_password_hash", "");
    }

    private void onKeysStored() {
        // After only the first of the two keys is stored, hasKeys is false and nothing happens
        // yet.
        if (keyStorage.hasKeys()) {
            if (listener != null) {
                listener.onStarted();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    public void show() {
        // Any running progress dialog is closed first so the prompt is not left behind it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!dialog.isShowing()) {
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 1.0F;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Clearing these flags lets the dialog's EditText take focus and raise the soft
            // keyboard.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void setupButtons(final Context ctx, Button okButton, Button cancelButton, Button logoutButton, final EditText passwordInput, final VoidCallback callback) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.buttonOk:
                        // Empty input only shows a toast; the dialog stays open and nothing is
                        // sent.
                        if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
                            String password = passwordInput.getText().toString();
                            saveHashIfUnset(password);


                            if (MasterPasswordManager.this.listener != null) {
                                // onError receives the hex hash first and the plain password
                                // second.
                                MasterPasswordManager.this.listener.onError(EncryptionUtils.sha256Hex(password), password);
                            }

                            if (!progressDialog.isShowing()) {
                                // The progress dialog stays up until onKeysStored, hide, show,
                                // Cancel or Logout closes it.
                                progressDialog.show();
                            }

                        } else {
                            Toast.makeText(ctx, R.string.toast_connection_failed_by_password, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.buttonCancel:
                        if (MasterPasswordManager.this.listener != null) {
                            MasterPasswordManager.this.listener.onFinished();
                        }
                        callback.run();

                        break;
                    case R.id.buttonLogout:
                        // The logout runs before the callback's onCancelled is notified.
                        ChangePasswordHelper.logout(MasterPasswordManager.this.context);
                        if (MasterPasswordManager.this.listener != null) {
                            MasterPasswordManager.this.listener.onCancelled();
                        }
                        callback.run();
                        break;
                    default:
                        break;
                }
            }
        };

        okButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        logoutButton.setOnClickListener(listener);
    }

    public void setListener(KeyStorageCallback listener) {
        this.listener = listener;
    }

    public void savePasswordHash(String password) {
        // Unlike saveHashIfUnset, this overwrites any stored hash.
        preferences.edit().putString("master_password_hash",
                EncryptionUtils.sha256Hex(password))
                .apply();
    }

    public void hide() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (dialog != null) {
            // hide keeps the dialog instance, so a later show can display it again.
            dialog.hide();
        }
    }
}
