/*
 * Shows a one-time notice dialog at a fixed width, with an OK button and a link that opens a web
 * page taken from a string resource. show decides from launch-tracking preferences whether the
 * notice applies. In both outcomes it records a flag, so later calls never show the notice again.
 * The class itself handles clicks on both buttons of the inflated layout.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;

public class BrandingDialog implements View.OnClickListener{
    private Context context;
    private SharedPreferences preferences;
    private AlertDialog dialog;

    private LayoutInflater inflater;

    public BrandingDialog(Context context) {
        this.context = context;
        this.preferences = AppComponent.getInstance().getPreferences();
        inflater = LayoutInflater.from(this.context);
    }

    private void bindViews(View v) {
        TextView findOutValue = (TextView) v.findViewById(R.id.brandingMoreDetailsBtn);
        findOutValue.setText(Html.fromHtml(context.getString(R.string.find_out_more_at_termius_com)));
        v.findViewById(R.id.btnOkay).setOnClickListener(this);
        v.findViewById(R.id.brandingMoreDetailsBtn).setOnClickListener(this);
    }

    private boolean shouldShow() {
        // These values are written elsewhere. A missing launch count reads as 0 and a missing
        // first-launch time reads as -1.
        int launchCount = this.preferences.getInt("com.server.auditor.ssh.client.utils.dialog.AppRater.launch_count", 0);
        long firstLaunch = this.preferences.getLong("date_firstlaunch", -1);
        boolean flag = this.preferences.getBoolean("rebranding_dialog_already_shown", false);

        // The notice shows only when the flag is unset and either the launch count is above zero
        // or the first-launch value is exactly 0. For example, count 0 with no stored first launch
        // (-1) gives false.
        return (launchCount > 0 || firstLaunch == 0) && !flag;
    }

    public boolean show() {
        if (shouldShow()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = inflater.inflate(R.layout.dialog_branding_layout, null);
            builder.setView(v);
            // The dialog is created before bindViews runs, so the OK handler in onClick has a
            // dialog to cancel.
            dialog = builder.create();
            bindViews(v);
            dialog.show();
            // Window attributes are copied from the live dialog, and only width, height and
            // gravity are replaced. The width is a dimension resource in pixels.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_branding_width);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            preferences.edit().putBoolean("rebranding_dialog_already_shown", true).apply();
            return true;
        }
        // The flag is set even when nothing was shown, so after any call to show, shouldShow
        // returns false from then on.
        preferences.edit().putBoolean("rebranding_dialog_already_shown", true).apply();
        return false;
    }

    @Override
    public void onClick(View source) {
        switch(source.getId()) {
            case R.id.brandingMoreDetailsBtn: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.termius_web_site)));
                context.startActivity(intent);
                break;
            }
            case R.id.btnOkay: {
                // Guarded because the dialog may already have been dismissed some other way.
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
                break;
            }
            default:
                break;
        }
    }
}
