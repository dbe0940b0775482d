/*
 * Shows the connection-flow dialogs for one request at a time. handleIntent reads the action and
 * the extras put there by SessionLauncher, builds a DialogInfo and chooses which dialog to show.
 * Each dialog's callbacks answer through the request's ResultReceiver using numeric codes.
 * finishSession closes the activity and reports 7 for success or 9 for dismissal, and the receiver
 * then advances the launcher's queue. Later requests reach the same instance through onNewIntent,
 * and connection log lines arrive through the event bus.
 */
package com.server.auditor.ssh.client.session;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.events.ConnectionLogsEvent;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.analytics.events.ConnectionFlowEvents;

import org.greenrobot.eventbus.Subscribe;

/**
 * Generic activity for prompting user for various types of information: password,
 * passphrase etc.
 *
 */
public class SshUserInfoActivity extends Activity {
    private ConnectionFlowDialog dialogHelper;
    private DialogInfo request;
    private long startTime;

    /**
     * Written by SessionLauncher before each launch, and read only when the intent extras carry no
     * connection.
     */
    public static DialogInfo currentRequest;

    private void createDialogHelper() {
        this.dialogHelper = new ConnectionFlowDialog(this, getLayoutInflater());
    }

    /**
     * Called from both onCreate and onNewIntent, so each new intent replaces request and the
     * dialog helper's info.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Crashlytics.logException(new NullPointerException("Intent can't be null."));
            return;
        }

        // A bring-to-front intent closes the activity when it arrives in onCreate; onNewIntent
        // ignores such intents instead.
        if ("action_simply_bring_to_front".equals(intent.getAction())) {
            finish();
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Crashlytics.logException(new NullPointerException("Bundle can't be null. Action = " + getIntent().getAction()));
            return;
        }

        String action = intent.getAction();
        String message = extras.getString("message", "");
        boolean isTerminalSession = extras.getBoolean("isTerminalSession", false);
        boolean isShowLogs = extras.getBoolean("isShowLogs", false);
        Connection connection = extras.getParcelable("extra_host_id"); // can be null at this point
        int sessionId = extras.getInt("extra_session_id", -1);
        ResultReceiver resultReceiver = extras.getParcelable("handler");
        HostAppModel chainingHost = extras.getParcelable("chaining_host");
        request = new DialogInfo(connection, sessionId, chainingHost, action, message, isTerminalSession, isShowLogs, resultReceiver);
        if (connection == null) {
            Crashlytics.logException(new NullPointerException("Bundle in SshUserInfo is corrupted; \nBundle = " + extras + "\n DialogInfo = " + request));
            // When the connection is missing, the whole request built from the extras is replaced
            // by the last launched request.
            request = currentRequest;
        }
        dialogHelper.setDialogInfo(request);

        if ("show_connection_logs".equals(request.action)) {
            showProgressDialog();
        } else if ("action_success".equals(request.action)) {
            dialogHelper.updateConnected();
            // Measures the milliseconds since onCreate recorded startTime.
            ConnectionFlowEvents.trackTimeBeforeDialogDismissed(System.currentTimeMillis() - startTime);
            // The connected state stays visible for 1000 ms before the session is finished with
            // code 7.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    finishSession(false);
                }

            }, 1000);

        } else {
            // Prompts wait 2000 ms while the log view is showing; otherwise they are posted with
            // no delay.
            int delay = dialogHelper.isLogShowing() ? 2000 : 0;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // If the activity has begun finishing before the delayed task runs, the
                    // request is reported as dismissed with code 9 and no dialog is shown. An
                    // action that matches none of the branches shows nothing.
                    if (isFinishing()) {
                        request.resultReceiver.send(9, null);
                    } else if ("action_prompt_connection_type".equals(request.action)) {
                        showConnectionTypeDialog();
                    } else if ("action_prompt_username".equals(request.action)) {
                        showUsernameDialog();
                    } else if ("action_prompt_password".equals(request.action)) {
                        showPasswordDialog();
                    } else if ("action_prompt_passphrase".equals(request.action)) {
                        showPassphraseDialog();
                    } else if ("action_prompt_keyboard_interactive".equals(request.action)) {
                        showKeyboardInteractiveDialog();
                    } else if ("action_prompt_yes_no".equals(request.action)) {
                        showYesNoDialog();
                    } else if ("action_failed".equals(request.action))  {
                        handleFailure();
                    }
                }

            }, delay);

        }



    }

    /**
     * Saves the dialog state and dismisses it before finishing, and overridePendingTransition(0,
     * 0) suppresses the exit animation. isDismissed selects code 9; otherwise code 7 is sent.
     */
    private void finishSession(boolean isDismissed) {
        dialogHelper.notifySaveState(isDismissed, request.isTerminalSession);
        dialogHelper.dismiss();

        finish();
        overridePendingTransition(0, 0);
        if (isDismissed) {
            request.resultReceiver.send(9, null);
        } else {
            request.resultReceiver.send(7, null);
        }
    }

    private void showConnectionTypeDialog() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Once a type is picked, the dialog can no longer be cancelled. A click on any
                // view id other than the two layouts keeps the ssh default.
                dialogHelper.makeNonCancelable();

                ConnectionType connectionType = ConnectionType.ssh;

                switch (view.getId()) {
                    case R.id.ssh_layout:
                        connectionType = ConnectionType.ssh;
                        break;
                    case R.id.telnet_layout:
                        connectionType = ConnectionType.telnet;
                        break;
                }

                Bundle data = new Bundle();
                data.putString("connection_type", connectionType.name());
                request.resultReceiver.send(10, data);

