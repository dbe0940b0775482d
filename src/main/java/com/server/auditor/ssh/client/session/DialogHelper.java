package com.server.auditor.ssh.client.session;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard and autofill handling of the connection flow dialog.
 */
final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Opens the soft keyboard for the input that is about to get the focus.
     */
    static void prepareInput(Context context) {
        // Only an Activity has a window to set; any other context gets no change.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Called when the flow ends: hides the keyboard of the last input, and tells autofill to save
     * what was typed when a terminal flow ended without being dismissed, or to drop it otherwise.
     */
    static void notifySaveState(Context context, View focused, boolean dismissed, boolean saveRequested) {
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
        // Null where no autofill service is present; then only the keyboard is handled.
        AutofillManager autofill = context.getSystemService(AutofillManager.class);
        if (autofill != null) {
            // Only a requested save of a flow that was not dismissed is committed. Every other
            // case cancels, and what was typed is dropped.
            if (saveRequested && !dismissed) {
                autofill.commit();
            } else {
                autofill.cancel();
            }
        }
    }
}
