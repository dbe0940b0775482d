/*
 * Shows a numeric code screen, built in code, whose mode comes from the intent action: setting a
 * new code, which is typed twice and saved to the default shared preferences, or checking a typed
 * code against the saved one. For the unlock action a saved lock pattern is checked through
 * LockPatternActivity, and a fingerprint listener can also unlock. Every success goes through
 * done(). mPatternShown and mFingerprintCancel carry state across onActivityResult and onRestart,
 * so the pattern screen or the listener is started again when the app returns.
 */
package com.server.auditor.ssh.client.pincode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;

/**
 * The PIN code screen: sets a new code (typed twice), asks for the code before the lock is turned
 * off, and unlocks the app, also by fingerprint where that is on. A lock pattern is unlocked
 * through the pattern screen.
 */
public class PinScreenActivity extends Activity {

    /**
     * Package-private so other classes of this package can start the screen in unlock mode; it is
     * the only action for which back is blocked and PinCodeService.unlock is called.
     */
    static final String ACTION_UNLOCK = "pin_screen_action_unlock";
    private static final String ACTION_SET_CODE = "pin_screen_action_set_code";
    /**
     * Preferences key under which a new code is saved and against which typed codes are checked.
     */
    private static final String PIN_CODE_KEY = "pin_screen_intent_code";
    /**
     * Any other length is refused before comparing, so a typed "123" only shows the four-digit
     * message and leaves the setting step where it was.
     */
    private static final int PIN_CODE_LENGTH = 4;

    private SharedPreferences mPreferences;
    private String mAction;
    private TextView mPromptView;
    private EditText mCodeView;
    private boolean mSettingCode;
    /**
     * First entry while setting a code; null means the next entry is the first one, otherwise the
     * next entry must match it.
     */
    private String mNewCode;
    /**
     * True from launching the pattern screen until its result arrives, so onRestart does not
     * launch a second one.
     */
    private boolean mPatternShown;
    /**
     * Cancelled in onDestroy, and in onRestart before a new request starts, so that only one
     * request listens.
     */
    private CancellationSignal mFingerprintCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAction = getIntent().getAction();
        mSettingCode = ACTION_SET_CODE.equals(mAction);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        mPromptView = new TextView(this);
        root.addView(mPromptView);
        mCodeView = new EditText(this);
        mCodeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        root.addView(mCodeView);
        Button okButton = new Button(this);
        okButton.setId(R.id.ok);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(v -> onCodeEntered());
        root.addView(okButton);
        setContentView(root);
        updatePrompt();

        // Only on a fresh start: after a recreation the pattern screen is not launched again, and
        // an unlock takes the fingerprint branch instead.
        if (savedInstanceState == null && isPatternUnlock()) {
            comparePattern();
        } else if (ACTION_UNLOCK.equals(mAction)) {
            listenForFingerprint();
        }
    }

    /**
     * With fingerprint unlock on, an enrolled finger on the sensor unlocks as the code does.
     */
    private void listenForFingerprint() {
        // Returns below API 23, when the touch id setting is off, or without the fingerprint
        // permission; the code can still be typed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !mPreferences.getBoolean(getString(R.string.settings_key_touch_id), false)
                || checkSelfPermission("android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            mFingerprintCancel = new CancellationSignal();
            // Only success is handled, so a failed touch leaves the screen waiting for another try
            // or a typed code.
            manager.authenticate(null, mFingerprintCancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    done();
                }
            }, null);
        }
    }

    @Override
    protected void onDestroy() {
        if (mFingerprintCancel != null) {
            mFingerprintCancel.cancel();
        }
        super.onDestroy();
    }

    private boolean isPatternUnlock() {
        return ACTION_UNLOCK.equals(mAction) && PinCodeService.isPatternLock(this);
    }

    private void comparePattern() {
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LockPatternActivity.class);
        intent.putExtra(LockPatternActivity.EXTRA_PATTERN,
                mPreferences.getString("pin_screen_lock_code", "").toCharArray());
        startActivityForResult(intent, 1);
        mPatternShown = true;
    }

    private void updatePrompt() {
        mPromptView.setText(!mSettingCode ? R.string.enter_pin_code
                : mNewCode == null ? R.string.enter_new_pin_code : R.string.repeat_new_pin_code);
    }

    private void onCodeEntered() {
        String code = mCodeView.getText().toString();
        mCodeView.setText("");
        if (code.length() != PIN_CODE_LENGTH) {
            mPromptView.setText(R.string.pin_code_must_have_four_digits);
        } else if (!mSettingCode) {
            if (code.equals(mPreferences.getString(PIN_CODE_KEY, ""))) {
                done();
            } else {
                mPromptView.setText(R.string.wrong_pin_code);
            }
        } else if (mNewCode == null) {
            // Setting, first entry: "1234" is kept and the prompt asks for it again; a second
            // "1234" saves it and finishes, while "1243" clears it so both entries must be typed
            // again.
            mNewCode = code;
            updatePrompt();
        } else if (mNewCode.equals(code)) {
            mPreferences.edit().putString(PIN_CODE_KEY, code).apply();
            done();
        } else {
            mNewCode = null;
            mPromptView.setText(R.string.pin_codes_do_not_match);
        }
    }

    private void done() {
        // Only the unlock action releases the lock; setting or checking a code just returns
        // RESULT_OK to the caller.
        if (ACTION_UNLOCK.equals(mAction)) {
            PinCodeService.unlock(this);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPatternShown = false;
        if (resultCode == RESULT_OK) {
            done();
        } else {
            // A cancelled pattern leaves this screen in place and sends the app to the background;
            // because mPatternShown is now false, onRestart launches the pattern again.
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the home screen after the pattern screen was left: it is asked for again.
        if (isPatternUnlock() && !mPatternShown) {
            comparePattern();
        } else if (ACTION_UNLOCK.equals(mAction)) {
            if (mFingerprintCancel != null) {
                mFingerprintCancel.cancel();
            }
            listenForFingerprint();
        }
    }

    @Override
    public void onBackPressed() {
        // The lock cannot be stepped past: the app goes to the background instead.
        if (ACTION_UNLOCK.equals(mAction)) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
