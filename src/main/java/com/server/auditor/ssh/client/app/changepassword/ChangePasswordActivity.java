/*
 * Builds a password-change form in code, checks its three fields and the network on the main
 * thread, and hands valid input to ChangePasswordHelper. The helper reports back through the
 * Callback methods this activity implements. A progress dialog is shown from submit until either
 * callback runs, and the activity closes only on success.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.util.AppUtils;

/**
 * Asks for the current password and a new one (twice) and changes the account password.
 */
public class ChangePasswordActivity extends SshBaseFragmentActivity implements ChangePasswordHelper.Callback {

    private EditText mCurrentPassword;
    private EditText mNewPassword;
    private EditText mRepeatPassword;
    private ProgressDialogHelper mProgressDialog;
    private ChangePasswordHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_password);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 density-independent pixels to pixels; on a screen with density 2.0 this
        // gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mCurrentPassword = addPasswordField(layout, R.string.current_password_hint);
        mNewPassword = addPasswordField(layout, R.string.new_password_hint);
        mRepeatPassword = addPasswordField(layout, R.string.repeat_password_hint);
        Button button = new Button(this);
        button.setText(R.string.change_password);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(button);
        setContentView(layout);
        mProgressDialog = new ProgressDialogHelper(this, "", getString(R.string.progressdialog_login), false);
        // The activity is its own callback, so onPasswordChanged and onPasswordChangeFailed run
        // against this activity's fields and dialog.
        mHelper = new ChangePasswordHelper(this, this);
    }

    private EditText addPasswordField(LinearLayout layout, int hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // Text input with the password variation, so the typed characters are masked.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(field);
        return field;
    }

    /**
     * The checks stop at the first failure, in the order current, new, repeat, network, so only
     * one field shows an error at a time. An empty repeat field with a non-empty new password is
     * reported as a mismatch, not as a required field.
     */
    final void submit() {
        String current = mCurrentPassword.getText().toString();
        String password = mNewPassword.getText().toString();
        if (TextUtils.isEmpty(current)) {
            mCurrentPassword.setError(getString(R.string.required_field));
        } else if (TextUtils.isEmpty(password)) {
            mNewPassword.setError(getString(R.string.required_field));
        } else if (!password.equals(mRepeatPassword.getText().toString())) {
            mRepeatPassword.setError(getString(R.string.passwords_do_not_match));
        } else if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.toast_internet_available, Toast.LENGTH_LONG).show();
        } else {
            // The dialog is dismissed in both callbacks, so every path through the helper has to
            // end in one of them.
            mProgressDialog.show();
            mHelper.changePassword(current, password);
        }
    }

    @Override
    public void onPasswordChanged() {
        mProgressDialog.dismiss();
        Toast.makeText(this, R.string.password_changed, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onPasswordChangeFailed(boolean wrongPassword) {
        mProgressDialog.dismiss();
        if (wrongPassword) {
            mCurrentPassword.setError(getString(R.string.error_wrong_login_password));
        } else {
            Toast.makeText(this, R.string.unexcpected_error, Toast.LENGTH_LONG).show();
        }
    }
}
