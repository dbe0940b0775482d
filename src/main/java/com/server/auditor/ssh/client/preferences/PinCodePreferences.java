/*
 * Drives the app lock settings: a PIN code and a lock pattern, plus fingerprint, change-code,
 * timeout, identity sync and analytics items. Turning one lock on unchecks the other (the pattern
 * only while it is enabled). Turning a lock on or off starts PinScreenActivity or
 * LockPatternActivity through the ActivityLauncher, using a request code. onActivityResult then
 * finishes the step by storing or clearing "pin_screen_intent_code" or "pin_screen_lock_code" and
 * unchecking boxes, and updatePinItems shows or hides the dependent items. setActivityLauncher
 * must be called before any change or click that starts a screen.
 */
package com.server.auditor.ssh.client.preferences;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.b.g_2;
import com.mnm.seekbarpreference.SeekBarPreference;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.settings.BasePreferenceHandler;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;

public class PinCodePreferences extends BasePreferenceHandler implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private CheckBoxPreference touchIdPreference;
    private CheckBoxPreference pinCodePreference;
    private CheckBoxPreference lockPatternPreference;
    private CheckBoxPreference syncIdentitiesPreference;
    private CheckBoxPreference sendGaPreference;
    private Preference changePinCodePreference;
    /**
     * Package-private so that PinCodeTimerListener can read this field and timeOptions directly.
     */
    SeekBarPreference pinCodeTimerPreference;
    String[] timeOptions;
    /**
     * Both flags start false and change only on API 23 and above, so on older devices the
     * fingerprint item is always removed.
     */
    private boolean fingerprintPermissionGranted = false;
    private boolean fingerprintEnrolled = false;

    /**
     * Null until setActivityLauncher is called; every path that starts a screen dereferences it.
     */
    private ActivityLauncher activityLauncher;

    public PinCodePreferences(Context context, PreferenceCategory category) {
        super(context, category);
    }

    // Every action other than the lock pattern one opens the pin screen in "set code" mode
    private void startPinScreen(final String action, final int requestCode) {
        // Only the lock pattern action opens LockPatternActivity, in create mode; its result
        // returns under the given request code.
        if (action.equals("pin_screen_action_set_lock_pattern")) {
            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, context, LockPatternActivity.class);
            activityLauncher.launchForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(context, PinScreenActivity.class);
            intent.setAction("pin_screen_action_set_code");
            activityLauncher.launchForResult(intent, requestCode);
        }
    }

    void updateTimerSummary(int position) {
        // Positions 0 and 21 show the option text on its own. Any other position is wrapped in the
        // time summary format: for example, position 5 shows timeOptions[5] inside
        // settings_pin_code_time_summary_format.
        if (position != 21 && position != 0) {
            this.pinCodeTimerPreference.setSummary(String.format(context.getString(R.string.settings_pin_code_time_summary_format), timeOptions[position]));
        } else {
            this.pinCodeTimerPreference.setSummary(timeOptions[position]);
        }
    }


    private void setupPinPreferences() {
        this.touchIdPreference = (CheckBoxPreference) findPreference(R.string.settings_key_touch_id);
        this.pinCodePreference = (CheckBoxPreference) findPreference(R.string.settings_key_pin_code);
        this.lockPatternPreference = (CheckBoxPreference) findPreference(R.string.settings_key_lockpattern);
        this.changePinCodePreference = findPreference(R.string.settings_key_change_code);
        this.pinCodeTimerPreference = (SeekBarPreference) findPreference(R.string.settings_key_pin_code_timer);

        setupTouchIdPreference();

        // The box stays checked only if it was checked and a PIN is actually stored; a checked box
        // with an empty code becomes unchecked here.
        pinCodePreference.setChecked(hasPinCode() && pinCodePreference.isChecked());

        updatePinItems();

        // Clearing the stored codes while their boxes are off means hasPinCode and
        // hasLockPatternCode report no code, so turning a lock on again asks for a new one.
        if (!pinCodePreference.isChecked()) {
            preferences.edit().putString("pin_screen_intent_code", "").apply();
        }

        if (!lockPatternPreference.isChecked()) {
            preferences.edit().putString("pin_screen_lock_code", "").apply();
        }

        // Outside pro mode the pattern item stays visible, with a gray title and an upgrade
        // summary; onPreferenceChange then sends it to the purchase flow.
        if (AppSession.getInstance().isProMode()) {
            category.addPreference(lockPatternPreference);
        } else {
            SpannableString unstyledTitle = new SpannableString(context.getString(R.string.settings_use_lock_pattern_title));
            unstyledTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, unstyledTitle.length(), 0);
            lockPatternPreference.setTitle(unstyledTitle);
            SpannableString spannableString = new SpannableString(context.getString(R.string.settings_upgrade_to_pro));
            // The underline covers the first 18 characters, so the upgrade text must be at least
            // that long; otherwise setSpan throws IndexOutOfBoundsException.
            spannableString.setSpan(new UnderlineSpan(), 0, 18, 0);
            spannableString.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, spannableString.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray)), 0, spannableString.length(), 0);
            lockPatternPreference.setSummary(spannableString);
        }

        touchIdPreference.setOnPreferenceChangeListener(this);
        pinCodePreference.setOnPreferenceChangeListener(this);
        lockPatternPreference.setOnPreferenceChangeListener(this);
        pinCodeTimerPreference.setOnPreferenceChangeListener(this);
        changePinCodePreference.setOnPreferenceClickListener(this);
        pinCodeTimerPreference.setOnPreferenceClickListener(this);

        // This is the stored timer index, defaulting to 5, and it sets the first summary shown.
        final int position = preferences.getInt(pinCodeTimerPreference.getKey(), 5);

        pinCodeTimerPreference.setDefaultValue(5);
        pinCodeTimerPreference.b(21);
        pinCodeTimerPreference.a(0);
        pinCodeTimerPreference.b(context.getString(R.string.settings_never));
        pinCodeTimerPreference.a(context.getString(R.string.settings_immediately));
        updateTimerSummary(position);

        // Seek bar moves come back through PinCodeTimerListener, which looks up the option text
        // and calls updateTimerSummary.
        pinCodeTimerPreference.a(PinCodeTimerListener.create(this));

        g_2.b_2.a(context, true);
    }

    private void setupTouchIdPreference() {
        // FingerprintManager exists only from API 23 (M), so older versions skip the check
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintPermissionGranted = ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED;
            // The manager is queried only when the permission is granted and the service lookup
            // returned an object.
            if (fingerprintPermissionGranted && fingerprintManager != null) {
                fingerprintEnrolled = fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
            }
        }

        boolean shouldBeEnabled = true;
        if (!AppSession.getInstance().isSyncEnabled()) {
        }
        // The fingerprint item stays in the category only when hardware is detected and at least
        // one fingerprint is enrolled.
        if (fingerprintEnrolled && shouldBeEnabled) {
            category.addPreference(touchIdPreference);
        } else {
            category.removePreference(touchIdPreference);
        }
    }

    private void updatePinItems() {
        // If either lock is on, the dependent items are shown, and the PIN titles win when both
        // boxes are checked. Re-running setupTouchIdPreference re-checks enrollment each time a
        // lock is turned on.
        if (pinCodePreference.isChecked() || lockPatternPreference.isChecked()) {
            setupTouchIdPreference();
            category.addPreference(changePinCodePreference);
            category.addPreference(pinCodeTimerPreference);
            if (pinCodePreference.isChecked()) {
                changePinCodePreference.setTitle(R.string.change_pin_code);
                pinCodeTimerPreference.setTitle(R.string.pin_code_time);
            } else {
                changePinCodePreference.setTitle(R.string.change_lock_pattern);
                pinCodeTimerPreference.setTitle(R.string.lock_pattern_time);
            }
        } else {
            // With no lock on, titles reset to the PIN versions and the three dependent items are
            // removed.
            changePinCodePreference.setTitle(R.string.change_pin_code);
            pinCodeTimerPreference.setTitle(R.string.pin_code_time);
            category.removePreference(touchIdPreference);
            category.removePreference(changePinCodePreference);
            category.removePreference(pinCodeTimerPreference);
        }
    }

    private boolean hasPinCode() {
        // A missing key and an empty string both count as no code.
        return !TextUtils.isEmpty(this.preferences.getString("pin_screen_intent_code", ""));
    }

    private boolean hasLockPatternCode() {
        return !TextUtils.isEmpty(this.preferences.getString("pin_screen_lock_code", ""));
    }

    private void setupSyncIdentitiesPreference() {
        this.syncIdentitiesPreference = (CheckBoxPreference) findPreference(R.string.settings_key_sync_identities);
        // The stored flag defaults to false; the item is shown only while sync is enabled.
        syncIdentitiesPreference.setChecked(preferences.getBoolean(context.getString(R.string.settings_key_sync_identities), false));
        this.syncIdentitiesPreference.setOnPreferenceChangeListener(this);
        boolean showPreference = AppSession.getInstance().isSyncEnabled();
        if (showPreference)
            category.addPreference(syncIdentitiesPreference);
        else category.removePreference(syncIdentitiesPreference);
    }

    private void setupSendGaPreference() {
        this.sendGaPreference = (CheckBoxPreference) findPreference(R.string.settings_key_enable_sending_ga);
        // Analytics sending defaults to on, and the item is shown only in pro mode.
        sendGaPreference.setChecked(preferences.getBoolean(context.getString(R.string.settings_key_enable_sending_ga), true));
        this.sendGaPreference.setOnPreferenceChangeListener(this);
        if (AppSession.getInstance().isProMode()) {
            category.addPreference(sendGaPreference);
        } else {
            category.removePreference(sendGaPreference);
        }
    }

    @Override
    public void setup() {
        // Must load before setupPinPreferences, because updateTimerSummary indexes this array.
        timeOptions = context.getResources().getStringArray(R.array.time_pin_code);
        setupPinPreferences();
        setupSyncIdentitiesPreference();
        setupSendGaPreference();
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 1004 comes from setting a new PIN. A result of 0 equals Activity.RESULT_CANCELED: no
        // code was saved, so the box that was checked early is unchecked again.
        if (requestCode == 1004) {
            if (resultCode == 0) {
                pinCodePreference.setChecked(false);
            }
        } else if (requestCode == 1001 || requestCode == 1002) {
            // 1001 creates a pattern and 1002 changes it. On success the pattern chars are joined
            // into one stored string. A cancel unchecks the box only for 1001, so a cancelled
            // change keeps the old pattern.
            if (resultCode == Activity.RESULT_OK) {
                final char[] pattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                preferences.edit().putString("pin_screen_lock_code", String.valueOf(pattern)).apply();
            } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1001) {
                lockPatternPreference.setChecked(false);
            }
        } else if (requestCode == 1006) {
            // 1006 is the PIN confirmation before disabling. Only a confirmed result unchecks the
            // box and clears the code.
            if (resultCode == Activity.RESULT_OK) {
                pinCodePreference.setChecked(false);
                preferences.edit().putString("pin_screen_intent_code", "").apply();
            }
        } else if (requestCode == 1003) {
            // 1003 is the pattern comparison before disabling. Only a matching result unchecks the
            // box and clears the stored pattern.
            if (resultCode == Activity.RESULT_OK) {
                lockPatternPreference.setChecked(false);
                preferences.edit().putString("pin_screen_lock_code", "").apply();
            }
        }
        // Runs for every request code, including 1005, which has no branch above, so the visible
        // items always follow the final box states.
        updatePinItems();
    }

    public void setActivityLauncher(ActivityLauncher activityLauncher) {
        this.activityLauncher = activityLauncher;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference == touchIdPreference) {
            // Applied by hand because this method returns false.
            touchIdPreference.setChecked((Boolean) o);
        } else if (preference == pinCodePreference) {
            if ((Boolean) o) {
                // A new PIN is requested only when none is stored. The box is checked at once, and
                // onActivityResult unchecks it if the 1004 screen is cancelled.
                if (!hasPinCode())
                    startPinScreen("pin_screen_action_set_code", 1004);
                pinCodePreference.setChecked(true);
                // Keeps the two locks from both being checked.
                if (lockPatternPreference.isEnabled())
                    lockPatternPreference.setChecked(false);
            } else {
                // Turning the PIN off does not uncheck the box here; it waits for the 1006
                // confirmation to return OK.
                Intent intent = new Intent(context, PinScreenActivity.class);
                intent.setAction("pin_screen_action_confirm");
                activityLauncher.launchForResult(intent, 1006);
            }
            updatePinItems();
            trackToggle(preference.getTitle().toString(), (Boolean) o);
        } else if (preference == lockPatternPreference) {
            if (AppSession.getInstance().isProMode()) {

                // Mirrors the PIN branch: a pattern is created only if none is stored, and the PIN
                // box is unchecked so only one lock is active.
                if ((Boolean) o) {
                    if (!hasLockPatternCode())
                        startPinScreen("pin_screen_action_set_lock_pattern", 1001);
                    lockPatternPreference.setChecked(true);
                    pinCodePreference.setChecked(false);
                } else {
                    // Turning the pattern off first requires a matching pattern; the box and the
                    // stored code are cleared only on an OK result for 1003.
                    Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
                    activityLauncher.launchForResult(intent, 1003);
                }
                updatePinItems();
                trackToggle(preference.getTitle().toString(), (Boolean) o);
            } else {
                // Outside pro mode the box is forced off and the purchase flow opens, without
                // tracking.
                lockPatternPreference.setChecked(false);
                this.openPurchaseFlow();
            }
        } else if (preference == pinCodeTimerPreference) {
            // The new value is an index into timeOptions: for example, 3 logs timeOptions[3].
            trackSetting(pinCodeTimerPreference.getTitle().toString(), timeOptions[(Integer) o]);
        } else if (preference == syncIdentitiesPreference) {
            syncIdentitiesPreference.setChecked((Boolean) o);
            // The box is updated before the settings object is built from the context and pushed
            // to the sync service.
            final SASettings settings = new SASettings(context);
            AppComponent.getInstance().getSyncServiceHelper().putSettings(settings);
            if ((Boolean) o) {
                final ContentValues updateFailed = new ContentValues();
                updateFailed.put("status", 1);
                // Only when identity sync is turned on is the sync table marked as update failed.
                AppComponent.getInstance().getSyncTablesHelper().markTableAsUpdateFailed();
            }
            trackToggle(preference.getTitle().toString(), (Boolean) o);
        } else if (preference == sendGaPreference) {
            if ((Boolean) o) {
                sendGaPreference.setChecked(true);
                trackToggle(preference.getTitle().toString(), true);
            } else {
                trackToggle(preference.getTitle().toString(), false);
                sendGaPreference.setChecked(false);
            }
        }

        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == changePinCodePreference) {
            // With the PIN on, changing it reuses the set-code screen (1005). With the pattern on,
            // it reuses the create screen (1002), whose OK result overwrites the stored pattern.
            if (pinCodePreference.isChecked())
                startPinScreen("pin_screen_action_change_code", 1005);
            else if (lockPatternPreference.isChecked())
                startPinScreen("pin_screen_action_set_lock_pattern", 1002);
        } else if (preference == pinCodeTimerPreference) {
            // Takes the index n, looks up its option text, passes that text on and refreshes the
            // summary; these are the same steps PinCodeTimerListener performs.
            int n = pinCodeTimerPreference.a();
            final String s = timeOptions[n];
            pinCodeTimerPreference.c(s);
            updateTimerSummary(n);
        }
        return false;
    }

    /**
     * Lets the host decide how to start an activity for a result; the results are matched by
     * request code in onActivityResult.
     */
    public interface ActivityLauncher {
        void launchForResult(Intent intent, int requestCode);
    }
}
