/*
 * Handles the OK button of the change-username dialog. When the input passes the fragment's
 * network and format checks, it stores the trimmed name on the fragment, shows a loading dialog,
 * sends the change request and closes the dialog. The name and the loading dialog are kept in
 * fragment fields because the asynchronous reply handler later reads the name and dismisses that
 * dialog.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.app.AlertDialog;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameModel;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

final class ChangeUsernameDialogListener implements View.OnClickListener {

    private final UserProfileFragment fragment;
    private final MaterialEditTextValidator validator;
    private final MaterialEditText editText;
    private final AlertDialog dialog;

    private ChangeUsernameDialogListener(UserProfileFragment fragment, MaterialEditTextValidator validator, MaterialEditText editText, AlertDialog dialog) {
        this.fragment = fragment;
        this.validator = validator;
        this.editText = editText;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(UserProfileFragment fragment, MaterialEditTextValidator validator, MaterialEditText editText, AlertDialog alertDialog) {
        return new ChangeUsernameDialogListener(fragment, validator, editText, alertDialog);
    }

    @Override
    public void onClick(View v) {
        // A failed check does nothing here, so the dialog stays open for the user to try again.
        if (fragment.validateUsernameInput(validator)) {
            fragment.newUsername = editText.getText().toString().trim();

            fragment.loadingDialog = new ProgressDialogHelper(fragment.getActivity(), "Loading… Please wait.");
            fragment.loadingDialog.show();

            ChangeUsernameModel changeUsernameBody = new ChangeUsernameModel(fragment.newUsername);

            fragment.requestUsernameChange(changeUsernameBody);

            dialog.dismiss();
        }
    }
}
