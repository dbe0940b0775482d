/*
 * Collects a name, passphrase, key type, key size and whether to keep the passphrase, then
 * generates and stores the key in the background. Each choice lives in a field. The three text
 * views open popup menus whose item ids carry the choice back to the matching handle method, which
 * updates the field and calls updateViews. Saving validates the name, asks for confirmation when a
 * key of that name already exists, and runs SshKeyCreateTask with the fields as they stand then.
 * On success it broadcasts a refresh action, sets RESULT_OK and closes; on failure it shows a
 * toast and stays.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.dialogs.RepeatConfirmDialogHelper;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.valmenex.terminal.transport.ssh.keys.KeyType;

/**
 * Generates a key pair of the chosen type and size, optionally protected by a passphrase, and
 * stores it in the keychain.
 */
public class SshKeyGenActivity extends SshBaseFragmentActivity {

    /**
     * The defaults must form a valid pair: 2048 is among getKeySizes(RSA), and updateViews shows
     * these values at start.
     */
    private KeyType keyType = KeyType.RSA;
    private int keySize = 2048;
    private boolean savePassphrase = true;

    private MaterialEditText nameEditText;
    private EditText passphraseEditText;
    private TextView keyTypeText;
    private TextView keySizeText;
    private TextView savePassphraseText;
    private ProgressDialogHelper progressDialog;

    /**
     * Sizes offered for each type, smallest first; the first entry becomes the default size for
     * every type but RSA.
     */
    static int[] getKeySizes(KeyType type) {
        switch (type) {
            case RSA:
                return new int[]{1024, 2048, 4096};
            case ECDSA:
                return new int[]{256, 384, 521};
            case DSA:
                return new int[]{1024};
            // Any other key type is offered a single size of 256.
            default:
                return new int[]{256};
        }
    }

    /**
     * True for any non-empty name; null and empty both fail.
     */
    static boolean isInputValid(String name) {
        return !TextUtils.isEmpty(name);
    }

    static void handlePrimaryClick(SshKeyGenActivity activity, View view) {
        PopupMenu menu = new PopupMenu(activity, view, Gravity.START);
        for (KeyType type : KeyType.values()) {
            // The item id is the type's ordinal, which handleFirstMenuItemClick turns back into
            // the type.
            menu.getMenu().add(Menu.NONE, type.ordinal(), Menu.NONE, type.name());
        }
        menu.setOnMenuItemClickListener(SshKeyGenFirstMenuListener.create(activity));
        menu.show();
    }

    static boolean handleFirstMenuItemClick(SshKeyGenActivity activity, MenuItem item) {
        activity.keyType = KeyType.values()[item.getItemId()];
        // RSA starts at 2048 bits, the other types at their smallest size.
        activity.keySize = activity.keyType == KeyType.RSA ? 2048 : getKeySizes(activity.keyType)[0];
        // The size is reset on every type change, so the size shown is always one the new type
        // offers. For example, RSA 4096 switched to ECDSA becomes 256.
        activity.updateViews();
        return true;
    }

    static void handleSecondaryClick(SshKeyGenActivity activity, View view) {
        PopupMenu menu = new PopupMenu(activity, view, Gravity.START);
        for (int size : getKeySizes(activity.keyType)) {
            // The size itself is the item id, so handleSecondMenuItemClick stores the id directly
            // as the size.
            menu.getMenu().add(Menu.NONE, size, Menu.NONE, String.valueOf(size));
        }
        menu.setOnMenuItemClickListener(SshKeyGenSecondMenuListener.create(activity));
        menu.show();
    }

    static boolean handleSecondMenuItemClick(SshKeyGenActivity activity, MenuItem item) {
        activity.keySize = item.getItemId();
        activity.updateViews();
        return true;
    }

    static void handleTertiaryClick(SshKeyGenActivity activity, View view) {
        PopupMenu menu = new PopupMenu(activity, view, Gravity.START);
        // Id 1 means keep the passphrase and 0 means do not; handleThirdMenuItemClick tests for 1.
        menu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.save_passphrase);
        menu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.do_not_save_passphrase);
        menu.setOnMenuItemClickListener(SshKeyGenThirdMenuListener.create(activity));
        menu.show();
    }

    static boolean handleThirdMenuItemClick(SshKeyGenActivity activity, MenuItem item) {
        activity.savePassphrase = item.getItemId() == 1;
        activity.updateViews();
        return true;
    }

    /**
     * The answer to the question whether to keep a second key under a name already in use.
     */
    static void handleDialogClick(SshKeyGenActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The negative button only closes the dialog; the entered values stay for editing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.generateKey();
        }
    }

    private void updateViews() {
        keyTypeText.setText(keyType.name());
        keySizeText.setText(String.valueOf(keySize));
        savePassphraseText.setText(savePassphrase ? R.string.save_passphrase : R.string.do_not_save_passphrase);
    }

    private void onSaveClicked() {
        String name = nameEditText.getText().toString();
        // Stops without generating when the name fails validation against SshKeyGenValidator.
        if (!new MaterialEditTextValidator(nameEditText).validate(R.string.required_field,
                SshKeyGenValidator.getInstance())) {
            return;
        }
        // An existing key name is not refused: the user confirms to store a second key under the
        // same name.
        if (AppComponent.getInstance().getSshKeyDBAdapter().isSshKeyExists(name)) {
            RepeatConfirmDialogHelper.show(this, SshKeyGenDialogClickListener.create(this));
        } else {
            generateKey();
        }
    }

    private void generateKey() {
        progressDialog.show();
        // Reads the current field values, after any confirmation dialog, rather than values
        // captured when Save was tapped.
        new SshKeyCreateTask(nameEditText.getText().toString(), passphraseEditText.getText().toString(),
                keySize, keyType, savePassphrase) {
            @Override
            protected void onPostExecute(Void result) {
                // Completion counts as stored; failure is signalled through cancellation of the
                // task.
                onKeyGenerated(true);
            }

            @Override
            protected void onCancelled() {
                onKeyGenerated(false);
            }
        }.execute();
    }

    private void onKeyGenerated(boolean stored) {
        // Dismissed on both outcomes so the progress dialog never stays up.
        progressDialog.dismiss();
        if (stored) {
            // Sent only after a successful store, before the screen closes with RESULT_OK.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS"));
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.generate_key_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_key_gen_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.generate_new_ssh_key));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        nameEditText = (MaterialEditText) findViewById(R.id.key_name_edit_text);
        passphraseEditText = (EditText) findViewById(R.id.passphrase_edit_text);
        keyTypeText = (TextView) findViewById(R.id.key_type_text_view);
        keySizeText = (TextView) findViewById(R.id.key_size_text_view);
        savePassphraseText = (TextView) findViewById(R.id.save_passphrase_text_view);
        keyTypeText.setOnClickListener(SshKeyGenPrimaryClickListener.create(this));
        keySizeText.setOnClickListener(SshKeyGenSecondaryClickListener.create(this));
        savePassphraseText.setOnClickListener(SshKeyGenTertiaryClickListener.create(this));
        progressDialog = new ProgressDialogHelper(this, getString(R.string.generating_key));
        // Shows the default type, size and passphrase choice before any menu is used.
        updateViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_key_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_key) {
            onSaveClicked();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Up closes without setting a result and without saving.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
