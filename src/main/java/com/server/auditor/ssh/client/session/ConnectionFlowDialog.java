/*
 * Runs one AlertDialog through the steps of opening a remote session: choosing SSH or Telnet,
 * asking for a username, password, key passphrase or keyboard-interactive answer, confirming a
 * host fingerprint, and showing connecting, log, failed and connected pages. All pages live in one
 * inflated layout, and a ViewFlipper picks which child is visible. Most show methods set the state
 * text, flip to their page, show the dialog and then rewire the positive and negative buttons to
 * the caller's DialogCallback. setDialogInfo must run before any method that reads dialogInfo,
 * because those use it without a null check. Log lines build up in logText and are drawn only
 * while the log page is visible.
 */
package com.server.auditor.ssh.client.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.analytics.events.ConnectionFlowEvents;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class ConnectionFlowDialog {
    /**
     * Set only by setDialogInfo; later methods use it without a null check.
     */
    private DialogInfo dialogInfo;
    private TextView stateView;
    private AlertDialog alertDialog;
    private View rootView;
    private Context context;
    /**
     * Grows with every appendLog call, each entry preceded by a newline, and is redrawn by
     * showConnecting.
     */
    private String logText = "";
    /**
     * Analytics screen name of the last page requested through a public method, returned by
     * getDialogName.
     */
    private String dialogName = "";
    private ViewFlipper flipper;
    /**
     * Last input prepared by setupUsernameInput or setupPasswordInput, handed to
     * DialogHelper.notifySaveState; null until a prompt has been built.
     */
    private View focusedEditText;
    private ProgressBar progressBar;

    /**
     * An IME action on a prompt field clicks the positive button, so Done or Enter submits exactly
     * like OK; returning true consumes the action.
     */
    private TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                }
            };

    /**
     * The layout is inflated with no parent because createDialog hands it to the AlertDialog as
     * its view, and createDialog must run before any code touches alertDialog.
     */
    public ConnectionFlowDialog(Context context, LayoutInflater inflater) {
        this.context = context;
        rootView = inflater.inflate(R.layout.connection_flow_dialog, null);
        ConnectionFlowEvents.attachUxMistakeListeners(rootView);
        createDialog();
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // Below Lollipop both progress drawables are tinted with the accent color using SRC_IN,
        // which keeps each drawable's shape and replaces its color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getProgressDrawable().setColorFilter(
                    ContextCompat.getColor(this.context, R.color.accent_dark), PorterDuff.Mode.SRC_IN);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this.context, R.color.accent_dark), PorterDuff.Mode.SRC_IN);
        }
        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        stateView = (TextView) rootView.findViewById(R.id.state);
    }

    /**
     * A null id hides the button; otherwise the button is shown with that string resource.
     * AlertDialog creates its buttons only when first shown, which is why the prompt pages call
     * showAndFocus before setButtons.
     */
    private void setButton(int type, Integer id) {
        if (id == null)
            alertDialog.getButton(type).setVisibility(View.GONE);
        else {
            alertDialog.getButton(type).setVisibility(View.VISIBLE);
            alertDialog.getButton(type).setText(id);
        }
    }

    /**
     * Builds command-style summaries for the SSH and Telnet rows; the alias wins over the host.
     * Example: host "srv", user "root", port 2222 gives the SSH prefix plus "root@srv -p 2222";
     * with no SSH properties it is prefix plus "srv -p 22".
     */
    private void updateConnectionInfo(View v) {
        TextView sshInfo = (TextView) v.findViewById(R.id.ssh_info_text_view);
        TextView telnetInfo = (TextView) v.findViewById(R.id.telnet_info_text_view);
        String host = dialogInfo.target.getAlias();
        if(TextUtils.isEmpty(host))
            host = dialogInfo.target.getHost();

        String ssh = context.getString(R.string.ssh_);
        SshProperties sshProperties = dialogInfo.target.getSshProperties();

        // The Mosh prefix replaces the SSH prefix, but the user and port are appended the same
        // way.
        if (sshProperties != null) {
            if (sshProperties.isUseMosh()) {
                ssh = context.getString(R.string.mosh_);
            }
            String user = sshProperties.getUser();
            if (!TextUtils.isEmpty(user)) {
                ssh += String.format("%s@", user);
            }
            int port = sshProperties.getPortOrDefaultValue();
            ssh += host + " -p " + String.valueOf(port);
        } else {
            ssh += String.format("%s -p 22", host);
        }

        String telnet = context.getString(R.string.telnet_);
        TelnetProperties telnetProperties = dialogInfo.target.getTelnetProperties();

        // Telnet username "admin" with a port of null or 0 gives the Telnet prefix plus " -l admin
        // srv 23"; with no Telnet properties at all, no port is appended.
        if (telnetProperties != null
                && telnetProperties.getIdentity() != null
                && !TextUtils.isEmpty(telnetProperties.getIdentity().getUsername())) {
            telnet += String.format(" -l %s ", telnetProperties.getIdentity().getUsername());
        }

        telnet += host;

        if (telnetProperties != null) {
            final String port;
            if (telnetProperties.getPort() == null || telnetProperties.getPort() == 0) {
                port = "23";
            } else {
                port = String.valueOf(telnetProperties.getPort());
            }
            telnet += String.format(" %s", port);
        }

        sshInfo.setText(ssh);
        telnetInfo.setText(telnet);
    }

    /**
     * The field is masked while its transformation method is non-null. Each click swaps the method
     * and the icon, reports the new visibility (true means revealed), and puts the cursor back at
     * the end of the text.
     */
    private void setupPasswordToggle(View layout, final EditText editText) {
        final ImageView toggleButton = (ImageView) layout.findViewById(R.id.edit_text_button);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setImageResource(R.drawable.ic_show_password);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText.getTransformationMethod() != null) {
                    ConnectionFlowEvents.trackPasswordVisibilityToggled(true);
                    toggleButton.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    editText.setTransformationMethod(null);
                    editText.setSelection(editText.length());
                } else {
                    ConnectionFlowEvents.trackPasswordVisibilityToggled(false);
                    editText.setTransformationMethod(new PasswordTransformationMethod());
                    toggleButton.setImageResource(R.drawable.ic_show_password);
                    editText.setSelection(editText.length());
                }
            }
        });
    }

    /**
     * Shared by the password and keyboard-interactive pages. Empty input shows an error and leaves
     * the dialog open. Otherwise the callback gets the input first, then the password is stored
     * with the session id if the visible save box is ticked, and the save choice is tracked either
     * way.
     */
    private void showInputPrompt(final View layout, final SshUserInfoActivity.DialogCallback callback) {
        flipper.setDisplayedChild(flipper.indexOfChild(layout));
        final EditText editText = setupPasswordInput(layout);
        showAndFocus(editText);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = editText.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    callback.onConfirm(input);
                    boolean saveChecked = isSaveChecked(layout);
                    if (saveChecked) {
                        CredentialSaver.updatePassword(dialogInfo.target,
                                dialogInfo.sessionId,
                                input);
                    }
                    ConnectionFlowEvents.trackPasswordSaved(saveChecked);
                } else {
                    editText.setError(context.getString(R.string.required_field));
                }
            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                callback.onCancel();
            }
        };
        setButtons(R.string.ok, R.string.cancel, okListener, cancelListener);
    }

    /**
     * Shows the dialog, lets the window resize for the soft keyboard, and styles both buttons.
     * With an input, the accessibility events are posted so they fire after the pending layout
     * pass, and focus is requested.
     */
    private void showAndFocus(@Nullable final EditText input) {
        alertDialog.show();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.accent));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.accent));
        if (input != null) {
            DialogHelper.prepareInput(context);
            input.post(new Runnable() {
                @Override
                public void run() {
                    input.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    input.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            });
            input.requestFocus();
        }
    }

    /**
     * Identity host and username take priority over the target's. A non-empty username is merged
     * with the host through the host_format string; otherwise only the host is shown.
     */
    private void fillHostName(TextView hostNameTextView) {
        String hostname;
        String username;
        if (dialogInfo.identity != null) {
            hostname = dialogInfo.identity.getHost();
            username = dialogInfo.identity.getUsername();
        } else {
            hostname = dialogInfo.target.getHost();
            username = dialogInfo.target.getSafeSshProperties().getUser();
        }

        if (username != null && !username.isEmpty()) {
            hostname = String.format(context.getString(R.string.host_format), username, hostname);
        }

        hostNameTextView.setText(hostname);
    }

    /**
     * Replacing the buttons' own click listeners means a click no longer dismisses the dialog by
     * itself; only the given listeners react, and a null label hides that button.
     */
    private void setButtons(@Nullable Integer yes, @Nullable Integer no, View.OnClickListener yesListener, View.OnClickListener noListener) {
        setButton(AlertDialog.BUTTON_POSITIVE, yes);
        setButton(AlertDialog.BUTTON_NEGATIVE, no);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(yesListener);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(noListener);
    }

    /**
     * Each newline in the message is doubled to space out the lines. Connect confirms with a null
     * value and Cancel calls onCancel.
     */
    private void showFingerprintPrompt(String message, final SshUserInfoActivity.DialogCallback callback) {
        stateView.setText(context.getString(R.string.requesting_fingerprint));

        View fingerprintLayout = rootView.findViewById(R.id.messageLayout);
        flipper.setDisplayedChild(flipper.indexOfChild(fingerprintLayout));
        TextView textView = (TextView) fingerprintLayout.findViewById(R.id.message);
        textView.setText(message.replaceAll("\n", "\n\n"));

        showAndFocus((EditText) null);
        setButtons(R.string.connect, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onConfirm(null);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
            }
        });
    }

    /**
     * Reuses password_layout. The generic label is hidden and the server's message goes into the
     * keyboard-interactive text view instead.
     */
    private View createKeyboardInteractivePrompt(String message) {
        stateView.setText(context.getString(R.string.keyboard_interactive_request));

        View layout = rootView.findViewById(R.id.password_layout);
        View v = new DialogLayoutBuilder(layout).showHostname(true)
                .showKeyboardMessage(true)
                .showMessage(true)
                .build();
        View editText = v.findViewById(R.id.edit_text_message);
        editText.setVisibility(View.GONE);
        TextView messageView = (TextView) v.findViewById(R.id.keyboard_interactive_message);
        messageView.setText(message);
        TextView hostname = (TextView) v.findViewById(R.id.hostname_text_view);
        fillHostName(hostname);
        return v;
    }

    /**
     * The clear button starts hidden. Typing reveals it, hides the identity list and shows the
     * save checkbox. Clearing empties the field and brings the list back.
     */
    private EditText setupUsernameInput(final View view) {
        final EditText editText = (EditText) view.findViewById(R.id.authPromptEditText);
        editText.setOnEditorActionListener(editorActionListener);
        final ImageView resetUsernameImg = (ImageView) view.findViewById(R.id.edit_text_button);
        final ListView lv = (ListView) view.findViewById(R.id.identity_list_view);
        final LinearLayout checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
        resetUsernameImg.setVisibility(View.GONE);
        resetUsernameImg.setImageResource(R.drawable.ic_cancel);
        resetUsernameImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkboxLayout.setVisibility(View.GONE);
                resetUsernameImg.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                editText.setText("");
            }
        });
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count is the number of characters just inserted. Typing one letter gives 1 and
                // switches the view; pasting "root" gives 4 and leaves the list visible;
                // setText("") on reset gives 0, so the reset is not undone.
                if (count == 1) {
                    resetUsernameImg.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                    checkboxLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        focusedEditText = editText;
        return editText;
    }

    /**
     * The only page that touching outside can cancel. Cancelling reports the save state, dismisses
     * the dialog, finishes the activity with no transition animation, and sends code 9 with no
     * bundle through resultReceiver.
     */
    private void showConnectionTypeChoice(View.OnClickListener connectionClickListener) {
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                notifySaveState(true, dialogInfo.isTerminalSession);
                dismiss();
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(0, 0);
                dialogInfo.resultReceiver.send(9, null);
            }
        });

        stateView.setText(context.getString(R.string.determining_connection_type));

        View layout = rootView.findViewById(R.id.connection_type_layout);
        flipper.setDisplayedChild(flipper.indexOfChild(layout));

        LinearLayout sshLayout = (LinearLayout) layout.findViewById(R.id.ssh_layout);
        LinearLayout telnetLayout = (LinearLayout) layout.findViewById(R.id.telnet_layout);

        SshProperties sshProperties = dialogInfo.target.getSafeSshProperties();
        if (sshProperties.isUseMosh()) {
            TextView moshLabel = (TextView) sshLayout.findViewById(R.id.ssh_mosh_text_view);
            moshLabel.setText(R.string.mosh_dialog_title);
        }

        updateConnectionInfo(layout);
        // Both rows share one listener, so it must tell SSH from Telnet by the clicked view. Both
        // dialog buttons are hidden here.
        sshLayout.setOnClickListener(connectionClickListener);
        telnetLayout.setOnClickListener(connectionClickListener);
        showAndFocus((EditText) null);
        setButtons(null, null, null, null);
    }

    /**
     * A new IdentityAdapter is attached on each call. A tap stores the tapped position in the
     * adapter and redraws the rows so the selection shows.
     */
    private ListView setupIdentityList(View view) {
        final ListView lv = (ListView) view.findViewById(R.id.identity_list_view);
        final IdentityAdapter adapter = new IdentityAdapter(context);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int idx, long l) {
                lv.requestFocus();
                adapter.setSelectedPosition(idx);
                adapter.notifyDataSetChanged();
            }
        });
        return lv;
    }

    /**
     * Fills the log page with the given text and posts the scroll, so it jumps to the bottom after
     * the new text has been laid out.
     */
    private void showLog(String currentLog) {
        View layout = rootView.findViewById(R.id.log_layout);
        flipper.setDisplayedChild(flipper.indexOfChild(layout));
        final ScrollView scrollView = (ScrollView) layout.findViewById(R.id.log_scroll_view);
        final TextView logTextView = (TextView) layout.findViewById(R.id.log_text_view);
        logTextView.setText(currentLog);
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        showAndFocus((EditText) null);
    }

    /**
     * The save-username checkbox appears only when the target has a positive host id; a null or
     * non-positive id hides it.
     */
    private void setupUsernameView(View layout) {
        View v  = new DialogLayoutBuilder(layout).showHostname(true)
                .showMessage(true)
                .showCheckBox(true)
                .build();
        TextView hostname = (TextView) v.findViewById(R.id.hostname_text_view);
        TextView message = (TextView) v.findViewById(R.id.edit_text_message);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        fillHostName(hostname);
        message.setText(context.getString(R.string.username));
        if (dialogInfo.target.getHostId() == null || dialogInfo.target.getHostId() <= 0) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setHint(context.getString(R.string.save_username));
        }
    }

    /**
     * The prompt layouts are reused, so the field is cleared of any earlier entry. The input type
     * masks the text, and the toggle is attached here.
     */
    private EditText setupPasswordInput(View view) {
        EditText editText = (EditText) view.findViewById(R.id.authPromptEditText);
        editText.setOnEditorActionListener(editorActionListener);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setText("");
        setupPasswordToggle(view, editText);
        focusedEditText = editText;
        return editText;
    }

    /**
     * Buttons are created with null listeners; setButtons attaches the real handlers later. Back
     * and outside touches cannot cancel until showConnectionTypeChoice allows it.
     */
    private void createDialog() {
        alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null)
                .create();
        alertDialog.setView(rootView);
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The key label is shown only when an identity is present, and the save-passphrase checkbox is
     * always offered on this page.
     */
    private void setupPassphraseView(View layout) {

        View v = new DialogLayoutBuilder(layout).showHostname(true)
                .showKeyText(true)
                .showMessage(true)
                .showPasswordCheckBox(true)
                .build();
        TextView hostname = (TextView) v.findViewById(R.id.hostname_text_view);
        TextView keyName = (TextView) v.findViewById(R.id.keyTextView);
        TextView message = (TextView) v.findViewById(R.id.edit_text_message);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        fillHostName(hostname);
        if (dialogInfo.identity != null) {
            keyName.setText(dialogInfo.identity.getSshKeyLabel());
        }
        message.setText(context.getString(R.string.pass_phrase));
        checkBox.setHint(context.getString(R.string.save_passphrase));
    }

    /**
     * Host targets get an operating-system icon. The alias is shown when non-empty, else the host
     * name.
     */
    private void updateHostHeader() {
        if (dialogInfo.target instanceof Host) {
            ImageView icon = (ImageView) rootView.findViewById(R.id.host_icon);
            icon.setImageDrawable(OsIconProvider.fromOsModelType(((Host) dialogInfo.target).getOsModelType()).getDrawable(context));
        }

        if (dialogInfo.target != null) {
            String hostname = dialogInfo.target.getHost();
            if (!TextUtils.isEmpty(dialogInfo.target.getAlias())) {
                hostname = dialogInfo.target.getAlias();
            }

            TextView alias = (TextView) rootView.findViewById(R.id.alias);
            alias.setText(hostname);
        } else {
            // No target to show: report it and close the activity.
            Crashlytics.logException(new NullPointerException("DialogInfo = " + dialogInfo));
            ((SshUserInfoActivity) context).finish();
        }

    }

    /**
     * Saving needs the checkbox row visible as well as the box ticked, so a tick left in a hidden
     * row is ignored; for example, the username row is hidden while the identity list is shown.
     */
    private boolean isSaveChecked(View layout) {
        LinearLayout checkboxLayout = (LinearLayout) layout.findViewById(R.id.checkbox_layout);
        CheckBox saveCheckBox = (CheckBox) layout.findViewById(R.id.checkbox);
        return checkboxLayout.getVisibility() == View.VISIBLE && saveCheckBox.isChecked();
    }

    /**
     * Removes the overlay shown by showConnectingWithBlackout and stops the indeterminate progress
     * animation.
     */
    private void hideBlackout() {
        rootView.findViewById(R.id.blackout_layout).setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
    }

    private View createPasswordPrompt() {
        stateView.setText(context.getString(R.string.requesting_password));

        View passwordLayout = rootView.findViewById(R.id.password_layout);
        // The save-password box is offered only when the host id is positive, matching the
        // username page rule.
        boolean showCheckBox = dialogInfo.target.getHostId() != null && dialogInfo.target.getHostId() > 0;
        View v = new DialogLayoutBuilder(passwordLayout).showHostname(true)
                .showMessage(true)
                .showPasswordCheckBox(showCheckBox)
                .build();
        TextView hostname = (TextView) v.findViewById(R.id.hostname_text_view);
        TextView message = (TextView) v.findViewById(R.id.edit_text_message);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        fillHostName(hostname);
        message.setText(context.getString(R.string.prompt_password));
        checkBox.setHint(context.getString(R.string.save_password));
        return v;
    }

    /**
     * On OK, an identity picked from the visible list wins. Otherwise the typed name is wrapped in
     * a new Identity with null second and third fields and false, saved first if the box is
     * ticked, and then confirmed; empty input shows an error.
     */
    private void showUsernamePrompt(final SshUserInfoActivity.DialogCallback callback) {
        stateView.setText(context.getString(R.string.requesting_username));
        final View layout = rootView.findViewById(R.id.username_layout);
        flipper.setDisplayedChild(flipper.indexOfChild(layout));
        setupUsernameView(layout);
        final EditText editText = setupUsernameInput(layout);
        final ListView lv = setupIdentityList(layout);
        showAndFocus(editText);
        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lv.getVisibility() == View.VISIBLE && lv.getCheckedItemCount() != 0) {
                    Identity identity = (Identity) lv.getAdapter().getItem(lv.getCheckedItemPosition());
                    ConnectionFlowEvents.trackIdentitySelectedFromList();
                    callback.onConfirm(identity);
                } else {
                    String input = editText.getText().toString();
                    if (!TextUtils.isEmpty(input)) {
                        ConnectionFlowEvents.trackRedundantUsername(input);

                        Identity identity = new Identity(input, null, null, false);
                        boolean saveChecked = isSaveChecked(layout);
                        if (saveChecked) {
                            CredentialSaver.updateUsername(dialogInfo.target, input);
                        }
                        ConnectionFlowEvents.trackUsernameSaved(saveChecked);

                        callback.onConfirm(identity);
                    } else {
                        editText.setError(context.getString(R.string.required_field));
                    }
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
            }
        };
        setButtons(R.string.ok, R.string.cancel, okListener, cancelListener);
    }

    /**
     * Unlike the password page, the callback runs before the optional save and no save event is
     * tracked. Empty input shows an error and keeps the dialog open.
     */
    private void showPassphrasePrompt(final SshUserInfoActivity.DialogCallback callback) {
        stateView.setText(context.getString(R.string.requesting_passphrase));
        final View layout = rootView.findViewById(R.id.passphrase_layout);
        flipper.setDisplayedChild(flipper.indexOfChild(layout));
        final EditText editText = setupPasswordInput(layout);
        setupPassphraseView(layout);
        showAndFocus(editText);

        View.OnClickListener okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String input = editText.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    callback.onConfirm(input);
                    boolean saveChecked = isSaveChecked(layout);
                    if (saveChecked) {
                        CredentialSaver.updateKeyPassphrase(dialogInfo.target, input);
                    }
                } else {
                    editText.setError(context.getString(R.string.required_field));
                }
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        };
        setButtons(R.string.ok, R.string.cancel, okListener, cancelListener);
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Each public request method records its screen name and sends it to analytics before drawing
     * the page.
     */
    public void showConnectionType(View.OnClickListener connectionClickListener) {
        dialogName = "Request Connection Type Dialog";
        AnalyticsTracker.getInstance().sendScreen(dialogName);
        showConnectionTypeChoice(connectionClickListener);
    }

    public void showUsernameRequest(final SshUserInfoActivity.DialogCallback callback) {
        dialogName = "Request Username Dialog";
        AnalyticsTracker.getInstance().sendScreen(dialogName);
        showUsernamePrompt(callback);
    }

    /**
     * Must be called before any prompt method. It fills the header from the target and removes the
     * blackout overlay.
     */
    public void setDialogInfo(DialogInfo dialogInfo) {
        this.dialogInfo = dialogInfo;
        updateHostHeader();
        hideBlackout();
    }

    /**
     * The text always builds up; for example, an empty log plus appendLog("a") gives "\na". The
     * view is refreshed only while the log page is displayed; otherwise showConnecting draws the
     * whole text later.
     */
    public void appendLog(String log) {
        logText += "\n";
        logText += log;
        View logLayout = rootView.findViewById(R.id.log_layout);
        if (flipper.getDisplayedChild() == flipper.indexOfChild(logLayout)) {
            final ScrollView scrollView = (ScrollView) logLayout.findViewById(R.id.log_scroll_view);
            final TextView logTextView = (TextView) logLayout.findViewById(R.id.log_text_view);
            logTextView.setText(logText);
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Passes the last prepared input field, which is still null if no prompt has been built.
     */
    public void notifySaveState(boolean canSave, boolean saveRequested) {
        DialogHelper.notifySaveState(context, focusedEditText, canSave, saveRequested);
    }

    public void showPasswordRequest(final SshUserInfoActivity.DialogCallback callback) {
        dialogName = "Request Password Dialog";
        AnalyticsTracker.getInstance().sendScreen(dialogName);
        showInputPrompt(createPasswordPrompt(), callback);
    }

    public boolean isLogShowing() {
        View logLayout = rootView.findViewById(R.id.log_layout);
        // Showing the log page is not enough; dialogInfo.isShowLogs must also be true. dialogInfo
        // must be set before this method is called.
        return dialogInfo.isShowLogs && flipper.getDisplayedChild() == flipper.indexOfChild(logLayout);
    }

    public String getDialogName() {
        return dialogName;
    }

    public void showPassphraseRequest(final SshUserInfoActivity.DialogCallback callback) {
        dialogName = "Request Passphrase Dialog";
        AnalyticsTracker.getInstance().sendScreen(dialogName);
        showPassphrasePrompt(callback);
    }

    /**
     * Does nothing unless the dialog is showing. INVISIBLE keeps the buttons' space in the layout,
     * so it does not collapse.
     */
    public void updateConnected() {
        if (alertDialog.isShowing()) {
            if (dialogInfo.target instanceof Host) {
                ImageView icon = (ImageView) rootView.findViewById(R.id.host_icon);
                icon.setImageDrawable(OsIconProvider.fromOsModelType(((Host) dialogInfo.target).getOsModelType()).getConnectedIcon(context));
            }

            stateView.setText(context.getString(R.string.connected));
            flipper.setDisplayedChild(flipper.indexOfChild(rootView.findViewById(R.id.empty_layout)));

            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
        }
    }

    public void showKeyboardInteractiveRequest(final SshUserInfoActivity.DialogCallback callback) {
        dialogName = "Request Keyboard-Interactive Dialog";
        AnalyticsTracker.getInstance().sendScreen(dialogName);
        showInputPrompt(createKeyboardInteractivePrompt(dialogInfo.message), callback);
    }

    /**
     * Replaces the cancel listener set by showConnectionTypeChoice with a no-op and blocks Back
     * and outside touches again.
     */
    public void makeNonCancelable() {
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
    }

    public void requestFingerprint(final SshUserInfoActivity.DialogCallback callback) {
        dialogName = "Request Fingerprint Dialog";
        AnalyticsTracker.getInstance().sendScreen(dialogName);
        showFingerprintPrompt(dialogInfo.message, callback);
    }

    /**
     * Shows dialogInfo.message on the log page, not the built-up logText. The positive button
     * confirms with null and the retry-labelled negative button calls onCancel.
     */
    public void showConnectionFailed(final SshUserInfoActivity.DialogCallback callback) {
        stateView.setText(context.getString(R.string.connection_failed));
        showLog(dialogInfo.message);

        setButtons(R.string.ok, R.string.retry_dialog_button_text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onConfirm(null);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.onCancel();
                    }
                });
    }

    /**
     * Redraws the whole built-up log and leaves only Cancel visible.
     */
    public void showConnecting(final SshUserInfoActivity.DialogCallback callback) {
        stateView.setText(context.getString(R.string.connecting));
        showLog(logText);

        setButtons(null, R.string.cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
            }
        });
    }

    /**
     * Shows the overlay and an indeterminate progress bar without flipping pages or calling show;
     * only Cancel stays, wired to onCancel.
     */
    public void showConnectingWithBlackout(final SshUserInfoActivity.DialogCallback callback) {
        stateView.setText(context.getString(R.string.connecting));
        rootView.findViewById(R.id.blackout_layout).setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        setButtons(null, R.string.cancel, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
            }
        });
    }
}
