/*
 * Keeps the time the app left the foreground and a locked flag in the default shared preferences,
 * and checks them whenever an activity of the app starts. onStartCommand records the time on
 * ACTION_GOES_TO_BACKGROUND. lockIfDue compares that time with the delay chosen in settings and
 * either starts PinScreenActivity or drops the stored time. The locked flag outlives the service,
 * and only unlock clears it together with the time. isLockEnabled needs both the setting switched
 * on and a stored code, for either the pattern or the PIN.
 */
package com.server.auditor.ssh.client.pincode;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;

/**
 * The lock timer of the PIN code and the lock pattern. The main screen tells it when the app goes
 * to the background; when a screen of the app starts again after the delay that the timer setting
 * gives, the app is locked and the unlock screen covers it until the code is entered.
 */
public class PinCodeService extends Service {

    static final String ACTION_GOES_TO_BACKGROUND = "back_service_action_goes_to_background";
    private static final String BACKGROUND_TIME_KEY = "pin_code_background_time";
    private static final String LOCKED_KEY = "pin_code_locked";

    /**
     * Seconds before the lock, by position of the timer setting (the time_pin_code entries);
     * -1 never locks.
     */
    private static final int[] LOCK_DELAYS_SECONDS = {0, 5, 10, 15, 30, 60, 120, 180, 240, 300, 600,
            900, 1200, 1800, 2700, 3600, 7200, 10800, 14400, 21600, 43200, -1};

    /**
     * Registered on the Application in onCreate, so each activity start in the process passes
     * through lockIfDue. The other callbacks do nothing.
     */
    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            lockIfDue(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private SharedPreferences mPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the unregister in onDestroy, so the application stops calling into a
        // destroyed service.
        getApplication().registerActivityLifecycleCallbacks(mCallbacks);
    }

    @Override
    public void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(mCallbacks);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A locked app keeps the time it first went away, so leaving again cannot restart the timer.
        if (intent != null && ACTION_GOES_TO_BACKGROUND.equals(intent.getAction())
                && !mPreferences.getBoolean(LOCKED_KEY, false)) {
            mPreferences.edit().putLong(BACKGROUND_TIME_KEY, System.currentTimeMillis()).apply();
        }
        // START_STICKY asks the system to restart the service after it is killed, which runs
        // onCreate and registers the callbacks again. The restart may pass a null intent, which
        // the check above handles.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void lockIfDue(Activity activity) {
        // The unlock screens themselves are skipped, since starting them would otherwise trigger
        // another lock and loop.
        if (activity instanceof PinScreenActivity || activity instanceof LockPatternActivity
                || !isLockEnabled(this)) {
            return;
        }
        long since = mPreferences.getLong(BACKGROUND_TIME_KEY, 0);
        // Reads the timer setting as an index into LOCK_DELAYS_SECONDS. The default is position 5,
        // which is 60 seconds.
        int delay = LOCK_DELAYS_SECONDS[mPreferences.getInt(getString(R.string.settings_key_pin_code_timer), 5)];
        // Example: with the timer at position 4 (30 s) and the app left 45 s ago, 45000 >= 30000,
        // so the lock is due. A since of 0 means no time is stored, and a delay of -1 never comes
        // due.
        boolean due = since > 0 && delay >= 0 && System.currentTimeMillis() - since >= delay * 1000L;
        // An app that is already locked locks again on each start, even with no time stored.
        if (due || mPreferences.getBoolean(LOCKED_KEY, false)) {
            mPreferences.edit().putBoolean(LOCKED_KEY, true).apply();
            Intent intent = new Intent(activity, PinScreenActivity.class);
            intent.setAction(PinScreenActivity.ACTION_UNLOCK);
            activity.startActivity(intent);
        } else {
            // Starting in time clears the stored time, so the next return measures from the next
            // background event.
            mPreferences.edit().remove(BACKGROUND_TIME_KEY).apply();
        }
    }

    static boolean isPatternLock(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The pattern counts only when its setting is on and a pattern code is stored.
        return preferences.getBoolean(context.getString(R.string.settings_key_lockpattern), false)
                && !TextUtils.isEmpty(preferences.getString("pin_screen_lock_code", ""));
    }

    static boolean isLockEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return isPatternLock(context)
                || (preferences.getBoolean(context.getString(R.string.settings_key_pin_code), false)
                && !TextUtils.isEmpty(preferences.getString("pin_screen_intent_code", "")));
    }

    static void unlock(Context context) {
        // Clears both keys, so the next lock needs a fresh background time.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(LOCKED_KEY).remove(BACKGROUND_TIME_KEY).apply();
    }
}
