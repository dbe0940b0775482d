/*
 * Account screen fragment that shows email verification, subscription time left, last sync time
 * and two-factor status, and wires buttons for username and password change, logout, sync, full
 * reload and cloud imports. Small listener classes hold the fragment and call its package-private
 * methods, so newUsername and loadingDialog are set by a listener and read later in
 * onServiceCallback. Subscription days come from timestamps kept in default SharedPreferences. A
 * preference listener redraws the subscription rows when the update time changes. The syncing
 * flag, set by onSyncStarted and cleared by onSyncFinished, drives the sync text and the reload
 * button.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordActivity;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordHelper;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.fragments.layout.LayoutUtils;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorController;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.UserPfofile2faLayout;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeUsernameModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.ChangeUserNameErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UserProfileFragment extends FloatingActionFragment implements Countable, SyncCallbackResultReceiver {
    /**
     * Preference key for the subscription end timestamp, which is parsed as yyyy-MM-dd'T'HH:mm:ss
     * in GMT.
     */
    public static final String SA_SUB_VALID = "SA_SUB_VALID";
    /**
     * Shared by both cloud import screens; onActivityResult matches it before showing the returned
     * message.
     */
    private static final int REQUEST_CODE = 457;
    /**
     * Registered in onCreateView and dropped in onPause or after the first SA_UPD_AT_TIME change;
     * null means this fragment has no listener registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;
    private ProgressBar subscriptionProgressBar;
    private TextView todayTextView;
    private View subsButtonsLayout;
    private TextView syncTimeView;
    /**
     * True between onSyncStarted and onSyncFinished; while it is set, startSync and the reload
     * button do nothing.
     */
    private boolean syncing;
    /**
     * Set only while updateSubscriptionInfo redraws, so getDaysUntilExpiry does not ask the server
     * again while it draws the server's reply.
     */
    private boolean subscriptionInfoArrived;
    private UserPfofile2faLayout user2faLayout;
    private TwoFactorController user2faPresenter;
    private Button reloadButton;
    /**
     * Written by the dialog listener before the request, reused for a retry with a two-factor
     * token, and saved to the API key on success.
     */
    String newUsername;
    /**
     * Created by the dialog listener and dismissed in onServiceCallback when the change-username
     * reply arrives.
     */
    ProgressDialogHelper loadingDialog;
    /**
     * Default shared preferences, assigned in onCreateView; every method that reads it must run
     * after that.
     */
    SharedPreferences preferences;

    /**
     * Truncating integer division through seconds, minutes and hours. For example, 1.5 days
     * (129,600,000 ms) gives 1. Negative spans truncate toward zero, so minus 12 hours gives 0
     * rather than -1.
     */
    private long millisToDays(long timeMilis) {
        long timeMili = timeMilis / 1000;
        long timeMin = timeMili / 60;
        long timeHours = timeMin / 60;
        return timeHours / 24;
    }

    /**
     * The OK button gets a null listener in the builder and its real listener only after show(),
     * once getButton can return it. Because the replacement listener dismisses the dialog itself
     * and only on valid input, a bad entry leaves the dialog open.
     */
    void showChangeUsernameDialog(LayoutInflater inflater) {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Change username button",
                0);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.edit_text_dialog, null);
        MaterialEditText editTextDialog = (MaterialEditText) view.findViewById(R.id.editTextDialog);
        editTextDialog.setHint(R.string.change_user_dialog_text_hint);

        final MaterialEditTextValidator validator = new MaterialEditTextValidator(editTextDialog);
        final AlertDialog alertDialog = builder.setTitle(R.string.change_user_dialog_title)
                .setIcon(R.drawable.ic_warning_grey600_36dp)
                .setMessage(R.string.change_username_messsage)
                .setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(ChangeUsernameDialogListener.create(this, validator, editTextDialog, alertDialog));
    }

    /**
     * Shows the verification state and disables the row once the email is verified, yet attaches
     * the click listener in both cases. It also wires the change-username button, and
     * onProfileLoaded calls it again to refresh the row.
     */
    private void setupEmailVerification(LayoutInflater inflater, View rootView) {
        View verifyEmailLayout = rootView.findViewById(R.id.verifyEmailLayout);
        TextView verifyEmailText = (TextView) rootView.findViewById(R.id.verifyEmail);
        if (AppSession.getInstance().isEmailVerified()) {
            verifyEmailText.setText(R.string.verified);
            verifyEmailLayout.setEnabled(false);
        } else {

            verifyEmailText.setText(R.string.not_verified);
            verifyEmailLayout.setEnabled(true);
        }
        verifyEmailLayout.setOnClickListener(VerifyEmailClickListener.create(this));

        Button changeUsername = (Button) rootView.findViewById(R.id.buttonChangeUsername);
        changeUsername.setOnClickListener(ChangeUsernameClickListener.create(this, inflater));
    }

    /**
     * Only the positive button logs out and pops the current back stack entry immediately. Both
     * buttons then close the dialog.
     */
    static void onLogoutDialogClick(UserProfileFragment fragment, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ChangePasswordHelper.logout(fragment.getActivity());
            fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Reacts only to SA_UPD_AT_TIME. The listener unregisters itself on the first such change, so
     * a later change is seen only after onCreateView registers a new one. The redraw runs only
     * while the fragment is added, because it needs resources and views.
     */
    static void onPreferenceChanged(UserProfileFragment fragment, SharedPreferences sharedPreferences, String key) {
        if (key.equals("SA_UPD_AT_TIME")) {
            DebugLog.logDebug("testuserprofilefragment", "on preferences change");
            if (fragment.preferenceListener != null) {
                fragment.preferences.unregisterOnSharedPreferenceChangeListener(fragment.preferenceListener);
                fragment.preferenceListener = null;
            }
            if (fragment.isAdded()) {
                fragment.updateSubscriptionView();
            }
        }
    }

    /**
     * A checked box turns on key and password sync in preferences, pushes those settings to the
     * server and marks the table update as failed before a forced reload. OK with the box
     * unchecked reloads without force. Cancel only closes the dialog.
     */
    static void onReloadDialogClick(UserProfileFragment fragment, CheckBox checkBox, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (checkBox.isChecked()) {
                fragment.preferences.edit().putBoolean("use_sync_keys_and_passwords", true).apply();
                SASettings settings = new SASettings(fragment.getContext());
                AppComponent.getInstance().getSyncServiceHelper().putSettings(settings);
                AppComponent.getInstance().getSyncTablesHelper().markTableAsUpdateFailed();
            }
            fragment.reloadData(checkBox.isChecked());
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Registers this fragment as the sync service listener before sending, so the reply reaches
     * onServiceCallback, which removes the listener again.
     */
    void requestUsernameChange(@NonNull ChangeUsernameModel changeUsernameBody) {
        final SyncServiceHelper syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
        syncServiceHelper.setListner(this, 0);
        syncServiceHelper.requestChangeUsername(changeUsernameBody);
    }

    /**
     * Checks connectivity first: when offline it shows a toast and fails without running the
     * format rule. It casts the host activity to SshBaseFragmentActivity, so the fragment must be
     * hosted by one.
     */
    boolean validateUsernameInput(MaterialEditTextValidator validator) {
        final SshBaseFragmentActivity activity = ((SshBaseFragmentActivity) getActivity());
        if (activity.isNetworkConnected()) {
            return validator.validate(R.string.error_incorrect_format, UsernameValidator.getInstance());
        } else {
            Toast.makeText(getActivity(), R.string.toast_internet_available, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Parses second-precision timestamps as GMT and returns epoch milliseconds, so two timestamps
     * one day apart give values 86,400,000 apart. Empty or malformed text throws ParseException,
     * which the callers log to Crashlytics.
     */
    @SuppressLint("SimpleDateFormat")
    private static long parseUtcTimestamp(String timestamp) throws ParseException {
        DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = utcFormat.parse(timestamp);
        return date.getTime();
    }

    private void initUser2faLayout(View rootView) {
        user2faLayout = (UserPfofile2faLayout) rootView.findViewById(R.id.user_2fa_layout_item);
    }

    /**
     * Uses the same Pro gate as the DigitalOcean row: Pro opens the AWS import screen, and any
     * other session opens the upgrade screen.
     */
    static void onAwsImportClick(UserProfileFragment fragment, View view) {
        if (AppSession.getInstance().isProMode()) {
            fragment.openAwsServers();
        } else {
            fragment.openGoProScreen();
        }
    }

    /**
     * Marks the sync as started before calling the service, so the sync text and the reload button
     * change at once. The force flag is passed through unchanged.
     */
    private void reloadData(boolean force) {
        onSyncStarted();
        final SyncServiceHelper syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
        syncServiceHelper.reloadAllData(force);
    }

    private void initReloadButton(View rootView) {
        reloadButton = (Button) rootView.findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(ReloadButtonListener.create(this));
    }

    /**
     * Pairs the enabled state with a matching text color from resources.
     */
    private void setReloadButtonEnabled(boolean enabled) {
        reloadButton.setEnabled(enabled);
        if (enabled) {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        } else {
            reloadButton.setTextColor(ContextCompat.getColor(getContext(), R.color.flat_disabled_text));
        }
    }

    private void initLogoutButton(View rootView) {
        final Button logoutButton = (Button) rootView.findViewById(R.id.buttonLogout);
        logoutButton.setOnClickListener(ProfileFirstClickListener.create(this));
    }

    /**
     * Hidden outside Pro mode, and its listener is attached only when the button is visible.
     * onProfileLoaded calls this again so the button follows a changed Pro state.
     */
    private void initChangePasswordButton(View rootView){
        final Button changePassBtn = (Button) rootView.findViewById(R.id.buttonChangePassword);
        if (AppSession.getInstance().isProMode()) {
            changePassBtn.setVisibility(View.VISIBLE);
            changePassBtn.setOnClickListener(ProfileSecondClickListener.create(this));
        } else {
            changePassBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the same intent as openGoProScreen but sends no analytics event.
     */
    final void openProScreen(View v) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SshNavigationDrawerActivity.class);
        intent.setAction("action_open_pro");
        startActivity(intent);
    }

    final void onProgressBarClick(View v) {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Progress bar",
                0);
    }

    final void onRenewalTimeClick(View v) {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Time before renewal",
                0);
    }

    private void initSyncRow(View rootView) {
        final View syncRow = rootView.findViewById(R.id.syncLinLay);
        syncRow.setOnClickListener(ProfileSeventhClickListener.create(this));
    }

    /**
     * Must run after initReloadButton, because updateSyncTimeText can change the reload button's
     * state.
     */
    private void initSyncTime(View rootView) {
        syncTimeView = (TextView) rootView.findViewById(R.id.syncTimeTextView);
        updateSyncTimeText();
    }

    /**
     * Needs bindViews and preferences to be set first. It hides the renew buttons, then for zero
     * or more days left shows the days text and a determinate bar from computeRenewalProgress. For
     * negative days, including the -1 from a parse failure, it shows the expired text in red and
     * reveals the renew buttons.
     */
    final void updateSubscriptionView() {
        long daysLeft = getDaysUntilExpiry();
        subsButtonsLayout.setVisibility(View.GONE);
        if (daysLeft >= 0) {
            String oneDayText = getString(R.string.one_day_before_renewal);
            // Zero and one day both use the one-day text; for example, 5 days formats the plural
            // text with 5.
            String text = daysLeft > 1
                    ? String.format(getString(R.string.days_before_renewal), daysLeft)
                    : oneDayText;
            subscriptionProgressBar.setIndeterminate(false);
            subscriptionProgressBar.setMax(100);
            subscriptionProgressBar.setProgress(computeRenewalProgress());
            todayTextView.setVisibility(View.VISIBLE);
            todayTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
            todayTextView.setText(text);
        } else if (daysLeft < 0) {
            todayTextView.setTextColor(Color.RED);
            todayTextView.setText(R.string.expired);
            subscriptionProgressBar.setIndeterminate(false);
            subsButtonsLayout.setVisibility(View.VISIBLE);
            subsButtonsLayout.setOnClickListener(ProfileThirdClickListener.create(this));
        } else {
            todayTextView.setVisibility(View.INVISIBLE);
            subscriptionProgressBar.setIndeterminate(true);
        }
        // The bar and text listeners are set on every redraw, in every branch.
        subscriptionProgressBar.setOnClickListener(ProfileFourthClickListener.create(this));
        todayTextView.setOnClickListener(ProfileFifthClickListener.create(this));
    }

    private void initAwsImport(View rootView) {
        final View awsLinLay = rootView.findViewById(R.id.importAWSLinLay);
        awsLinLay.setOnClickListener(ProfileSixthClickListener.create(this));
    }

    /**
     * Returns the percent of the subscription period already used, counted in whole days since the
     * last update time. For example, updated 10 days ago with 30 days left gives daysUsed 10 and
     * totalDuration 40, so the result is 25. The result stays 100 when no update time is stored or
     * either timestamp fails to parse.
     */
    private int computeRenewalProgress() {
        String subscriptionValidUntil = preferences.getString(SA_SUB_VALID, "");
        String subscriptionUpdatedAt = preferences.getString("SA_UPD_AT_TIME", "");
        int result = 100;
        try {
            if (!TextUtils.isEmpty(subscriptionUpdatedAt)) {
                long now = System.currentTimeMillis();
                int daysUsed = (int) millisToDays(now -
                        parseUtcTimestamp(subscriptionUpdatedAt));
                int totalDuration = (int) millisToDays(parseUtcTimestamp(subscriptionValidUntil) - now) +
                        daysUsed;
                // The float cast keeps the fraction before scaling; with integer division, 10 / 40
                // would be 0.
                result = (int) ((float) daysUsed / totalDuration * 100);
            }
        } catch (ParseException e) {
            Crashlytics.logException(e);
        }
        return result;
    }

    private void initDigitalOceanImport(View rootView) {
        final View digitalOceanLinLay = rootView.findViewById(R.id.importDigitalOceanLinLay);
        digitalOceanLinLay.setOnClickListener(DigitalOceanButtonListener.create(this));
    }

    /**
     * Unregisters any listener this fragment already holds, so calling onCreateView again does not
     * leave the old one registered, then builds a new one for the caller to register.
     */
    @NonNull
    private SharedPreferences.OnSharedPreferenceChangeListener createPreferenceListener() {
        if (preferenceListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
        preferenceListener = PreferenceChangeListener.create(this);
        return preferenceListener;
    }

    /**
     * Days left counted from server time when one is stored, otherwise from the device clock. It
     * is -1 if a timestamp fails to parse. Every view update but the one that answers it also
     * asks the server for fresh subscription info.
     */
    private long getDaysUntilExpiry() {
        long daysLeft = -1;
        String subscriptionValidUntil = preferences.getString(SA_SUB_VALID, "");
        String serverTime = preferences.getString("SA_SERV_TIME", "");
        final SyncServiceHelper syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
        if (!subscriptionInfoArrived) {
            syncServiceHelper.getUserSubscriptionInfo();
        }
        try {
            if (TextUtils.isEmpty(serverTime)) {
                Date now = new Date();
                // With no server time stored, the device clock is used instead.
                daysLeft = millisToDays(parseUtcTimestamp(subscriptionValidUntil) - now.getTime());
            } else {
                // For example, an end time 45.5 days after the stored server time gives 45 days.
                daysLeft = millisToDays(parseUtcTimestamp(subscriptionValidUntil) - parseUtcTimestamp(serverTime));
            }
        } catch (ParseException e) {
            Crashlytics.logException(e);
        }
        return daysLeft;
    }

    /**
     * Both buttons share one listener, which receives the pressed button as its which argument.
     */
    final void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(builder);
        final DialogInterface.OnClickListener listener = DialogButtonClickListener.create(this);
        confirmDialogBuilder.getBuilder()
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();

        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Logout",
                0);
    }

    final void openChangePassword() {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Change password button",
                0);
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }

    /**
     * The analytics event is sent on every tap, even when the tap is ignored because a sync is
     * already running. Non-Pro sessions are sent to the upgrade screen instead of syncing.
     */
    final void startSync() {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Sync Button",
                0);
        if (!isSyncing()) {
            if (AppSession.getInstance().isProMode()) {
                onSyncStarted();
                final SyncServiceHelper syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
                syncServiceHelper.startFullSync();
            } else {
                openGoProScreen();
            }
        }
    }

    final void openGoProScreen() {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Select Item Navigation Drawer",
                "Go Pro",
                0);
        Intent intent = new Intent();
        intent.setClass(getActivity(), SshNavigationDrawerActivity.class);
        intent.setAction("action_open_pro");
        startActivity(intent);
    }

    /**
     * Both import screens use REQUEST_CODE and differ only in their action; onActivityResult shows
     * the message each one returns with RESULT_OK.
     */
    final void openAwsServers() {
        Intent i = new Intent(getContext(), CloudServersActivity.class);
        i.setAction("action_aws");
        startActivityForResult(i, REQUEST_CODE);
    }

    final void openDigitalOceanServers() {
        Intent i = new Intent(getContext(), CloudServersActivity.class);
        i.setAction("action_do");
        startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Asks for confirmation, with a checkbox, only when identities are not synced yet; otherwise
     * it reloads at once without force.
     */
    final void reloadDataWithDialog() {
        AnalyticsTracker.getInstance().sendTimingLabelled("Account",
                "Item Clicked",
                "Reload data",
                0);
        if (!SyncServiceHelper.isIdentitySynced()) {
            final View checkBoxView = View.inflate(getContext(), R.layout.reload_dialog_layout, null);
            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(builder);
            final DialogInterface.OnClickListener listener = CheckBoxDialogClickListener.create(this, checkBox);
            confirmDialogBuilder
                    .setView(checkBoxView)
                    .setPositiveButton(R.string.ok, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create()
                    .show();
        } else {
            reloadData(false);
        }
    }

    /**
     * Does nothing until the sync text view exists or while no activity is attached. During a sync
     * it shows the in-progress text and disables reload; after a sync it shows the formatted last
     * sync time and enables reload.
     */
    private void updateSyncTimeText() {
        if (syncTimeView != null && getActivity() != null) {
            if (isSyncing()) {
                syncTimeView.setText(R.string.sync_in_prog);
                setReloadButtonEnabled(false);
            } else {
                final String lastSync = preferences.getString("last_sync_datetime", "");
                if (TextUtils.isEmpty(lastSync)) {
                    syncTimeView.setText(R.string.no_sync);
                } else {
                    final String time = DateTimeUtils.formatLastSyncTime(lastSync);
                    syncTimeView.setText(String.format(getString(R.string.last_sync), time));
                    setReloadButtonEnabled(true);
                }
            }
        }
    }

    /**
     * The answer to the subscription request: the rows are redrawn without asking again.
     */
    public void updateSubscriptionInfo(View view) {
        if (view != null) {
            subscriptionInfoArrived = true;
            updateSubscriptionView();
            // Reset straight away so that later redraws ask the server for fresh info again.
            subscriptionInfoArrived = false;
        }
    }

    final boolean isSyncing() {
        return syncing;
    }

    @Override
    public int getTitleResId() {
        return R.string.user_info_title;
    }

    /**
     * Must run before updateSubscriptionView, which reads all three of these views.
     */
    public void bindViews(View rootView) {
        subsButtonsLayout = rootView.findViewById(R.id.subsButtonsLinLay);
        subscriptionProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarSubscript);
        todayTextView = (TextView) rootView.findViewById(R.id.textViewToday);
    }

    /**
     * On success, newUsername is stored in the session's API key and saved to the app preferences.
     * Either way, a long toast reports the outcome.
     */
    public void onUsernameChanged(boolean isSuccessful) {
        if (isSuccessful) {
            AppSession.getInstance().getApiKey().setUsername(newUsername);
            SharedPreferences preferences = AppComponent.getInstance().getPreferences();
            AppSession.getInstance().getApiKey().saveToPreferences(preferences.edit()).apply();
            Toast.makeText(getActivity(), getString(R.string.username_change_succes), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.username_change_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Refreshes the two-factor status and, when visible, the subscription rows. It then rebuilds
     * the password button and, when visible, the email verification row from the current view.
     * Each part is skipped while its view is not there.
     */
    public void onProfileLoaded() {
        if (user2faLayout != null) {
            user2faLayout.updateStatus();
            if (isVisible()) {
                updateSubscriptionView();
            }
        }
        if (getView() != null) {
            initChangePasswordButton(getView());
            if (isVisible()) {
                setupEmailVerification(LayoutInflater.from(getView().getContext()), getView());
            }
        }
    }

    public void onSyncStarted() {
        // Set before the text update so the in-progress text shows and reload is disabled.
        syncing = true;
        updateSyncTimeText();
    }

    public void onSyncFinished() {
        // Cleared before the text update so the last sync time shows again.
        syncing = false;
        updateSyncTimeText();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cloud import screens returning RESULT_OK show their message extra, in a long
        // snackbar and only while the fragment has a view.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String message = data.getStringExtra("message");
            if (getView() != null) {
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stretches the container to fill its parent, then builds the screen. Order matters:
        // preferences load before anything reads them, initReloadButton runs before initSyncTime,
        // and bindViews runs before updateSubscriptionView.
        super.onCreateView(inflater, container, savedInstanceState);
        final ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);

        View rootView = inflater.inflate(R.layout.user_info_fragment, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        setupEmailVerification(inflater, rootView);

        initReloadButton(rootView);

        initSyncTime(rootView);

        initSyncRow(rootView);

        initAwsImport(rootView);

        initDigitalOceanImport(rootView);

        bindViews(rootView);

        initChangePasswordButton(rootView);

        initLogoutButton(rootView);

        initUser2faLayout(rootView);

        LayoutUtils.setFadeInAnimation(rootView);

        final AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        analyticsTracker.sendScreen(getResources().getString(getTitleResId()));

        // Because subscriptionInfoArrived is false here, this first draw also requests fresh
        // subscription info from the server.
        updateSubscriptionView();
        // Created after the views; onServiceCallback uses it during the username flow, including
        // the token retry.
        user2faPresenter = new TwoFactorController(getActivity());

        // Registered last, after the first draw.
        preferences.registerOnSharedPreferenceChangeListener(createPreferenceListener());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // No preference updates arrive while paused; a listener is registered again only in
        // onCreateView.
        if (preferenceListener != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
            DebugLog.logDebug("testuserprofilefragment", "onPause and release listener");
        }
    }

    @Override
    public void onServiceCallback(int responseCode, Bundle resultData) {
        // A missing action reads as an empty string, which matches no case, so only the
        // change-username reply is handled.
        switch (resultData.getString("bundle_action", "")) {
            case "action_change_username":
                // Loading ends in the two-factor controller, this listener is removed and the
                // loading dialog closes before the result is read.
                user2faPresenter.setLoading(false);
                final SyncServiceHelper syncServiceHelper = AppComponent.getInstance().getSyncServiceHelper();
                syncServiceHelper.removeListener(this);
                loadingDialog.dismiss();
                boolean isSuccessful = resultData.getBoolean("is_successful", false);
                if (!isSuccessful) {
                    final Gson gson = new Gson();
                    ChangeUserNameErrorModel changeUserNameErrorModel = gson.fromJson(resultData.getString("bundle_error_body", ""), ChangeUserNameErrorModel.class);
                    // Response code 487 with a parsed body goes to the two-factor flow. If a code
                    // is required, the controller asks for a token and the same name is sent again
                    // with it. If the body reports an Authy error, that error is passed to the
                    // controller instead.
                    if (responseCode == 487) {
                        if (changeUserNameErrorModel != null) {
                            if (changeUserNameErrorModel.isAuthiCodeRequired()) {
                                user2faPresenter.requestToken(new TwoFactorController.TokenCallback() {
                                    @Override
                                    public void onToken(String token) {
                                        user2faPresenter.setLoading(true);
                                        ChangeUsernameModel changeUsernameModel = new ChangeUsernameModel(newUsername, token);
                                        // The retry re-registers this fragment through
                                        // requestUsernameChange, so its reply comes back to this
                                        // same case.
                                        requestUsernameChange(changeUsernameModel);
                                    }
                                });
                            } else if (changeUserNameErrorModel.isAuthyCode()) {
                                user2faPresenter.handleAuthyError(changeUserNameErrorModel.getAuthyError());
                            }
                        }
                    } else if (changeUserNameErrorModel != null) {
                        Toast.makeText(getActivity(),
                                changeUserNameErrorModel.getUsernameErrorMessage(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // an empty error body gives no model to read a message from
                        onUsernameChanged(false);
                    }
                } else {
                    // Success closes any open two-factor prompt before the new name is saved.
                    user2faPresenter.dismiss();
                    onUsernameChanged(true);
                }
                break;
        }
    }
}