                showProgressDialog();
            }

        };
        dialogHelper.showConnectionType(listener);
    }

    private void showUsernameDialog() {
        DialogCallback<Parcelable> callback = new DialogCallback<Parcelable>() {

            @Override
            public void onCancel() {
                ConnectionFlowEvents.trackDialogCanceled("Request Username Dialog");
                finishSession(true);
            }

            @Override
            public void onConfirm(@Nullable Parcelable identity) {
                Bundle data = new Bundle();
                data.putParcelable("identity", identity);
                request.resultReceiver.send(5, data);
                showProgressDialog();
            }

        };
        dialogHelper.showUsernameRequest(callback);
    }

    private void showPasswordDialog() {
        DialogCallback<String> callback = new DialogCallback<String>() {

            @Override
            public void onCancel() {
                ConnectionFlowEvents.trackDialogCanceled("Request Password Dialog");
                // Code 2 cancels the waiting acceptor in SshUserInfo, and finishSession then adds
                // code 9, which reports the dismissal and advances the queue.
                request.resultReceiver.send(2, null);
                finishSession(true);
            }

            @Override
            public void onConfirm(@Nullable String password) {
                Bundle data = new Bundle();
                data.putString("password", password);
                // The answer code goes first and code 1 second, because the receiver must store
                // the password before accept resumes the session.
                request.resultReceiver.send(3, data);
                request.resultReceiver.send(1, null);
                showProgressDialog();
            }

        };
        dialogHelper.showPasswordRequest(callback);
    }

    private void showPassphraseDialog() {
        DialogCallback<String> callback = new DialogCallback<String>() {

            @Override
            public void onCancel() {
                ConnectionFlowEvents.trackDialogCanceled("Request Passphrase Dialog");
                request.resultReceiver.send(2, null);
                finishSession(true);
            }
            @Override
            public void onConfirm(@Nullable String passPhrase) {
                Bundle data = new Bundle();
                data.putString("passphrase", passPhrase);
                request.resultReceiver.send(4, data);
                // Same order as the password dialog: code 4 stores the passphrase, then code 1
                // accepts.
                request.resultReceiver.send(1, null);
                showProgressDialog();
            }

        };
        dialogHelper.showPassphraseRequest(callback);
    }

    private void showKeyboardInteractiveDialog() {
        DialogCallback<String> callback = new DialogCallback<String>() {

            @Override
            public void onCancel() {
                request.resultReceiver.send(2, null);
                finishSession(true);
            }
            @Override
            public void onConfirm(@Nullable String response) {
                Bundle data = new Bundle();
                data.putString("password", response);
                // The keyboard-interactive reply travels under the "password" key with code 8,
                // which SshUserInfo stores as the keyboard answer rather than the password.
                request.resultReceiver.send(8, data);
                request.resultReceiver.send(1, null);
                showProgressDialog();
            }

        };
        dialogHelper.showKeyboardInteractiveRequest(callback);
    }

    private void showYesNoDialog() {
        DialogCallback<Void> callback = new DialogCallback<Void>() {

            @Override
            public void onCancel() {
                ConnectionFlowEvents.trackDialogCanceled("Request Fingerprint Dialog");
                request.resultReceiver.send(2, null);
                finishSession(true);
            }

            @Override
            public void onConfirm(@Nullable Void v) {
                // Confirming the fingerprint only accepts; no value is sent.
                request.resultReceiver.send(1, null);
                showProgressDialog();
            }

        };
        dialogHelper.requestFingerprint(callback);
    }

    /**
     * The callbacks are swapped relative to the other dialogs: cancel requests a retry (code 6)
     * and shows progress, while confirm finishes the session with code 7 rather than 9.
     */
    private void showRetryDialog() {
        DialogCallback<Void> callback = new DialogCallback<Void>() {

            @Override
            public void onCancel() {
                ConnectionFlowEvents.trackDialogCanceled("Retry Dialog");
                request.resultReceiver.send(6, null);
                showProgressDialog();
            }

            @Override
            public void onConfirm(@Nullable Void v) {
                finishSession(false);
            }

        };
        dialogHelper.showConnectionFailed(callback);
    }

    /**
     * Cancelling the progress dialog dismisses the session with code 9; confirm does nothing.
     * isShowLogs chooses between the log view and the blackout view.
     */
    private void showProgressDialog() {
        DialogCallback<Void> abortCallback = new DialogCallback<Void>() {

            @Override
            public void onCancel() {
                ConnectionFlowEvents.trackDialogCanceled("While Progress");
                finishSession(true);
            }

            @Override
            public void onConfirm(@Nullable Void v) {

            }

        };
        if (request.isShowLogs) {
            dialogHelper.showConnecting(abortCallback);
        } else {
            dialogHelper.showConnectingWithBlackout(abortCallback);
        }
    }

    private void handleFailure() {
        // A failure with a message offers the retry dialog. A null or empty message finishes at
        // once with code 7, the same code as success.
        if (request.message != null && !request.message.isEmpty()) {
            showRetryDialog();
        } else {
            finishSession(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConnectionFlowEvents.trackOrientationChanged(newConfig, dialogHelper.getDialogName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialogHelper();
        handleIntent(getIntent());
        // Log events are received from here until onDestroy unregisters the activity.
        EventBusHolder.getEventBus().register(this);
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A bring-to-front intent leaves the current dialog and request untouched.
        if ("action_simply_bring_to_front".equals(intent.getAction())) {
            return;
        }

        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    @Subscribe
    public void onUpdateConnectionLogs(ConnectionLogsEvent event) {
        // Appends each received log line to the dialog.
        dialogHelper.appendLog(event.log);
    }

    public interface DialogCallback<T> {
        void onConfirm(@Nullable T data);
        void onCancel();
    }

}
