/*
 * Wraps one AlertDialog around an inflated layout whose ViewFlipper switches between a message
 * page and a single prompt page that serves both the phone number and the Authy code. Each show
 * method sets the page, title and HTML message, shows the dialog and then rebinds both buttons'
 * labels and click listeners. The positive listener checks the network, then the field, and hands
 * the text to a ResultCallback only when both pass; the negative listener cancels the dialog. A
 * blackout layer with an indeterminate progress bar and disabled buttons marks a pending request,
 * and since back and outside taps are turned off, the dialog closes only through dismiss.
 */
package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

class TwoFactorDialog {

    private AlertDialog dialog;
    private View rootView;
    private ProgressBar progressBar;
    private ViewFlipper flipper;
    private TextView titleView;
    private MaterialEditTextValidator promptValidator;
    private MaterialEditText promptEdit;
    private TextWatcher textWatcher;
    private Context context;
    /**
     * Treats any editor action, such as the keyboard's done key, as a press of the positive
     * button, so the same validation runs; returning true consumes the action.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            return true;
        }
    };

    /**
     * The layout is inflated without a parent; createDialog and initViews both rely on rootView,
     * and no page is shown until a show method runs.
     */
    TwoFactorDialog(Context context, LayoutInflater inflater) {
        this.context = context;
        rootView = inflater.inflate(R.layout.two_factor_flow_dialog, null);
        createDialog();
        initViews();
    }

    private void setPromptHint(int resourceID) {
        promptEdit.setHint(resourceID);
    }

