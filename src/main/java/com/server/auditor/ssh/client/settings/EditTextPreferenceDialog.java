/*
 * Edits an integer preference in an alert dialog that shows a unit label and checks the typed text
 * before passing it on. The constructor inflates the view, fills the field from the stored value
 * or the default, and builds the dialog. show displays it, then replaces the OK button's click
 * handling so the dialog stays open until all three checks pass. A valid value goes to
 * changeListener as a string. This class only reads preferences; saving the value is left to that
 * listener.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

public class EditTextPreferenceDialog implements DialogInterface.OnClickListener {
    private Context context;
    private AlertDialog dialog;

    private SharedPreferences preferences;
    private Preference preference;
    /**
     * Must be set before a valid OK press, because the OK handler calls it without a null check.
     */
    public Preference.OnPreferenceChangeListener changeListener;

    private MaterialEditTextValidator validator;
    private MaterialEditText editText;

    private int minValue;
    private int maxValue;
    private int defaultValue;

    public EditTextPreferenceDialog(Context context, Preference preference,
                                    int unitRes, int minValue, int maxValue, int defaultValue) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.preference = preference;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;

        // createView reads preferences, preference and defaultValue, so all three must be assigned
        // before this call.
        View view = createView(context, unitRes);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Builder buttons close the dialog on any click. show replaces the OK listener so that
        // invalid input keeps the dialog open.
        builder.setTitle(preference.getTitleRes())
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setView(view);

        dialog = builder.create();
    }

    private View createView(Context context, int unitRes) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.dialog_edit_text_preference, null);

        TextView textView = (TextView) view.findViewById(R.id.textViewUnit);
        textView.setText(unitRes);

        editText = (MaterialEditText) view.findViewById(R.id.editTextPreference);
        // Shows the stored string unchanged, or defaultValue as text (30 becomes "30") when the
        // key is absent.
        editText.setText(preferences.getString(preference.getKey(), Integer.toString(defaultValue)));
        validator = new MaterialEditTextValidator(editText);

        return view;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        // getButton returns null until the dialog is shown, so the OK listener can only be
        // replaced after show(). Calling this while the dialog is already showing does nothing.
        if (dialog != null && !dialog.isShowing())
        {
            dialog.show();
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks are joined with &&, so they run in order and stop at the first
                    // failure. With range 1 to 60, "" fails as empty, "12a" fails on format, and
                    // "90" fails on range. Only input that parsed can reach the range rule, so
                    // that rule parses without a try.
                    boolean validationPassed = validator.validate(R.string.settings_empty_field_validation, new ValidationRule<String>() {
                        @Override
                        public boolean isValid(String value) {
                            return !value.isEmpty();
                        }
                    }) && validator.validate(R.string.error_incorrect_format, new ValidationRule<String>() {
                        @Override
                        public boolean isValid(String value) {
                            try{
                                // The parse is done only to see whether it throws. Text beyond int
                                // range, such as "3000000000", also fails here.
                                int valueInt = Integer.valueOf(value);
                                return true;
                            } catch (NumberFormatException e){
                                return false;
                            }
                        }
                    }) && validator.validate(String.format(context.getString(R.string.error_out_of_range), minValue, maxValue), new ValidationRule<String>() {
                        @Override
                        public boolean isValid(String value) {
                            int valueInt = Integer.valueOf(value);
                            return (valueInt >= minValue) & (valueInt <= maxValue);
                        }
                    });

                    if(validationPassed) {
                        // Passes the raw text, not the parsed int. The listener's return value is
                        // ignored, and the dialog closes either way.
                        changeListener.onPreferenceChange(preference, editText.getEditableText().toString());

                        dismissDialog();
                    }

                }
            });
        }
    }

    public void setOnPreferenceChangeListener(Preference.OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Only the negative button is handled here; OK clicks go to the listener set in show.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                dismissDialog();
        }
    }
}
