/*
 * Runs the sign-in screen on top of BaseLoginFragment. On each start it asks the Google
 * Credentials API for a saved password login, hands a hit to fillCredentials, and starts a
 * resolution when the API asks for one. Valid input becomes a Credential, the progress dialog is
 * shown and startLogin runs; the service's replies come back through onServiceAction, keyed by
 * action string. A successful login dismisses the two-factor prompt and passes the result to
 * handleApiKey, whose listener marks the session logged in. A failed login is decoded from its
 * JSON body into a token prompt, a token error, a blocked-account dialog or a wrong-password
 * error. A reset-password dialog checks network and email format before asking the service for a
 * reset.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.EmailUtils;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;

import java.net.HttpURLConnection;

public class LoginFragment extends BaseLoginFragment {

    /**
     * Created in onCreate, so it is only usable after that; its loading state is set true when a
     * token is submitted and false when the next login reply arrives.
     */
    TwoFactorController twoFactorAuth;
    /**
     * Read from the arguments in onCreate; when true, a successful login also asks the sync
     * service to update the subscription.
     */
    private boolean isNeedUpdateSubscription;

    /**
     * Keeps the flag in the arguments bundle rather than a field, because Android restores a
     * fragment's arguments when it recreates the fragment.
     */
    public static LoginFragment newInstance(boolean isNeedUpdateSubscription) {

        Bundle args = new Bundle();
        args.putBoolean("is_need_update_subscription", isNeedUpdateSubscription);

        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(args);
        return loginFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when no bundle was set, so this fragment has to be built through
        // newInstance.
        isNeedUpdateSubscription = getArguments().getBoolean("is_need_update_subscription");
        twoFactorAuth = new TwoFactorController(getActivity());
    }

    @Override
    protected void bindViews(View rootview) {
        super.bindViews(rootview);
        // The top-level layout carries the registration price banner, which RegistrationFragment
        // shows and the login screen hides.
        rootview.findViewById(R.id.topLevelLayout).setVisibility(View.GONE);
        setupForgotPasswordButton(rootview);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen asks for saved credentials again.
        requestSavedCredentials();
    }

    @Override
    protected void onServiceAction(String action, int resultCode, Bundle resultData) {
        switch (action) {
            case "action_login":
                // Any login reply ends a pending token submission, so the two-factor prompt stops
                // loading on both success and failure.
                twoFactorAuth.setLoading(false);
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    continueLogin(resultData);
                    // Called as soon as continueLogin returns, not from the key-stored listener.
                    updateSubscription2();
                } else {
                    String errorBody = resultData.getString("bundle_error_body");
                    handleLoginError(resultCode, errorBody);
                    // Runs after handleLoginError, so the progress dialog closes even when the
                    // error body cannot be parsed.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                break;
            case "action_reset_password":
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Only 201 Created shows the instructions toast; any other code closes the
                // progress dialog with no message.
                if (resultCode == HttpURLConnection.HTTP_CREATED) {
                    showToast(R.string.toast_password_reset_instructions);
                }
                break;
        }
    }

    /**
     * Turns a failed login reply into UI feedback, using the HTTP code and the JSON body together
     * to pick the case.
     */
    private void handleLoginError(int code, String errorBody) {
        try {
            // A null or empty body gives a null model, which carries nothing to act on, so the
            // method returns early in that case.
            UserLoginErrorModel userLoginErrorModel = new Gson().fromJson(errorBody, UserLoginErrorModel.class);
            if (userLoginErrorModel == null) {
                return;
            }
            // 487: the server asks for a two-factor token or rejected the given one
            if (code == 487) {
                // The token callback stores the entered token in the shared loginModel and sends
                // the same login again, so its reply comes back through onServiceAction as another
                // login action.
                if (userLoginErrorModel.isAuthiCodeRequired()) {
                    twoFactorAuth.requestToken(new TwoFactorController.TokenCallback() {
                        @Override
                        public void onToken(String tokenText) {
                            twoFactorAuth.setLoading(true);
                            loginModel.setAuthyToken(tokenText);
                            syncServiceHelper.startLogin(loginModel);
                        }
                    });
                } else if (userLoginErrorModel.isAuthyCode()) {
                    twoFactorAuth.showError(userLoginErrorModel.getAuthyError());
                }
            } else {
                // For any code other than 487, a blocked account gets a dialog and every other
                // case is reported as a wrong login or password.
                if (userLoginErrorModel.isAuthBlocked()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    ConfirmDialogBuilder confirmDialog = new ConfirmDialogBuilder(dialogBuilder);
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    };
                    confirmDialog.buildAuthBlockedDialog()
                            .setPositiveButton(R.string.ok, clickListener)
                            .show();
                } else {
                    // The error is shown both through the base field-error display and on the
                    // password field itself, with its underline made visible.
                    showFieldError(R.string.error_wrong_login_password);
                    passwordField.setHideUnderline(false);
                    passwordField.setError(getString(R.string.error_wrong_login_password));
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the status carries no resolution; otherwise the result reaches the hosting
     * activity's onActivityResult with request code 2.
     */
    private void startResolution(Status status) {
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(getActivity(), 2);
            } catch (IntentSender.SendIntentException e) {
                DebugLog.logError("LoginFragment", "STATUS: Failed to send resolution." + e);
            }
        }
    }

    private boolean isInputValid(final MaterialEditText usernameView) {
        // Network is checked before the format, so an offline device gets the toast and no field
        // error.
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.toast_internet_available);
            return false;
        }
        return validateFormat(usernameView);
    }

    private boolean validateFormat(MaterialEditText usernameView) {
        return new MaterialEditTextValidator(usernameView).validate(R.string.error_incorrect_format,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String value) {
                        // The empty check runs first, so isValidEmail only sees non-empty text.
                        return !TextUtils.isEmpty(value) && EmailUtils.isValidEmail(value);
                    }
                });
    }

    @Override
    protected boolean validateAndCollectInput() {
        // Short-circuit: the field checks run only after the base validation passes.
        if (super.validateAndCollectInput() && validateLoginFields()) {
            loginWithCredential();
        }
        // Always returns false; when validation passes, the login is started from inside this
        // method instead.
        return false;
    }

    private void continueLogin(Bundle resultData) {
        // The two-factor prompt is closed before the key is handled, and the session is marked
        // logged in only once the key-stored listener fires.
        twoFactorAuth.dismiss();
        handleApiKey(new KeyStoredListener() {
            @Override
            public void onKeyStored() {
                onLoginKeyStored();
            }

        }, resultData);

    }

    private void setupForgotPasswordButton(View rootview) {
        Button buttonForgotPassword = (Button) rootview.findViewById(R.id.buttonForgotPassword);
        buttonForgotPassword.setVisibility(View.VISIBLE);
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current login field text pre-fills the dialog, so the user does not retype
                // the email.
                final String username = loginField.getText().toString();
                showResetPasswordDialog(username);
            }
        });
    }

    final void showResetPasswordDialog(@Nullable String username) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        final LinearLayout layout = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        final MaterialEditText usernameView = (MaterialEditText) layout.findViewById(R.id.editTextDialog);
        usernameView.setText(username);
        usernameView.setHint(R.string.email_hint);
        final AlertDialog alertDialog = alertDialogBuilder
                .setTitle(R.string.reset_password_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputValid(usernameView)) {
                    // The email is trimmed before it is sent, but validation ran on the untrimmed
                    // text.
                    resetPassword(usernameView.getText().toString().trim());
                    alertDialog.dismiss();
                }
            }
        });
    }

    final void resetPassword(String username) {
        // The dialog shown here is closed by the action_reset_password branch of onServiceAction.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        syncServiceHelper.resetPassword(username);
    }

    private boolean validateLoginFields() {
        // Both results are stored before they are combined, so both validators always run and both
        // fields can show their errors at once.
        boolean loginCheckOK = loginValidator.validate(R.string.error_incorrect_format, new ValidationRule<String>() {
            @Override
            public boolean isValid(String value) {
                return !TextUtils.isEmpty(value) && EmailUtils.isValidEmail(value);
            }
        });

        boolean passwordCheckOK = passwordValidator.validate(R.string.required_field,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String value) {
                        return !TextUtils.isEmpty(value);
                    }
                });
        return loginCheckOK && passwordCheckOK;
    }

    final void onLoginKeyStored() {
        SessionManager.getInstance().onUserLoggedIn();
    }

    public void loginWithCredential() {
        // Uses the inherited username together with the raw password text and stores the result in
        // the inherited credential field before startLogin runs.
        credential = new Credential.Builder(username)
                .setPassword(passwordField.getText().toString())
                .build();
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        startLogin();
    }

    void requestSavedCredentials() {
        CredentialRequest credentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        // Success passes the saved credential on, RESOLUTION_REQUIRED starts the resolution flow,
        // and any other status is only logged.
        Auth.CredentialsApi.request(apiClient, credentialRequest).setResultCallback(new ResultCallback<CredentialRequestResult>() {
            @Override
            public void onResult(CredentialRequestResult result) {
                Status status = result.getStatus();
                if (status.isSuccess()) {
                    fillCredentials(result.getCredential());

                } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    startResolution(status);
                } else {
                    DebugLog.logWarning("LoginFragment", "Unexpected status code: " + status.getStatusCode());
                }
            }
        });
    }

    private void updateSubscription2() {
        if (isNeedUpdateSubscription) {
            // Uses the app-wide sync service helper rather than the inherited syncServiceHelper
            // field, and passes null as its second argument.
            AppComponent.getInstance().getSyncServiceHelper().updateSubscription(getActivity(), null);
        }
    }
}