    /**
     * Opens the keyboard, sets the hint, empties and focuses the field, switches the flipper to
     * the prompt page and renders the message as HTML with clickable links. Emptying the field
     * also runs the phone watcher when attached, but it ignores empty text, so nothing is
     * reformatted.
     */
    private void showPrompt(int hintID, int titleID, int messageID) {
        AppUtils.showKeyboard(context);
        setPromptHint(hintID);
        clearPrompt();
        promptEdit.requestFocus();
        titleView.setText(titleID);
        View promptLayout = rootView.findViewById(R.id.prompt_layout);
        flipper.setDisplayedChild(flipper.indexOfChild(promptLayout));
        Spanned spannedMessage = Html.fromHtml(context.getString(messageID));
        TextView messagePrompt = (TextView) promptLayout.findViewById(R.id.message_prompt);
        messagePrompt.setText(spannedMessage);
        messagePrompt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null resource hides the button; otherwise it is made visible again and relabelled, so a
     * later page can restore a button an earlier page hid.
     */
    private void setButton(int which, @Nullable Integer resource) {
        if (resource == null) {
            dialog.getButton(which).setVisibility(View.GONE);
        } else {
            dialog.getButton(which).setVisibility(View.VISIBLE);
            dialog.getButton(which).setText(resource);
        }
    }

    /**
     * Shows the dialog, lets the window resize for the keyboard, gives the buttons white
     * backgrounds before Lollipop and accent text on every version, and when a field is given,
     * requests focus and posts accessibility events.
     */
    private void showDialog(@Nullable final EditText focusView) {
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.accent));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.accent));

        if (focusView != null) {
            // Posted so the events are sent on a later pass of the main loop, after the show and
            // the focus request have been handled.
            focusView.post(new Runnable() {
                @Override
                public void run() {
                    focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    focusView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            });
            focusView.requestFocus();
        }
    }

    /**
     * Must run after showDialog: AlertDialog creates its buttons only when shown, and before that
     * getButton returns null.
     */
    private void setButtons(@Nullable Integer positiveButtonTextResource,
                            @Nullable Integer negativeButtonTextResource,
                            View.OnClickListener positiveButtonClickListener,
                            View.OnClickListener negativeButtonClickListener) {
        setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonTextResource);
        setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTextResource);
        // Setting a View click listener directly on the button replaces the dialog's own handler,
        // so a click no longer closes the dialog, and a failed validation leaves it open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveButtonClickListener);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeButtonClickListener);
    }

    /**
     * Offline, a toast is shown and false is returned without touching the field. Online, the text
     * must be non-empty and fully match Patterns.PHONE; an empty field fails with the
     * incorrect-format message.
     */
    private boolean validatePhone(MaterialEditTextValidator validator) {
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.toast_internet_available, Toast.LENGTH_SHORT).show();
            return false;
        }
        return validator.validate(R.string.error_incorrect_format, new ValidationRule<String>() {
            @Override
            public boolean isValid(String data) {
                return !TextUtils.isEmpty(data) && Patterns.PHONE.matcher(data).matches();
            }
        });
    }

    /**
     * Same connectivity gate as validatePhone; the code only has to be non-empty, so its length
     * and content are left for the server to judge.
     */
    private boolean validateAuthyCode(MaterialEditTextValidator validator) {
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.toast_internet_available, Toast.LENGTH_SHORT).show();
            return false;
        }
        int empty_validation_ID = R.string.two_factor_authy_code_empty_validator;
        return validator.validate(empty_validation_ID, new ValidationRule<String>() {
            @Override
            public boolean isValid(String data) {
                return !TextUtils.isEmpty(data);
            }
        });
    }

    /**
     * The null button listeners still make the builder add both buttons, which setButtons later
     * relabels and rebinds. Turning off cancel on back and on outside taps leaves dismiss and the
     * cancel button as the only ways out.
     */
    private void createDialog() {
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null)
                .create();
        dialog.setView(rootView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Before Lollipop both progress drawables are tinted by hand with the dark accent. The flipper
     * does not animate its first child, so the first page appears without a fade.
     */
    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.accent_dark), PorterDuff.Mode.SRC_IN);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.accent_dark), PorterDuff.Mode.SRC_IN);
        }
        flipper = (ViewFlipper) rootView.findViewById(R.id.flipper);
        flipper.setAnimateFirstView(false);
        titleView = (TextView) rootView.findViewById(R.id.message_title);
        promptEdit = (MaterialEditText) rootView.findViewById(R.id.edittext_prompt);
        promptValidator = new MaterialEditTextValidator(promptEdit);
        promptEdit.setOnEditorActionListener(editorActionListener);
    }

    private void clearPrompt() {
        promptEdit.setText("");
    }

    /**
     * Each call creates and adds a new watcher and keeps only the latest in textWatcher, which is
     * the one removePhoneTextWatcher detaches.
     */
    private void addPhoneTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Forces a leading "+" and strips every non-digit character from the number.
                if (!TextUtils.isEmpty(editable) && !editable.toString().startsWith("+")) {
                    // Typing "5" becomes "+5" and pasting "(555) 123" becomes "+555123". setText
                    // runs this watcher again, but the new text starts with "+" so it stops there.
                    // A lone letter becomes just "+", where position 2 is past the end.
                    promptEdit.setText(String.format("+%s", editable.toString().
                            replaceAll("\\D+", "")));
                    try {
                        // Puts the cursor after the first digit; if position 2 is out of range the
                        // fallback uses the end of the new text.
                        promptEdit.setSelection(2);
                    } catch (Exception ex) {
                        promptEdit.setSelection(promptEdit.length());
                    }
                }
            }
        };
        promptEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Does nothing when no watcher was added; the stored reference is kept after removal.
     */
    private void removePhoneTextWatcher() {
        if (textWatcher != null)
            promptEdit.removeTextChangedListener(textWatcher);
    }

    /**
     * Uses cancel rather than dismiss, so a listener set through setOnCancelListener fires, then
     * hides the keyboard that showPrompt opened.
     */
    public void dismiss() {
        dialog.cancel();
        AppUtils.hideKeyboard(context);
    }

    void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null)
            dialog.setOnCancelListener(listener);
    }

    /**
     * Turns on fade animations for later page changes, shows the message page with the install
     * text as HTML links, and calls back with null on continue; this page has no input and no
     * validation.
     */
    public void showInstallAuthy(final ResultCallback callback) {
        flipper.setInAnimation(context, android.R.anim.fade_in);
        flipper.setOutAnimation(context, android.R.anim.fade_out);
        titleView.setText(R.string.two_factor_dialog_install_authy);
        View message = rootView.findViewById(R.id.messageLayout);
        flipper.setDisplayedChild(flipper.indexOfChild(message));
        Spanned spannedMessage = Html.fromHtml(context.getString(R.string.two_factor_dialog_install_authy_message));
        TextView messagePrompt = (TextView) message.findViewById(R.id.message);
        messagePrompt.setText(spannedMessage);
        messagePrompt.setMovementMethod(LinkMovementMethod.getInstance());
        showDialog((EditText) null);
        setButtons(R.string.two_factor_dialog_continue, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onResult(null);
            }
        }, new DialogCancelClickListener());
    }

    /**
     * The error is set on the single prompt field shared by the phone and code pages.
     */
    void setPromptError(String error) {
        promptEdit.setError(error);
    }

    /**
     * The null checks cover calls made before the dialog has been shown, when AlertDialog has not
     * yet created its buttons.
     */
    void setButtonsEnabled(boolean isEnabled) {
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(isEnabled);
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnabled);
    }

    /**
     * Shows the blackout layer, spins the bar and disables both buttons while a request is
     * pending; hideProgress reverses all three.
     */
    void showProgress() {
        rootView.findViewById(R.id.blackout_layout).setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        setButtonsEnabled(false);
    }

    /**
     * Adds the formatting watcher before the prompt is shown; showAuthyCodeInput removes it, so
     * the code field is not rewritten with a leading "+".
     */
    void showPhoneInput(final ResultCallback<String> callback) {
        addPhoneTextWatcher();
        showPrompt(R.string.two_factor_hint_phone, R.string.two_factor_dialog_provide_phone,
                R.string.two_factor_dialog_provide_phone_message);
        showDialog((EditText) null);
        setButtons(R.string.two_factor_dialog_continue, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validatePhone(promptValidator)) {
                    callback.onResult(promptEdit.getEditableText().toString());
                }
            }
        }, new DialogCancelClickListener());
    }

    void hideProgress() {
        rootView.findViewById(R.id.blackout_layout).setVisibility(View.GONE);
        progressBar.setIndeterminate(false);
        setButtonsEnabled(true);
    }

    /**
     * Reuses the prompt field, which showPrompt empties, so a phone number typed earlier does not
     * carry over into the code.
     */
    void showAuthyCodeInput(final ResultCallback<String> callback) {
        removePhoneTextWatcher();
        showPrompt(R.string.two_factor_hint_authy_code, R.string.two_factor_dialog_auth_token,
                R.string.two_factor_dialog_confirm_message);
        showDialog((EditText) null);
        setButtons(R.string.two_factor_dialog_continue, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateAuthyCode(promptValidator)) {
                    callback.onResult(promptEdit.getEditableText().toString());
                }
            }
        }, new DialogCancelClickListener());
    }

    /**
     * Receives null from the install page and the validated field text from the two prompt pages.
     */
    interface ResultCallback<T> {
        void onResult(@Nullable T result);
    }

    /**
     * An inner class so it can reach the enclosing dialog; the cancel button goes through dismiss,
     * which cancels the dialog and hides the keyboard.
     */
    class DialogCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dismiss();
            }
        }
    }
}
