/*
 * Base class for settings handlers, each of which manages one preference category. The constructor
 * stores the context and the category, opens the default SharedPreferences, and then calls the
 * subclass's setup. Subclasses use the helpers to find preferences by a string-resource key,
 * range-check and save integer text, refresh list summaries, send settings analytics and open the
 * purchase dialog.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.purchase.PurchaseDialogFragment;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

public abstract class BasePreferenceHandler {

    protected final Context context;
    protected final PreferenceCategory category;
    protected final SharedPreferences preferences;

    protected BasePreferenceHandler(Context context, PreferenceCategory category) {
        this.context = context;
        this.category = category;

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // setup runs inside this constructor, before any subclass constructor body. Subclass
        // fields assigned there are still unset during setup, so setup can rely only on the three
        // fields above.
        setup();
    }

    /**
     * Searches only this handler's category, not the whole settings screen.
     */
    protected Preference findPreference(int resId) {
        return category.findPreference(context.getString(resId));
    }

    protected String formatChangedSummary(String key) {
        // For key "Theme" this gives the analytics action "Theme Changed".
        return String.format("%s Changed", key);
    }

    protected abstract void setup();

    /**
     * Only fills the edit field, with the stored string or the default as text (22 becomes "22").
     * Nothing is written back.
     */
    protected void bindEditText(EditTextPreference editTextPreference, int defaultValue) {
        String value = preferences.getString(editTextPreference.getKey(), Integer.toString(defaultValue));
        editTextPreference.getEditText().setText(value);
    }

    protected void updateSummary(ListPreference listPreference) {
        // Shows the readable entry for the current value. getEntry gives null when the value
        // matches no entry.
        listPreference.setSummary(listPreference.getEntry());
    }

    protected void trackSetting(String key, String value) {
        AnalyticsTracker.getInstance().sendTimingLabelled("Settings", formatChangedSummary(key), value, 0L);
    }

    protected void trackToggle(String key, boolean value) {
        trackSetting(key, value ? "On" : "Off");
    }

    /**
     * Returns true only after the value has been saved and shown in the summary. With min 1 and
     * max 100, "50" is saved and formatted into summaryRes. "", "abc" and "0" each show the
     * invalid_params toast and return false.
     */
    protected boolean validateIntegerPreference(Preference preference, final Object newValue, int minValue, int maxValue, int summaryRes) {
        final String rawValue = (String) newValue;
        if(rawValue.length() == 0) {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        int value;
        try {
            value = Integer.parseInt((String) newValue);
        } catch (NumberFormatException e) {
           e.printStackTrace();
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        if (value >= minValue && value <= maxValue) {
            // The value is saved here through apply, so the caller does not need to store it
            // again.
            preferences.edit().putString(preference.getKey(), Integer.toString(value)).apply();
            preference.setSummary(String.format(context.getString(summaryRes), Integer.toString(value)));
        } else {
            Toast.makeText(context, R.string.invalid_params, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    protected void openPurchaseFlow() {
        PurchaseDialogFragment dialogFragment = new PurchaseDialogFragment();
        dialogFragment.setSource("Purchase Flow");

        // The cast needs an AppCompatActivity context. The dialog is added without a container
        // view, under the tag "dialog_purchase".
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(dialogFragment, "dialog_purchase");
        fragmentTransaction.commit();
    }

    protected void trackContactAction(String value) {
        AnalyticsTracker.getInstance().sendTimingLabelled("Settings", "Rate/Email/Visit Us Clicked", value, 0L);
    }

}
