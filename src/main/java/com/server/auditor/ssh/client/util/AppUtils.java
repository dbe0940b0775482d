/*
 * Static helpers used across the app. They read package info, mask and format connection text,
 * check connectivity and prompt for it, toggle the soft keyboard, and set analytics flags in
 * preferences. None of them keeps state; each works through the Context or preferences passed in.
 */
package com.server.auditor.ssh.client.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;

import java.net.URI;

public class AppUtils {

    public static String getAppVersion(Context context) {
        // An unknown package leaves the version as the empty string instead of failing.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return version;
    }

    public static String maskString(String str) {
        // One dot per character: "ab" gives two dots.
        return (str == null) ? null : str.replaceAll(".", "\u2022");
    }

    public static String formatUserHost(String host, String user, Integer port) {
        String userHost = host;
        // The port is shown only when it is neither null, 22 nor 0. For example, host "srv", user
        // "root" and port 2222 give "root@srv:2222", while port 22 gives "root@srv". Without a
        // user, the host is returned alone.
        if (port != null && port != 22 && port != 0) { //port is not equal to 0 or 22 (22 is default port number)
            if (!TextUtils.isEmpty(user)) { //if user is not null or empty then prefix will look like: username@
                userHost = String.format("%s@%s:%d", user, host, port);
            }
        } else {
            if (!TextUtils.isEmpty(user)) {
                userHost = String.format("%s@%s", user, host);
            }
        }
        return userHost;
    }

    public static String formatUri(URI uri) {
        // getUserInfo supplies the user part; a URI without one gives null, which leaves just the
        // host in the result.
        return formatUserHost(uri.getHost(), uri.getUserInfo(), uri.getPort());
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        // Having no active network at all, or one that is not connected, both count as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * @return true if there is network available, otherwise shows confirm dialog and opens network settings
     */
    public static boolean checkNetworkOrPrompt(final Context context) {

        // The dialog is shown without waiting for an answer, so the caller gets false at once,
        // whatever the user picks.
        if (!AppUtils.isNetworkConnected(context)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons share this listener. Only the positive one opens the Wi-Fi
                    // settings; the negative one just lets the dialog close.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            new ConfirmDialogBuilder(dialogBuilder)
                    .getBuilder()
                    .setPositiveButton(android.R.string.yes, listener)
                    .setNegativeButton(android.R.string.no, listener)
                    .create()
                    .show();

            return false;
        }
        return true;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Because this is a
        // toggle, calling it while the keyboard is already shown hides it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Being a toggle, this hides the keyboard only when it is currently showing.
        inputMethodManager.toggleSoftInput(0, 0);
    }

    public static Long getFirstInstallTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch. A missing package is logged and
            // gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }

        return null;
    }

    /**
     * Marks some events as should be sent.
     */
    public static void markEventsToSend(SharedPreferences prefs) {
        // Each flag gets its own editor and is written asynchronously by apply(), which still
        // updates the in-memory preferences at once for readers in the same process.
        prefs.edit().putBoolean("should_send_sidebar_open_event", true).apply();
        prefs.edit().putBoolean("should_send_purchase_dialog_open_event", true).apply();
        prefs.edit().putBoolean("should_send_fist_terminal_connection_event", true).apply();
        prefs.edit().putBoolean("should_send_fist_host_event", true).apply();
        prefs.edit().putBoolean("should_send_fist_ssh_session_event", true).apply();
        prefs.edit().putBoolean("should_send_fist_telnet_session_event", true).apply();
        prefs.edit().putBoolean("should_send_fist_local_session_event", true).apply();
        prefs.edit().putBoolean("should_send_first_group_created_event", true).apply();
    }
}
