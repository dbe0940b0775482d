/*
 * Drives the two-factor flows over one TwoFactorDialog at a time. startRegistration goes from the
 * install prompt to the phone page, a register call, the code page and an enable call;
 * disableTwoFactor asks for a code and sends the disable call; requestToken only hands the typed
 * code back to its caller. Every entry point replaces the dialog field through createDialog, so
 * showError, setLoading, setOnCancelListener and dismiss act on the latest dialog and do nothing
 * before the first. Retrofit calls are queued with enqueue, each callback hides the progress
 * overlay, and error bodies are parsed with Gson into models whose message is shown on the prompt.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthyToken;
import com.server.auditor.ssh.client.synchronization.api.models.user.CellPhoneModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.RegisterCellPhoneErrorModel;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwoFactorController {

    /**
     * Null until an entry point runs and replaced on each one, which is why the public helpers
     * check it before use.
     */
    private TwoFactorDialog dialog;
    private Context context;
    /**
     * Told true after the server accepts an enable request and false after it accepts a disable
     * request.
     */
    private StateListener stateListener;

    private Gson gson = new Gson();

    public TwoFactorController(Context context) {
        this.context = context;
    }

    /**
     * Reads the error body as JSON into AuthyTokenErrorModel and shows the first token-error
     * detail on the prompt. Any exception while reading or parsing, such as an empty details
     * array, is caught and printed, and then no message is shown.
     */
    private void handleAuthyError(Response<Void> response) {
        try {
            AuthyTokenErrorModel errorModel = gson.fromJson(response.errorBody().string(), AuthyTokenErrorModel.class);
            dialog.setPromptError(errorModel.getAuthyTokenErrorDetails()[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay and posts the number to the v3 registration endpoint. Success switches the
     * same dialog to the code page, whose result goes to enableTwoFactor. A transport failure only
     * hides the overlay, leaving the phone page open for another try.
     */
    private void registerPhone(String phone) {
        dialog.showProgress();
        Call<Void> call = RetrofitHelper.getRestInterfacev3().register2fa(new CellPhoneModel(phone));
        call.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                dialog.hideProgress();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.hideProgress();
                if (response.isSuccessful()) {
                    dialog.showAuthyCodeInput(new TwoFactorDialog.ResultCallback<String>() {
                        @Override
                        public void onResult(@Nullable String result) {
                            enableTwoFactor(result);
                        }
                    });
                } else {
                    try {
                        // The phone-specific message is shown when the model reports one;
                        // otherwise its general error is shown.
                        RegisterCellPhoneErrorModel errorModel = gson.fromJson(response.errorBody().string(), RegisterCellPhoneErrorModel.class);
                        if (errorModel.isCellPhoneError()) {
                            dialog.setPromptError(errorModel.getCellPhoneError());
                        } else {
                            dialog.setPromptError(errorModel.getError());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the typed code to the enable endpoint. On success the dialog is closed before the
     * listener is told true; an error response goes to handleAuthyError so the user can type the
     * code again.
     */
    private void enableTwoFactor(String token) {
        dialog.showProgress();
        Call<Void> call = RetrofitHelper.getRestInterfacev3().enable2fa(new AuthyToken(token));
        call.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                dialog.hideProgress();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.hideProgress();
                if (response.isSuccessful()) {
                    dialog.dismiss();
                    if (stateListener != null) {
                        stateListener.onTwoFactorChanged(true);
                    }
                } else {
                    handleAuthyError(response);
                }
            }
        });
    }

    /**
     * Builds a new dialog on every call; the previous reference is overwritten, not dismissed.
     */
    private void createDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = new TwoFactorDialog(context, inflater);
    }

    /**
     * The install page's continue button opens the phone page, and the validated number from that
     * page goes to registerPhone.
     */
    public void startRegistration() {
        createDialog();
        dialog.showInstallAuthy(new TwoFactorDialog.ResultCallback() {
            @Override
            public void onResult(@Nullable Object result) {
                dialog.showPhoneInput(new TwoFactorDialog.ResultCallback<String>() {
                    @Override
                    public void onResult(@Nullable String phone) {
                        registerPhone(phone);
                    }
                });
            }
        });
    }

    /**
     * Reaches only a dialog that already exists, so it has effect only after an entry point; the
     * next createDialog makes a dialog without this listener.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null)
            dialog.setOnCancelListener(listener);
    }

    /**
     * Passes the validated, non-empty code to the callback without calling the server; the dialog
     * stays open, so showError, setLoading and dismiss are the ways to update or close it
     * afterwards.
     */
    public void requestToken(final TokenCallback callback) {
        createDialog();
        dialog.showAuthyCodeInput(new TwoFactorDialog.ResultCallback<String>() {
            @Override
            public void onResult(@Nullable String token) {
                callback.onToken(token);
            }
        });
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Shows why the server refused the two-factor code.
     */
    public void handleAuthyError(String error) {
        showError(error);
    }

    public void showError(String error) {
        if (dialog != null) {
            dialog.setPromptError(error);
        }
    }

    /**
     * true shows the overlay and disables the buttons, false reverses both; nothing happens when
     * no dialog has been created yet.
     */
    public void setLoading(boolean isLoading) {
        if (dialog != null) {
            if (isLoading) {
                dialog.showProgress();
            } else {
                dialog.hideProgress();
            }
        }
    }

    /**
     * Asks for a code on a new dialog and sends it to the disable endpoint. On success the
     * listener is told false before the dialog closes; an error response goes to handleAuthyError,
     * and the overlay is hidden after either outcome.
     */
    public void disableTwoFactor() {
        createDialog();
        dialog.showAuthyCodeInput(new TwoFactorDialog.ResultCallback<String>() {
            @Override
            public void onResult(@Nullable String result) {
                dialog.showProgress();
                Call<Void> call = RetrofitHelper.getRestInterfacev3().disable2fa(new AuthyToken(result));
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        dialog.hideProgress();
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            stateListener.onTwoFactorChanged(false);
                            dialog.dismiss();
                        } else {
                            handleAuthyError(response);
                        }
                        dialog.hideProgress();
                    }
                });
            }
        });
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Package-private, so only code in this package can supply one; it receives the new enabled
     * state.
     */
    interface StateListener {
        void onTwoFactorChanged(boolean isOn);
    }

    /**
     * Receives the code typed on requestToken's page, which has already passed the non-empty
     * check.
     */
    public interface TokenCallback {
        void onToken(String token);
    }
}
