/*
 * Screen for creating, importing and editing an SSH key, chosen by the intent action "new",
 * "import" or "edit". For import and edit it fills the fields from the parcelled key model, shows
 * the passphrase row only for encrypted keys, and uses JSch to derive the key size, the
 * fingerprint and a missing public key. The menu saves the key after validation, a duplicate-label
 * check and a JSch check, or exports it, asking for storage permission first when needed. Saving
 * posts or puts the model, broadcasts a refresh, returns the model as the result and starts a full
 * sync.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.util.StoragePermissionUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.dialogs.RepeatConfirmDialogHelper;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity {
    /**
     * Request codes for the storage permission prompt; onRequestPermissionsResult uses them to
     * tell a file export apart from a share.
     */
    private final static int STORAGE_PERMISSION = 10;
    private final static int STORAGE_PERMISSION_FOR_SHARE = 11;
    /**
     * action comes from the launching intent and selects every mode branch. originalLabel is set
     * only in edit mode and lets an unchanged title skip the duplicate-label check.
     */
    private String action, originalLabel;
    /**
     * Database id of the edited key; it stays 0 unless the action is edit, because getIntExtra
     * also defaults to 0.
     */
    private int localId;

    /**
     * Model captured while an export waits for the permission answer; it is cleared after every
     * answer, whether granted or denied.
     */
    private SshKeyDBModel pendingExportModel;
    private SshKeyDBAdapter dbAdapter;
    private SshKeyApiAdapter apiAdapter;

    private MaterialEditText privateKeyEditText;
    private MaterialEditText titleEditText;
    private EditText publicKeyEditText;
    private EditText passphraseEditText;
    private LinearLayout passphraseLayout;
    private TextView fingerprintText;
    private TextView keySizeText;

    /**
     * Created at the end of loadFromIntent; the menu handler and validatePrivateKey depend on
     * them.
     */
    private MaterialEditTextValidator titleValidator;
    private MaterialEditTextValidator privateKeyValidator;

    /**
     * Binds the views and, for edit or import, fills them from the ssh_key_extra model. It returns
     * false only when that extra is missing, and then returns before the validators are created,
     * so onCreate also skips the adapters. For new keys it only binds views and creates the
     * validators.
     */
    private boolean loadFromIntent(@NonNull Intent data) {
        titleEditText = (MaterialEditText) findViewById(R.id.editForTitleOfPublicKey);
        publicKeyEditText = (EditText) findViewById(R.id.editForPublicKey);
        privateKeyEditText = (MaterialEditText) findViewById(R.id.editForPrivateKey);
        passphraseEditText = (EditText) findViewById(R.id.editForPassPhrase);
        passphraseEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        // The password transformation masks the passphrase characters on screen even with the URI
        // input type.
        passphraseEditText.setTransformationMethod(new PasswordTransformationMethod());
        passphraseLayout = (LinearLayout) findViewById(R.id.passphrase_layout);
        keySizeText = (TextView) findViewById(R.id.key_size_text);
        fingerprintText = (TextView) findViewById(R.id.fingerprint_text);
        if ("edit".equals(action) || "import".equals(action)) {
            SshKeyDBModel sshKeyDBModel = data.<SshKeyDBModel>getParcelableExtra("ssh_key_extra");
            if (sshKeyDBModel == null) {
                return false;
            }
            String privateKey = sshKeyDBModel.getPrivateKey();
            // The passphrase row is toggled only when a private key is present; otherwise it keeps
            // the visibility set in the layout.
            if (!TextUtils.isEmpty(privateKey)) {
                updatePassphraseVisibility(privateKey.getBytes());
            }
            titleEditText.setText(sshKeyDBModel.getLabel());
            publicKeyEditText.setText(sshKeyDBModel.getPublicKey());
            privateKeyEditText.setText(privateKey);
            passphraseEditText.setText(sshKeyDBModel.getPassphrase());
            // Only edit keeps the database id and the original label, so an imported key still
            // counts as new and a save posts it.
            if ("edit".equals(action)) {
                localId = data.getIntExtra("idOfKeyOfDataBase", 0);
                originalLabel = sshKeyDBModel.getLabel();
            }

            // Must run after the fields are filled, because it reads the key, passphrase and
            // public key back from the views.
            updateKeyInfo();
        }

        initValidators();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_add_public_key_dialog);
        String title = getString(R.string.add_new_key_title);

        Intent intent = getIntent();
        action = intent.getAction();

        titleEditText = (MaterialEditText) findViewById(R.id.editForTitleOfPublicKey);
        publicKeyEditText = (EditText) findViewById(R.id.editForPublicKey);
        privateKeyEditText = (MaterialEditText) findViewById(R.id.editForPrivateKey);
        passphraseEditText = (EditText) findViewById(R.id.editForPassPhrase);
        passphraseEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);

        // The empty override replaces the default setup of accessibility events for the passphrase
        // field, so those events are not filled with the view's details.
        passphraseEditText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            }
        });
        passphraseLayout = (LinearLayout) findViewById(R.id.passphrase_layout);
        keySizeText = (TextView) findViewById(R.id.key_size_text);
        fingerprintText = (TextView) findViewById(R.id.fingerprint_text);

        // Import shares the edit title. New hides the additional details layout and keeps the add
        // title.
        if ("edit".equals(action) || "import".equals(action)) {
            title = getResources().getString(R.string.edit_key_title);
        } else if ("new".equals(action)) {
            title = getResources().getString(R.string.add_new_key_title);
            findViewById(R.id.additionalKeyDetailsLayout).setVisibility(View.GONE);
        }

        setupToolbar(title);

        // For new keys this is always true, so the adapters are always set up; for edit and import
        // it depends on the extra being present.
        if (loadFromIntent(intent)) {
            initAdapters();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // New and import get the create menu; edit, or any other action, gets the change menu.
        if ("new".equals(action) || "import".equals(action)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.create_key_menu, menu);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.change_key_manager, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Validation runs for every item, including toolbar home, and marks empty required fields.
        // When it fails, the item goes to the superclass instead of being handled; when it passes,
        // only items other than the four listed reach the superclass.
        if (validateFields()) {
            switch (item.getItemId()) {
                case R.id.export_via_email:
                    // Without storage permission, the model is kept in pendingExportModel and the
                    // export resumes in onRequestPermissionsResult. In that case the analytics
                    // event is not sent.
                    if (StoragePermissionUtils.hasStoragePermission(this)) {
                        SshKeyExporter.shareKeyFiles(this, getModelForExport());
                        trackExportViaEmail();
                    } else {
                        pendingExportModel = getModelForExport();
                        StoragePermissionUtils.requestStoragePermission(this, STORAGE_PERMISSION_FOR_SHARE);
                    }
                    break;
                case R.id.export_to_file:
                    if (StoragePermissionUtils.hasStoragePermission(this)) {
                        SshKeyExporter.exportKey(this, getModelForExport());
                        trackExportToFile();
                    } else {
                        pendingExportModel = getModelForExport();
                        StoragePermissionUtils.requestStoragePermission(this, STORAGE_PERMISSION);
                    }
                    break;
                case R.id.export_to_host:
                    // Host export needs no storage permission and receives localId, which is 0 for
                    // keys that were never saved.
                    SshKeyExporter.startKeyExpActivity(this, getModelForExport(), localId);
                    trackExportToHost();
                    break;
                case R.id.save_key:
                    // Save passes the current field texts; checkAndSave decides whether a
                    // duplicate-label confirmation must come first.
                    checkAndSave(
                            titleEditText.getText().toString(),
                            publicKeyEditText.getText().toString(),
                            privateKeyEditText.getText().toString(),
                            passphraseEditText.getText().toString());
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private boolean validateFields() {
        ValidationRule validationRule = SshKeyManagerChangeValidator.getInstance();
        // Both validators run before their results are combined, so both fields show their errors
        // at once instead of stopping at the first one.
        boolean b1 = titleValidator.validate(R.string.required_field, validationRule);
        boolean b2 = privateKeyValidator.validate(R.string.required_field, validationRule);

        return b1 && b2;
    }

    private SshKeyDBModel getModelForExport() {
        // Prefers the stored row for localId, so an edited key exports its saved version rather
        // than unsaved changes. When the adapter finds no row, a model is built from the current
        // field texts.
        SshKeyDBModel model = dbAdapter.getItemByLocalId(localId);

        if (model == null) {
            model = new SshKeyDBModel(titleEditText.getText().toString(),
                    passphraseEditText.getText().toString(),
                    privateKeyEditText.getText().toString(),
                    publicKeyEditText.getText().toString());
        }

        return model;
    }

    private void trackExportViaEmail() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendTimingLabelled("Export Keys","Export Via App", "to Email", 0);
    }

    private void trackExportToHost() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendTimingLabelled("Export Keys","Export Via App", "to Host", 0);
    }

    private void trackExportToFile() {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendTimingLabelled("Export Keys","Export Via App", "to File", 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked, since a single permission is requested; on
        // denial nothing is exported.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case STORAGE_PERMISSION:
                    SshKeyExporter.exportKey(this, pendingExportModel);
                    break;
                case STORAGE_PERMISSION_FOR_SHARE:
                    SshKeyExporter.shareKeyFiles(this, pendingExportModel);
                    break;
            }
        }

        // Cleared whatever the outcome, so a later answer cannot export a stale model.
        pendingExportModel = null;
    }

    /**
     * Returns false and shows the invalid-key error on the private key field when the rule rejects
     * the input; publicKey may be null.
     */
    private boolean validatePrivateKey(String passphrase, byte[] publicKey) {
        // The private key is valid when JSch accepts it as an identity
        ValidationRule validationRule = SshKeyManagerChangeFilter.create(this, publicKey, passphrase);
        return privateKeyValidator.validate(R.string.error_invalid_key, validationRule);
    }

    /**
     * The dialog and the button index are not used, so any click routed here persists the key
     * exactly as entered.
     */
    static void handleDialogClick(SshKeyManagerChangeActivity activity, String title, String publicKeyValue,
                                  String privateKeyValue, String passphraseValue,
                                  DialogInterface dialog, int which) {
        activity.persistNewKey(title, publicKeyValue, privateKeyValue, passphraseValue);
    }

    /**
     * True only for text that is neither null nor empty.
     */
    static boolean isInputValid(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * An empty passphrase is passed to JSch as null. Any exception, including a parse failure or a
     * null private key, makes the result false.
     */
    static boolean isKeyInputValid(SshKeyManagerChangeActivity activity, byte[] publicKey,
                                   String passphrase, String privateKey) {
        JSch jsch = new JSch();
        try {
            jsch.addIdentity(activity.getString(R.string.current_keys), privateKey.getBytes(), publicKey,
                    !TextUtils.isEmpty(passphrase) ? passphrase.getBytes() : null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Nothing happens unless the private key validates; on failure the validator's error stays on
     * the field and the screen remains open.
     */
    final void persistNewKey(String title, String publicKeyValue, String privateKeyValue, String passphraseValue) {
        // When the public key is empty, none is passed, and JSch takes it from the private key.
        if (validatePrivateKey(passphraseValue, TextUtils.isEmpty(publicKeyValue) ? null : publicKeyValue.getBytes())) {
            SshKeyDBModel item = new SshKeyDBModel(
                    title,
                    passphraseValue,
                    privateKeyValue,
                    publicKeyValue);

            // The timestamp uses the device locale. For edits, saveKey writes the same value onto
            // the item again.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault());
            String timeStamp = simpleDateFormat.format(new Date());
            item.setDateTime(timeStamp);
            saveKey(item, timeStamp);

            // The refresh broadcast and the result are sent before finish. The result reuses the
            // launching intent, with the saved model added under extra_key.
            Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            Intent extra = getIntent();
            extra.putExtra("extra_key", item);
            setResult(RESULT_OK, extra);
            finish();
            // finish only schedules the screen to close, so the full sync still starts here.
            AppComponent.getInstance().getSyncServiceHelper().startFullSync();
        }
    }

    private void trackClipboardImport() {
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.sendTimingLabelled("Keychain", "Key Imported", "from Clipboard", 0);
    }

    /**
     * New and import post the item as a new key, and only new is counted as a clipboard import in
     * analytics. Edit copies the stored row's database id, server id and update time onto the item
     * and puts it. Any other action saves nothing.
     */
    private void saveKey(SshKeyDBModel item, String timeStamp) {
        if (action.equals("new") || action.equals("import")) {
            apiAdapter.postItem(item);
            if ("new".equals(action)) {
                trackClipboardImport();
            }
        } else if (action.equals("edit")) {
            SshKeyDBModel old = dbAdapter.getItemByLocalId(localId);
            item.setIdInDatabase(localId);
            item.setIdOnServer(old.getIdOnServer());
            item.setDateTime(timeStamp);
            item.setUpdatedAtTime(old.getUpdatedAtTime());
            apiAdapter.putItem(item);
        }

    }

    private void checkAndSave(String title,
                              String publicKeyValue,
                              String privateKeyValue,
                              String passphraseValue) {

        // Example: renaming key A to B in edit mode while B exists asks for confirmation, but
        // saving A under its own label skips the lookup. New and import are always checked.
        if (action.equals("new") ||
                action.equals("import") ||
                (action.equals("edit") && !originalLabel.equals(title))) {
            if (dbAdapter.isSshKeyExists(title)) {
                RepeatConfirmDialogHelper.show(this, SshKeyManagerChangeDialogListener.create(this,
                        title, publicKeyValue, privateKeyValue, passphraseValue));
            } else {
                persistNewKey(title, publicKeyValue, privateKeyValue, passphraseValue);
            }
        } else {
            persistNewKey(title, publicKeyValue, privateKeyValue, passphraseValue);
        }
    }

    private void setupToolbar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar may be absent, in which case neither the title nor the up button is set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sends the screen name for the current mode each time the screen starts; any other action
        // sends nothing.
        if ("edit".equals(action)) {
            AnalyticsTracker.getInstance().sendScreen(getResources().getString(R.string.edit_key_title));
        } else if ("import".equals(action)) {
            AnalyticsTracker.getInstance().sendScreen(getResources().getString(R.string.import_key));
        } else if ("new".equals(action)) {
            AnalyticsTracker.getInstance().sendScreen(getResources().getString(R.string.add_new_key_title));
        }
    }

    private void initValidators() {
        titleValidator = new MaterialEditTextValidator(titleEditText);
        privateKeyValidator = new MaterialEditTextValidator(privateKeyEditText);
    }

    /**
     * Loads the key without a public key only to learn whether it is encrypted. A parse failure
     * goes to the crash reporter and leaves the passphrase row unchanged.
     */
    private void updatePassphraseVisibility(byte[] privateKey) {
        try {
            KeyPair keyPair = KeyPair.load(new JSch(), privateKey, null);
            if (keyPair.isEncrypted()) {
                if (passphraseLayout.getVisibility() != View.VISIBLE) {
                    passphraseLayout.setVisibility(View.VISIBLE);
                }
            } else {
                passphraseLayout.setVisibility(View.GONE);
            }
        } catch (JSchException e) {
            Crashlytics.logException(e);
        }
    }

    private void initAdapters() {
        dbAdapter = AppComponent.getInstance().getSshKeyDBAdapter();
        apiAdapter = AppComponent.getInstance().getSshKeyApiAdapter();
    }

    /**
     * Derives the key size, the fingerprint and, when it is missing, the public key line from the
     * field texts. A keySize of -1 means unknown; for example, an encrypted key with no passphrase
     * or a wrong one keeps -1, and the info rows are then hidden.
     */
    private void updateKeyInfo() {
        String privateKey = privateKeyEditText.getText().toString();
        String passphrase = passphraseEditText.getText().toString();
        int keySize = -1;
        String fingerprint = "";
        String publicKey = publicKeyEditText.getText().toString();

        try {
            KeyPair keyPair = KeyPair.load(new JSch(), privateKey.getBytes(), TextUtils.isEmpty(publicKey) ? null : publicKey.getBytes());
            // For an encrypted key, the size comes from a second load that is decrypted with the
            // passphrase, so keyPair itself stays as loaded.
            if (keyPair.isEncrypted() && !TextUtils.isEmpty(passphrase)) {
                KeyPair decryptedKeyPair = KeyPair.load(new JSch(), privateKey.getBytes(), TextUtils.isEmpty(publicKey) ? null : publicKey.getBytes());
                if (decryptedKeyPair.decrypt(passphrase.getBytes())) {
                    keySize = decryptedKeyPair.getKeySize();
                }
            } else {
                keySize = keyPair.getKeySize();
            }
            fingerprint = keyPair.getFingerPrint();
            // A public key line, made of the key type and the base64 blob with no line breaks, is
            // built only for unencrypted keys entered without a public key.
            if (TextUtils.isEmpty(publicKey) && !keyPair.isEncrypted()) {
                publicKey = keyPair.getKeyTypeString() + " " + Base64.encodeToString(keyPair.getPublicKeyBlob(), Base64.NO_WRAP);
            }
        } catch (JSchException e) {
            // On a parse error the rows are hidden here, and the block below still runs with
            // keySize -1 and hides them again.
            hideKeyInfoLayouts();
            e.printStackTrace();
        }

        try {
            // An unknown size is thrown so that the same catch hides both rows. Because it is
            // thrown first, neither the fingerprint nor a generated public key is written in that
            // case.
            if (keySize == -1) {
                throw new IllegalArgumentException("Can not calculate key size");
            }else{
                keySizeText.setText(String.valueOf(keySize));
            }

            fingerprintText.setText(fingerprint);
            // A public key the user already entered is never overwritten.
            if (TextUtils.isEmpty(publicKeyEditText.getText())) {
                publicKeyEditText.setText(publicKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideKeyInfoLayouts();
        }
    }

    /**
     * Hides only the size and fingerprint rows; the public key field is left as it is.
     */
    private void hideKeyInfoLayouts() {
        findViewById(R.id.fingerprintLayout).setVisibility(View.GONE);
        findViewById(R.id.keySizeLayout).setVisibility(View.GONE);
    }
}
