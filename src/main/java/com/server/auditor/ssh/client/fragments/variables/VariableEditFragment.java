/*
 * Edits one named variable as a name/value pair and hands the result to an OnSaveListener.
 * newInstance stores a JSON string under the variable_key argument, onCreate parses it with Gson
 * into keyValue, and onCreateView fills both fields from it. A missing, empty or unparsable
 * argument therefore opens empty fields with the new-variable title. Saving validates the name
 * first and then the value, pops the back stack and passes a freshly built pair to the listener.
 */
package com.server.auditor.ssh.client.fragments.variables;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.editor.BaseSaveMenuFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;

import java.lang.reflect.Type;

public class VariableEditFragment extends BaseSaveMenuFragment implements Countable {

    /**
     * Null means a new variable. It is set from the argument in onCreate, replaced by
     * buildKeyValue on save, and picks the title resource.
     */
    private Pair<String, String> keyValue;
    private MaterialEditText nameEdit;
    private MaterialEditText valueEdit;
    private MaterialEditTextValidator nameValidator;
    private MaterialEditTextValidator valueValidator;
    private OnSaveListener saveListener;
    private Gson gson = new Gson();

    /**
     * variableKey is read in onCreate as a JSON-encoded pair, not as a bare key.
     */
    public static VariableEditFragment newInstance(String variableKey) {
        Bundle args = new Bundle();
        args.putString("variable_key", variableKey);

        VariableEditFragment fragment = new VariableEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void createValidators() {
        nameValidator = new MaterialEditTextValidator(nameEdit);
        valueValidator = new MaterialEditTextValidator(valueEdit);
    }

    private Pair<String, String> buildKeyValue() {
        // Built from the current field text, so the name reflects the upper-casing filter.
        keyValue = new Pair<>(nameEdit.getText().toString(), valueEdit.getText().toString());
        return keyValue;
    }


    private boolean validateFields() {
        // && stops at the first failure, so an invalid name leaves the value field unchecked and
        // without its error until the name passes.
        return nameValidator.validate(R.string.required_field, NameValidator.getInstance())
                && valueValidator.validate(R.string.required_field, ValueValidator.getInstance());
    }

    @Override
    public int getTitleResId() {
        return keyValue == null ? R.string.new_variable : R.string.edit_variable;
    }

    public void setSaveListener(OnSaveListener listener) {
        this.saveListener = listener;
    }

    @Override
    protected void saveChanges() {
        if (validateFields()) {
            // When validation fails nothing happens, and the fields keep their error messages.
            getFragmentManager().popBackStack();
            saveListener.onSave(buildKeyValue());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null
                && getArguments().containsKey("variable_key")) {
            String json = getArguments().getString("variable_key");
            if (!TextUtils.isEmpty(json)) {
                // The TypeToken keeps the generic Pair<String, String> type for Gson, which
                // erasure would otherwise lose.
                Type type = new TypeToken<Pair<String, String>>() {
                }.getType();
                try {
                    keyValue = gson.fromJson(json,
                            type);
                } catch (JsonSyntaxException ignored) {

                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.variable_edit_fragment, container, false);

        nameEdit = (MaterialEditText) root.findViewById(R.id.variable_name);
        // Text set later with setText also passes through this filter, so a prefilled name is
        // shown in upper case.
        nameEdit.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        valueEdit = (MaterialEditText) root.findViewById(R.id.variable_value);

        if (keyValue != null) {
            nameEdit.setText(keyValue.first);
            valueEdit.setText(keyValue.second);
        }
        // The validators wrap both fields, so they are created after the lookups.
        createValidators();

        return wrapView(root);
    }

    /**
     * Called with the validated pair after the editor has popped itself from the back stack.
     */
    public interface OnSaveListener {
        void onSave(Pair<String, String> keyValue);
    }
}
