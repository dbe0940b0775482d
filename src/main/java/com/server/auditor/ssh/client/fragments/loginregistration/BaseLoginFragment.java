/*
 * Shared base for the login and registration screens: it inflates the form, digests the typed
 * password, sends a login request once a push token attempt ends, and turns an API key reply into
 * a logged-in session with locally derived keys. Sync service results reach onServiceCallback and
 * go to the subclass through onServiceAction, while handleApiKey takes a reply bundle holding the
 * API key. handleApiKey starts two async key loads whose shared listener closes the activity. A
 * Google credentials client built in onCreate can fill the form from a Smart Lock read and save a
 * credential after login. The services set up in onCreate are needed by startLogin, handleApiKey
 * and the listeners.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.encryption.EncryptionUtils;
import com.server.auditor.ssh.client.encryption.KeyLoader;
import com.server.auditor.ssh.client.encryption.KeyStorage;
import com.server.auditor.ssh.client.encryption.KeyStorage.KeyType;
import com.server.auditor.ssh.client.encryption.MasterPasswordManager;
import com.server.auditor.ssh.client.keystore.handlers.KeyStorageDispatcher;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;
import com.server.auditor.ssh.client.notifications.PlayServicesHandler;
import com.server.auditor.ssh.client.notifications.PushTokenListener;
import com.server.auditor.ssh.client.notifications.PushTokenManagerHolder;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserLoginModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

public abstract class BaseLoginFragment extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        SyncCallbackResultReceiver {

    protected SyncServiceHelper syncServiceHelper;
    protected MaterialEditText loginField;
    protected MaterialEditText passwordField;
    protected SharedPreferences preferences;
    protected ProgressDialogHelper progressDialog;
    protected MasterPasswordManager passwordStorage;
    protected CheckBox showPasswordCheckBox;
    protected String username;
    protected String hashedPassword;
    protected UserLoginModel loginModel;
    protected SshKeyDBAdapter dbAdapter;
    protected KeyStorage keyManager;
    protected MaterialEditTextValidator loginValidator;
    protected MaterialEditTextValidator passwordValidator;
    protected GoogleApiClient apiClient;
    /**
     * Only read in this class; while it is null requestSmartLockSave does nothing.
     */
    protected Credential credential;

    private PlayServicesHandler pushTokenManager;

    /**
     * Returns a fixed value that depends on no instance state, so it can be called before any
     * fragment exists.
     */
    public static String getStoreName() {
        return "google_play";
    }

    /**
     * Called from onCreate. It registers this fragment with the shared sync helper, which
     * onDestroy undoes, and builds the key store and master-password store over the default shared
     * preferences, the same file that preferences points to.
     */
    private void initPreferencesAndServices() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        progressDialog = new ProgressDialogHelper(getActivity(), "",
                getResources().getString(R.string.progressdialog_login), false);
        pushTokenManager = PushTokenManagerHolder.getInstance(getContext());
        syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
        syncServiceHelper.addListener(this);
        keyManager = new KeyStorage(PreferenceManager.getDefaultSharedPreferences(getActivity()));
        passwordStorage = new MasterPasswordManager(getActivity());

        dbAdapter = AppComponent.getInstance().getSshKeyDBAdapter();
    }

    private void initValidators() {
        loginValidator = new MaterialEditTextValidator(loginField);
        passwordValidator = new MaterialEditTextValidator(passwordField);
    }

    private void setupCheckBoxListener() {
        PasswordVisibilityListener passwordVisibilityListener = PasswordVisibilityListener.create(this);
        showPasswordCheckBox.setOnCheckedChangeListener(passwordVisibilityListener);
    }

    private void setupPasswordEditorListener() {
        ImeActionListener listener = ImeActionListener.create(this);
        passwordField.setOnEditorActionListener(listener);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Called from onCreateView on each inflation, so the validators and listeners are rebuilt
     * against the views just found and never point at an older view hierarchy.
     */
    protected void bindViews(View v) {
        loginField = (MaterialEditText) v.findViewById(R.id.editTextLogin);
        passwordField = (MaterialEditText) v.findViewById(R.id.editTextPassword);
        showPasswordCheckBox = (CheckBox) v.findViewById(R.id.checkBoxPasswordLogin);

        initValidators();
        setupCheckBoxListener();
        setupPasswordEditorListener();
    }

    /**
     * The ID goes to the login field; focus moves to the password field with the caret after its
     * last character, so editing continues from the end.
     */
    protected void fillCredentials(Credential credential) {
        loginField.setText(credential.getId());
        passwordField.setText(credential.getPassword());

        passwordField.requestFocus();
        passwordField.setSelection(passwordField.getText().length());
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Runs after a successful login reply. The bundle must hold a parcelable under
     * "bundle_api_key", or apiKey is null and the next line throws. The key is stamped with the
     * username from validateAndCollectInput, saved, and reloaded into AppSession before the
     * session is marked logged in.
     */
    protected void handleApiKey(KeyStoredListener keyStoredListener, Bundle data) {
        ApiKey apiKey = data.getParcelable("bundle_api_key");
        apiKey.setUsername(username);
        apiKey.saveToPreferences(preferences.edit()).apply();

        AppSession.getInstance().loadFromPreferences(preferences);
        AppSession.getInstance().setLoggedIn(true);
        KeyLoader encKeyLoader = new KeyLoader();
        KeyLoader hmacKeyLoader = new KeyLoader();

        // Both dispatchers share this one wrapper, so its onKeyStored can fire once per stored
        // key; the wrapper decides through keyManager.hasKeys() when the login is complete.
        KeyStoredListener keyStoredListenerFinal = LoginKeyStoredListener.create(this, keyStoredListener);

        KeyStorageDispatcher encKeyStorage = new KeyStorageDispatcher(KeyType.ENCRIPTION,
                keyManager, keyStoredListenerFinal);
        KeyStorageDispatcher hmacKeyStorage = new KeyStorageDispatcher(KeyType.HMAC, keyManager,
                keyStoredListenerFinal);

        encKeyLoader.setListener(encKeyStorage);
        hmacKeyLoader.setListener(hmacKeyStorage);

        // The two remote key entries are cleared with apply before either loader starts.
        preferences.edit()
                .remove("remote_hmac_secret_key")
                .remove("remote_secret_key")
                .apply();

        // Both keys are derived from the plain password still in the field, not from
        // hashedPassword; the loads are asynchronous, so this method returns before any key is
        // stored.
        encKeyLoader.loadEncryptionKeyAsync(passwordField.getEditableText().toString());
        hmacKeyLoader.loadHmacKeyAsync(passwordField.getEditableText().toString());

        // Skipped when no credential is set or the Google client is not connected.
        requestSmartLockSave();
        // Update subscription information

        AppComponent.getInstance().getSyncServiceHelper().getUserSubscriptionInfo();
        AppComponent.getInstance().getSyncServiceHelper().activateDevice();
    }

    protected abstract void onServiceAction(String action, int resultCode, Bundle data);

    /**
     * Returns false only when there is no network, after a toast, and then username and
     * hashedPassword keep their previous values. Otherwise it returns true, even for empty fields,
     * and replaces both: hashedPassword becomes the EncryptionUtils.sha256Hex result of the typed
     * text, so the plain password is not held in a field.
     */
    protected boolean validateAndCollectInput() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.toast_internet_available);
            return false;
        }

        username = loginField.getEditableText().toString();

        String passwordPlain = passwordField.getEditableText().toString();
        hashedPassword = EncryptionUtils.sha256Hex(passwordPlain);

        return true;
    }

    /**
     * Builds the request from the fields that validateAndCollectInput set, so it must run after
     * that call. The request is sent only from the push token callback: with a token it is
     * attached first, on failure the same model goes out without one. Each call replaces the
     * listener on the shared push token manager.
     */
    protected void startLogin() {
        loginModel = new UserLoginModel(username, hashedPassword);

        pushTokenManager.setTokenListener(new PushTokenListener() {
            @Override
            public void onTokenFailed() {
                syncServiceHelper.startLogin(loginModel);
            }

            @Override
            public void onTokenReceived(String token) {
                loginModel.setPushToken(token);
                syncServiceHelper.startLogin(loginModel);
            }
        });
        pushTokenManager.requestToken(getActivity());
    }

    /**
     * Always marks the login field, whatever input the message is about, and shows its underline
     * so the error can be seen.
     */
    protected void showFieldError(int resourceId) {
        loginField.setHideUnderline(false);
        loginField.setError(getString(resourceId));
    }

    /**
     * The save result is only logged; ResolvingResultCallbacks may start a resolution under
     * request code 1, which onActivityResult here does not handle.
     */
    protected void requestSmartLockSave() {
        if (credential == null || !apiClient.isConnected()) {
            return;
        }

        Auth.CredentialsApi.save(apiClient, credential).setResultCallback(
                new ResolvingResultCallbacks<Status>(getActivity(), 1) {
                    @Override
                    public void onUnresolvableFailure(@NonNull Status status) {
                        DebugLog.logDebug("UserFragment", "onUnresolvableFailure");
                        DebugLog.logDebug("UserFragment", "status message: "
                                + status.getStatusMessage());
                    }

                    @Override
                    public void onSuccess(@NonNull Status status) {
                        DebugLog.logDebug("UserFragment", "onSuccess");
                        DebugLog.logDebug("UserFragment", "status message: "
                                + status.getStatusMessage());
                    }
                });
    }

    protected void showToast(int resourceId) {
        Toast.makeText(getActivity(), resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Only request code 2, the Smart Lock credential read, is handled: on RESULT_OK the returned
     * Credential fills the form, otherwise the outcome is logged. LoginActivity forwards its
     * results here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                fillCredentials(credential);
            } else {
                DebugLog.logInfo("UserFragment", "Credential Read: NOT OK");
            }
        }
    }

    /**
     * Any configuration change switches to a compact form: the top margin drops to zero, the
     * password hint is hidden and the login field takes focus. The form's layout params must be
     * FrameLayout params or the cast throws.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout line = (LinearLayout) getView().findViewById(R.id.passwordAndLoginViews);
        TextView passwordInformation =
                (TextView) getView().findViewById(R.id.textViewPasswordInformation);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) line.getLayoutParams();
        params.topMargin = 0;
        line.setLayoutParams(params);
        passwordInformation.setVisibility(View.INVISIBLE);
        loginField.requestFocus();
    }

    /**
     * enableAutoManage ties the client's connection to the activity lifecycle and routes
     * connection failures to onConnectionFailed, which ignores them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPreferencesAndServices();

        apiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.user_fragment, container, false);
        bindViews(v);
        return v;
    }

    /**
     * removeListener pairs with the addListener in initPreferencesAndServices, so sync results
     * stop reaching this fragment once it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        syncServiceHelper.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Play services are checked both here and in onStart.
        pushTokenManager.checkPlayServices(getActivity());
    }

    /**
     * Callbacks with no bundle or no "bundle_action" string are dropped; each other callback goes
     * to the subclass with its action and result code.
     */
    @Override
    public void onServiceCallback(int resultCode, Bundle data) {
        if (data == null || data.getString("bundle_action") == null) {
            return;
        }
        String action = data.getString("bundle_action");

        if (action != null) {
            onServiceAction(action, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        pushTokenManager.checkPlayServices(getActivity());
    }

}
