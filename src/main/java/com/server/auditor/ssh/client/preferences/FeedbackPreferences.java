/*
 * Handles the three feedback links in settings. setup finds each preference, gives the rate item a
 * summary built from the installed version, and registers this object for clicks.
 * onPreferenceClick first logs a contact action with trackContactAction, then starts an intent: a
 * market view for rating, an email chooser, or a web view for the site. The rating path catches
 * ActivityNotFoundException and shows a toast instead; if the activity starts, it records the
 * current app version under "last_reviewed_version".
 */
package com.server.auditor.ssh.client.preferences;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.MarketUtils;

public class FeedbackPreferences extends BasePreferenceHandler implements Preference.OnPreferenceClickListener{

    private Preference rateItPreference;
    private Preference visitSitePreference;
    private Preference emailPreference;

    public FeedbackPreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    private void setupRateItPreference() {
        rateItPreference = findPreference(R.string.settings_key_rate_it);
        try {
            // Looks up this app's own package with no extra flags. If the lookup throws
            // NameNotFoundException, the stack trace is printed and the summary keeps its earlier
            // value, and the click listener is still attached.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            rateItPreference.setSummary(String.format(context.getString(R.string.settings_rate_summary), packageInfo.versionName) + "\nRelease by Sam Example");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        rateItPreference.setOnPreferenceClickListener(this);
    }

    private void setupVisitSitePreference() {
        visitSitePreference = findPreference(R.string.settings_key_visit_site);
        visitSitePreference.setOnPreferenceClickListener(this);
    }

    private void setupEmailPreference() {
        emailPreference = findPreference(R.string.settings_key_send_email);
        emailPreference.setOnPreferenceClickListener(this);
    }


    @Override
    public void setup() {
        setupRateItPreference();
        setupVisitSitePreference();
        setupEmailPreference();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == rateItPreference) {
            trackContactAction(context.getString(R.string.settings_label_rate_us));
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketUtils.getMarketUrl(context.getApplicationContext())));
            try {
                context.startActivity(intent);
                // The version is saved only after startActivity returns without throwing, so a
                // device with no market app records nothing.
                preferences.edit().putString("last_reviewed_version", AppUtils.getAppVersion(context.getApplicationContext())).apply();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.no_have_market), Toast.LENGTH_LONG).show();
            }
        } else if (preference == emailPreference) {
            trackContactAction(context.getString(R.string.settings_label_email_us));
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(context.getString(R.string.sa_mail_to)));
            // The mailto URI comes from a string resource, and the chooser lets the user pick
            // which email app handles ACTION_SENDTO.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_email_client)));
        } else if (preference == this.visitSitePreference) {
            trackContactAction(context.getString(R.string.settings_label_visit_us));
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.termius_web_site)));
            context.startActivity(intent);
        }

        // Returning false lets any default click handling for the preference continue.
        return false;
    }
}
