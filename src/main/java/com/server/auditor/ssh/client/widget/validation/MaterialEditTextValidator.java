package com.server.auditor.ssh.client.widget.validation;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Checks the text of a field against a rule and shows the error message on the field when it
 * fails, or clears it when it passes.
 */
public class MaterialEditTextValidator {

    private final MaterialEditText mEditText;

    public MaterialEditTextValidator(MaterialEditText editText) {
        mEditText = editText;
    }

    public boolean validate(int errorMessageRes, ValidationRule<String> rule) {
        return validate(mEditText.getContext().getString(errorMessageRes), rule);
    }

    public boolean validate(String errorMessage, ValidationRule<String> rule) {
        // A passing value sets a null error, which clears any earlier message.
        boolean valid = rule.isValid(mEditText.getText().toString());
        mEditText.setError(valid ? null : errorMessage);
        // Returned so that a caller can check several fields and combine the results.
        return valid;
    }
}
