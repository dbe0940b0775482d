/*
 * Builds and shows the SFTP panel's alert dialogs: confirmations and name prompts chosen by a
 * string resource id, a preferences dialog, a transfer-error dialog, a host chooser for SCP and a
 * file-permissions editor. Most dialogs report back through the caller's click listener. The SCP
 * chooser also leaves its choice in fields that the caller reads afterwards through getSelectedUri
 * and getSelectedConnection. The permissions editor keeps its nine check boxes and octal label in
 * fields, so populateViews must run before buildPermissions or the change listener can use them.
 * Preferences are read from the default shared preferences and written with commit.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valmenex.terminal.transport.files.FileModel;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.interfaces.SftpDefaults;
import com.server.auditor.ssh.client.sftp.SftpFragment;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.logging.DebugLog;

import java.net.URI;

public class SftpDialogHelper {

    /**
     * Set by showScpDialog, either automatically or from the radio buttons when the positive
     * button is pressed; stays null until one of those paths picks a side.
     */
    private Connection selectedConnection;
    private URI selectedUri;

    /**
     * Preference key holding the seek bar index of the maximum SCP size, not the size itself; the
     * index points into the max_scp_size string array.
     */
    private String maxSizeKey = "Max_size_limit_scp";

    /**
     * These views belong to the most recently populated permissions dialog; buildPermissions and
     * CheckedChangeListener read them, so they are only valid after populateViews.
     */
    private TextView octalText;
    private CheckBox ownerReadBox, groupReadBox, othersReadBox, ownerWriteBox, groupWriteBox, othersWriteBox, ownerExecBox, groupExecBox, othersExecBox;

    /**
     * Gives the octal digits without a leading zero, for example 0644 becomes "644" and 07 becomes
     * "7".
     */
    private String toOctal(int permissions) {
        return Integer.toOctalString(permissions);
    }

    private void populateViews(final SftpFragment fragment, View layout, FileModel fileModel) {
        TextView ownerText = (TextView) layout.findViewById(R.id.owner_text);
        TextView ownerGroupText = (TextView) layout.findViewById(R.id.owner_group_text);
        octalText = (TextView) layout.findViewById(R.id.octal_text);
        TableLayout ownershipLayout = (TableLayout) layout.findViewById(R.id.ownership_layout);
        int filePermissions = fileModel.getPermissions();

        // Only a split into exactly three space-separated parts is used, with the second part
        // taken as owner and the third as group; any other shape, including double spaces that
        // produce empty parts, hides the whole ownership table.
        String[] colums = fileModel.getColumn(1).split(" ");
        if (colums.length == 3) {
            ownerText.setText(colums[1]);
            ownerGroupText.setText(colums[2]);
        } else {
            ownershipLayout.setVisibility(View.GONE);
        }

        ownerReadBox = (CheckBox) layout.findViewById(R.id.CheckBoxReadO);
        groupReadBox = (CheckBox) layout.findViewById(R.id.CheckBoxReadR);
        othersReadBox = (CheckBox) layout.findViewById(R.id.CheckBoxReadA);

        ownerWriteBox = (CheckBox) layout.findViewById(R.id.checkBoxWriteO);
        groupWriteBox = (CheckBox) layout.findViewById(R.id.checkBoxWriteR);
        othersWriteBox = (CheckBox) layout.findViewById(R.id.checkBoxWriteA);

        ownerExecBox = (CheckBox) layout.findViewById(R.id.CheckBoxExeO);
        groupExecBox = (CheckBox) layout.findViewById(R.id.CheckBoxExeR);
        othersExecBox = (CheckBox) layout.findViewById(R.id.CheckBoxExeA);

        // With a connection id of zero only the owner boxes stay editable; the group and others
        // boxes still show the current bits but cannot be toggled.
        if (fragment.getPresenter().getConnectionId() == 0){
            groupReadBox.setEnabled(false);
            othersReadBox.setEnabled(false);

            groupWriteBox.setEnabled(false);
            othersWriteBox.setEnabled(false);

            groupExecBox.setEnabled(false);
            othersExecBox.setEnabled(false);
        }

        // Standard POSIX mode bits written in hex: 0x0100 is octal 0400 owner read, 0x0080 is 0200
        // owner write, 0x0040 is 0100 owner execute, and so on down to 0x0001, which is others
        // execute.
        ownerReadBox.setChecked((filePermissions & 0x0100) != 0);
        ownerWriteBox.setChecked((filePermissions & 0x0080) != 0);

        groupReadBox.setChecked((filePermissions & 0x0020) != 0);
        groupWriteBox.setChecked((filePermissions & 0x0010) != 0);

        othersReadBox.setChecked((filePermissions & 0x0004) != 0);
        othersWriteBox.setChecked((filePermissions & 0x0002) != 0);
        othersExecBox.setChecked((filePermissions & 0x0001) != 0);

        ownerExecBox.setChecked((filePermissions & 0x0040) != 0);
        groupExecBox.setChecked((filePermissions & 0x0008) != 0);

        // Attached only after the boxes are filled, so the initial setChecked calls above do not
        // trigger recomputation; the label is set once below instead.
        CheckedChangeListener checkedChangeListener = new CheckedChangeListener();
        ownerReadBox.setOnCheckedChangeListener(checkedChangeListener);
        ownerWriteBox.setOnCheckedChangeListener(checkedChangeListener);
        groupReadBox.setOnCheckedChangeListener(checkedChangeListener);
        groupWriteBox.setOnCheckedChangeListener(checkedChangeListener);
        othersReadBox.setOnCheckedChangeListener(checkedChangeListener);
        othersWriteBox.setOnCheckedChangeListener(checkedChangeListener);
        othersExecBox.setOnCheckedChangeListener(checkedChangeListener);

        ownerExecBox.setOnCheckedChangeListener(checkedChangeListener);
        groupExecBox.setOnCheckedChangeListener(checkedChangeListener);

        // Masking with 0777 drops any bits above the nine permission bits, e.g. a mode of 0100644
        // shows as "644".
        octalText.setText(toOctal(filePermissions & 0777));
    }

    /**
     * Rebuilds the mode from the nine boxes alone, so bits outside 0777 in the original file mode
     * are not carried over. Example: owner read and write plus group and others read give
     * 0400+0200+040+04 = 0644, which is 420 decimal.
     */
    private int buildPermissions() {
        int permissions = 0;

        if (ownerReadBox.isChecked()) permissions += 0400;
        if (groupReadBox.isChecked()) permissions += 040;
        if (othersReadBox.isChecked()) permissions += 04;

        if (ownerWriteBox.isChecked()) permissions += 0200;
        if (groupWriteBox.isChecked()) permissions += 020;
        if (othersWriteBox.isChecked()) permissions += 02;

        if (ownerExecBox.isChecked()) permissions += 0100;
        if (groupExecBox.isChecked()) permissions += 010;
        if (othersExecBox.isChecked()) permissions += 01;

        return permissions;

    }

    /**
     * Selects the dialog content by the string resource id in specifedDialog and returns the
     * dialog already shown. editText is only touched for the new-folder and rename ids, and
     * alertDialogView only for the local temp file, new-folder, script and rename ids. An id not
     * handled below throws IllegalArgumentException before anything is shown.
     */
    public Dialog createDialog(final SftpFragment fragment, int specifedDialog, final DialogInterface.OnClickListener listener, final EditText editText, View alertDialogView) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.getActivity());
        // One-element holder so the Done key handlers, created before the dialog exists, can reach
        // the dialog assigned after the switch.
        final AlertDialog[] shownDialog = new AlertDialog[1];
        switch (specifedDialog) {
            case R.string.sftp_delete_dialog_message:
                dialog.setIcon(R.drawable.ic_warning_grey600_36dp);
                dialog.setTitle(R.string.default_dialog_alert_title).setMessage(R.string.sftp_delete_dialog_message);
                // Cancel has no listener, so the caller's listener only ever sees the positive
                // button here.
                dialog.setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);
                break;

            case R.string.sftp_local_temp_file_action:
                // No buttons are added and the dialog cannot be cancelled with back or an outside
                // touch, so closing it is left to the supplied view or to the caller holding the
                // returned dialog.
                dialog.setTitle(R.string.default_dialog_alert_title).setMessage(R.string.sftp_local_temp_file_action).setView(alertDialogView).setCancelable(false);
                break;

            case R.string.sftp_remote_file_action_title:
                dialog.setTitle(R.string.sftp_remote_file_action_title);
                dialog.setMessage(R.string.sftp_remote_file_action_message);
                dialog.setPositiveButton(R.string.sftp_positive_button_text, listener);
                dialog.setNegativeButton(R.string.cancel, null);
                break;

            case R.string.sftp_new_folder_dialog_tile:
                dialog.setTitle(R.string.sftp_new_folder_dialog_tile);
                dialog.setView(alertDialogView);
                dialog.setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);

                // The Done key handler passes the dialog that is created and shown after the
                // switch to the listener.
                editText.setSingleLine();
                editText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard action does not go through the dialog's own button
                        // handling, so the dialog is dismissed explicitly after the listener runs;
                        // returning false lets the editor also perform its default Done handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            listener.onClick(shownDialog[0], DialogInterface.BUTTON_POSITIVE);
                            shownDialog[0].dismiss();
                        }
                        return false;
                    }
                });
                editText.setHint(R.string.folder_name_hint);

                break;
            case R.string.script:
                dialog.setTitle(R.string.script);
                dialog.setView(alertDialogView);
                // Both buttons go to the same listener, which must tell them apart by the which
                // argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
                dialog.setPositiveButton(R.string.put, listener).setNegativeButton(R.string.cancel, listener);

                break;

            case R.string.sftp_rename_dialog_title:
                dialog.setTitle(R.string.sftp_rename_dialog_title);
                dialog.setView(alertDialogView);
                dialog.setPositiveButton(R.string.ok, listener)
                        .setNegativeButton(R.string.cancel, null);
                // The Done key handler passes the dialog that is created and shown after the
                // switch to the listener.
                editText.setSingleLine();
                editText.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Same Done handling as the new-folder case; without the explicit dismiss
                        // the dialog would stay open after the listener ran.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            listener.onClick(shownDialog[0], DialogInterface.BUTTON_POSITIVE);
                            shownDialog[0].dismiss();
                        }
                        return false;
                    }
                });
                editText.setHint(R.string.hint_name);
                break;

            default:
                throw new IllegalArgumentException("'int res' param has no diclaration");
        }
        // The holder is filled before show, so the Done handlers never see a null dialog once the
        // user can type.
        AlertDialog alert = dialog.create();
        shownDialog[0] = alert;
        alert.show();
        return alert;
    }

    public URI getSelectedUri() {
        return selectedUri;
    }

    /**
     * Does nothing when context is null. The seek bar value is saved as soon as the user releases
     * it, regardless of OK or Cancel, while the two check boxes are saved only by OK.
     */
    public void showSettingsDialog(Context context, DialogInterface.OnClickListener listener) {
        if (context != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.preferences);
            builder.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.sftp_settings, null);
            builder.setView(view);

            final CheckBox showHiddenFilesCheckBox = (CheckBox) view.findViewById(R.id.checkBox_hide_files);
            final CheckBox moreInfoCheckBox = (CheckBox) view.findViewById(R.id.checkBox_hide_info);

            // Both flags default to true when never saved.
            showHiddenFilesCheckBox.setChecked(preferences.getBoolean("show_hidden_settings", true));
            moreInfoCheckBox.setChecked(preferences.getBoolean("more_info_for_files", true));

            final String[] possibleValuesArray = context.getResources().getStringArray(R.array.max_scp_size);


            final TextView seekBarText = (TextView) view.findViewById(R.id.textViewMaxSize);

            SeekBar maxScpSizeSeekBar = (SeekBar) view.findViewById(R.id.seekBarMaxSize);
            // Seek bar positions map one to one onto the array entries, so with five entries the
            // range is 0 to 4 and progress indexes a valid entry.
            maxScpSizeSeekBar.setMax(possibleValuesArray.length - 1);
            maxScpSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBarText.setText(possibleValuesArray[progress]);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Stores the index, not the displayed text; commit writes synchronously.
                    preferences.edit().putInt(maxSizeKey, seekBar.getProgress()).commit();
                }
            });

            // The default is the middle entry, e.g. index 2 of a five-entry array or index 3 of
            // six. The label is also set directly on the next line, so it is filled without
            // relying on the change listener.
            maxScpSizeSeekBar.setProgress(preferences.getInt(maxSizeKey, possibleValuesArray.length / 2));
            seekBarText.setText(possibleValuesArray[preferences.getInt(maxSizeKey, possibleValuesArray.length / 2)]);


            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is called only when at least one check box differs from what is
                    // stored, so pressing OK with no change neither writes nor notifies.
                    if (preferences.getBoolean("show_hidden_settings", true) != showHiddenFilesCheckBox.isChecked() ||
                            preferences.getBoolean("more_info_for_files", true) != moreInfoCheckBox.isChecked()) {
                        preferences.edit().putBoolean("show_hidden_settings", showHiddenFilesCheckBox.isChecked()).
                                putBoolean("more_info_for_files", moreInfoCheckBox.isChecked()).commit();
                        listener.onClick(dialog, which);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Logs and returns when context is null. The dialog cannot be cancelled, so it closes only
     * through one of the four buttons.
     */
    public void showTransferErrorDialog(Context context, View.OnClickListener listener, String file, String source, TransferAction action) {
        if (context == null) {
            DebugLog.logError("SFTP Dialog Helper", "showTransferErrorAlertDialog, context == null");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.sftp_error_dialog_title).setCancelable(false);
            View view = LayoutInflater.from(context).inflate(R.layout.sftp_dialog_error_transfer, null);

            Button btnSkip = (Button) view.findViewById(R.id.btnSkip);
            Button btnSkipAll = (Button) view.findViewById(R.id.btnSkipAll);
            Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);

            builder.setView(view);

            // The remove action uses its own message, and every other action uses the transfer
            // message; both format the file and source into the string.
            if (action == TransferAction.remove) {
                builder.setMessage(context.getString(R.string.sftp_error_message_remove_file, file, source));
            } else
                builder.setMessage(context.getString(R.string.sftp_error_message_transfer_file, file, source));

            final AlertDialog dialog = builder.create();
            dialog.show();

            // All four buttons share this handler: it dismisses the dialog first and then passes
            // the clicked view on, so the caller tells skip, skip all, retry and cancel apart by
            // the view.
            View.OnClickListener onClicklistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(v);
                }
            };

            btnSkip.setOnClickListener(onClicklistener);
            btnSkipAll.setOnClickListener(onClicklistener);
            btnRetry.setOnClickListener(onClicklistener);
            btnCancel.setOnClickListener(onClicklistener);
        }
    }

    /**
     * Decides which of the two panels' connections an SCP action should use. The choice is made
     * without asking, and the radio group is hidden, when the terminal's current URI matches one
     * side, when both sides share a URI, or when either side has an active connection, with the
     * first side preferred. Otherwise the user picks with the radios, and the choice is stored
     * when the positive button is pressed.
     */
    public void showScpDialog(final SftpFragment fragment, final DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener dismisslistener, final SftpFragment otherFragment) {

        String message = fragment.getString(R.string.sftp_scp_dialog_message);
        View view = View.inflate(fragment.getActivity(), R.layout.sftp_dialog_scp, null);
        TextView mesView = ((TextView) view.findViewById(R.id.textViewMessage));
        mesView.setText(message);
        final RadioButton radio1 = ((RadioButton) view.findViewById(R.id.radioFirstUri));
        final RadioButton radio2 = ((RadioButton) view.findViewById(R.id.radioSecondUri));
        radio1.setText(fragment.getPresenter().getConnection().getUri().getAuthority());
        radio2.setText(otherFragment.getPresenter().getConnection().getUri().getAuthority());

        // Outside TerminalActivity the preselection stays at the default URI, which the next check
        // treats as no preselection.
        URI preselected = SftpDefaults.DEFAULT_URI;

        if (fragment.getActivity() instanceof TerminalActivity) {
            preselected = ((TerminalActivity) fragment.getActivity()).getCurrentUri();
        }

        // A preselected URI that matches neither side leaves the choice open.
        if (!preselected.equals(SftpDefaults.DEFAULT_URI)) {
            if (preselected.equals(fragment.getPresenter().getConnection().getUri())) {
                selectedConnection = fragment.getPresenter().getConnection();
                selectedUri = preselected;
                ((View) radio1.getParent().getParent()).setVisibility(View.GONE);
            } else if (preselected.equals(otherFragment.getPresenter().getConnection().getUri())) {
                selectedConnection = otherFragment.getPresenter().getConnection();
                selectedUri = preselected;
                ((View) radio1.getParent().getParent()).setVisibility(View.GONE);
            }
        }

        // Runs after the preselection: when both panels use the same URI the first panel's
        // connection is taken.
        if (fragment.getPresenter().getConnection().getUri().equals(otherFragment.getPresenter().getConnection().getUri())) {
            selectedConnection = fragment.getPresenter().getConnection();
            selectedUri = fragment.getPresenter().getConnection().getUri();
            ((View) radio1.getParent().getParent()).setVisibility(View.GONE);
        }

        // Fallback when nothing has been decided yet: the first panel is chosen when it has an
        // active connection, otherwise the second panel when it has one. If neither has one the
        // radios stay visible.
        if (selectedUri == null) {
            if (fragment.getPresenter().getActiveConnection() != null) {
                selectedConnection = fragment.getPresenter().getConnection();
                selectedUri = fragment.getPresenter().getConnection().getUri();
                ((View) radio1.getParent().getParent()).setVisibility(View.GONE);
            } else if (otherFragment.getPresenter().getActiveConnection() != null) {
                selectedConnection = otherFragment.getPresenter().getConnection();
                selectedUri = otherFragment.getPresenter().getConnection().getUri();
                ((View) radio1.getParent().getParent()).setVisibility(View.GONE);
            }
        }

        // Only the positive button fills in an undecided choice. It takes the first panel when
        // radio1 is checked and the second panel otherwise, including when neither radio is
        // checked. The negative button passes through untouched, and both buttons reach the
        // caller's listener.
        DialogInterface.OnClickListener scpListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (selectedUri == null) {
                            if (radio1.isChecked()) {
                                selectedUri = fragment.getPresenter().getConnection().getUri();
                                selectedConnection = fragment.getPresenter().getConnection();
                            } else {
                                selectedUri = otherFragment.getPresenter().getConnection().getUri();
                                selectedConnection = otherFragment.getPresenter().getConnection();
                            }
                        }
                }
                listener.onClick(dialog, which);
            }
        };

        // Cancelling with back or an outside touch goes to dismisslistener instead of the click
        // listener.
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.sftp_scp_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.sftp_scp_positive_button_text, scpListener)
                .setNegativeButton(R.string.sftp_scp_negative_button_text, scpListener)
                .setOnCancelListener(dismisslistener)
                .show();
    }

    /**
     * Edits the mode bits and the name in one dialog. Save first asks the presenter to set the
     * permissions under the original name and then to rename the file to whatever the name field
     * holds, even when the name is unchanged.
     */
    public void showPermissionsDialog(final SftpFragment fragment, final FileModel fileModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.permissions_title);
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.permissions_dialog_table, null);
        final EditText nameEdit = (EditText) layout.findViewById(R.id.file_name); //file name

        nameEdit.setText(fileModel.getName()); //populate this with the real file name
        //setup the layout views, their text, on click listeners etc...
        populateViews(fragment, layout, fileModel);

        layout.requestFocus();
        builder.setView(layout);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the check box fields that populateViews filled for this dialog.
                int permissions = buildPermissions();
                fragment.getPresenter().setPermissions(fileModel.getName(), permissions);
                fragment.getPresenter().renameFile(fileModel.getName(), nameEdit.getText().toString());
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public Connection getSelectedConnection() {
        return selectedConnection;
    }

    /**
     * Selects the message of showTransferErrorDialog; only remove has its own text.
     */
    public enum TransferAction {
        remove, transfer
    }

    /**
     * Keeps the octal label in step with the boxes by rebuilding the mode from all nine boxes on
     * each toggle, rather than adjusting a single bit.
     */
    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int permissions = buildPermissions();
            octalText.setText(toOctal(permissions));
        }
    }
}
