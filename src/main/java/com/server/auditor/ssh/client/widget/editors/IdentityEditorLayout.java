/*
 * A compound form for the login part of a host or group editor: a username and password field, an
 * optional SSH key row, and an optional button to attach a saved identity instead of typing
 * credentials. The identity field is the shared state. Text edits, key picks and chooser results
 * all flow into it through updateIdentityFromInput or setIdentity, and each change is reported to
 * OnIdentityChangedListener. Values inherited from elsewhere can be shown as hints only, through
 * the isHint paths and setMergeIdentity, which leave the stored identity alone. setDependencies
 * must supply a FragmentManager before any chooser opens, and setAnimateLayout enables the expand
 * and collapse animations.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.Attrs;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.picker.IdentitySelectFragment;
import com.server.auditor.ssh.client.fragments.picker.KeySelectFragment;
import com.server.auditor.ssh.client.fragments.picker.SelectionFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.util.SshUriUtils;
import com.server.auditor.ssh.client.util.animation.AnimationHelper;
import com.server.auditor.ssh.client.util.animation.CheckIconAnimation;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds either a typed-in identity or one picked from the stored list; isVisible() on the held
 * identity decides whether the username and password fields are editable or collapsed behind a
 * title.
 */
public class IdentityEditorLayout extends LinearLayout {

    /**
     * Null until the user picks or types something, or a caller sets one; getSshKey and
     * hasIdentity depend on this null state.
     */
    private Identity identity;

    private LinearLayout contentLayout;
    private LinearLayout usernameLayout;
    private MaterialEditText usernameEditText;
    private LinearLayout identityLayout;
    private TextView identityTextView;
    private RelativeLayout flipAnimationIdentityLayout;
    private ImageButton attachIdentityButton;
    private ImageButton detachIdentityButton;
    private LinearLayout passwordAndKeyLayout;
    private MaterialEditText passwordEditText;
    private LinearLayout keyLayout;
    private TextView keyTextView;
    private RelativeLayout flipAnimationKeyLayout;
    private ImageView attachKeyButton;
    private ImageView detachKeyButton;

    private LinearLayout animateLayout;

    private FragmentManager fragmentManager;
    private MaterialEditTextValidator validator;
    private TextWatcher textWatcher;
    private OnIdentityChangedListener identityChangedListener;
    private OnIdentityEditorExpandedListener expandedListener;
    /**
     * Both flags come from XML attributes and default to false, so an instance built with the
     * one-argument constructor has no key row and no identity button.
     */
    private boolean sshKeyEnabled;
    private boolean identityFlipEnabled;
    private boolean editMode;
    private ConnectionRemoteProperties remoteProperties = new SshProperties(
            null, null, null, null, new Identity(), null, null);
    private GroupDBModel groupModel;
    private final Context context;

    public interface OnIdentityChangedListener {
        void onIdentityChanged(Identity identity);
    }

    public void setIdentityChangedListener(OnIdentityChangedListener listener) {
        identityChangedListener = listener;
    }

    public interface OnIdentityEditorExpandedListener {
        void onExpandedChanged(boolean expand, int maxHeight, long duration);
    }

    public void setIdentityEditorExpanded(OnIdentityEditorExpandedListener expandedListener) {
        this.expandedListener = expandedListener;
    }

    public IdentityEditorLayout(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Index 0 of the styleable array feeds sshKeyEnabled and index 1 feeds
        // identityFlipEnabled; both are read before initViews because initViews uses them to set
        // visibility.
        TypedArray a = context.obtainStyledAttributes(attrs, Attrs.Styleable.IdentityEditorLayout);
        sshKeyEnabled = a.getBoolean(0, false);
        identityFlipEnabled = a.getBoolean(1, false);
        a.recycle();

        initViews();
    }

    public IdentityEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                Attrs.Styleable.IdentityEditorLayout, defStyleAttr, 0);
        sshKeyEnabled = a.getBoolean(0, false);
        identityFlipEnabled = a.getBoolean(1, false);
        a.recycle();

        initViews();
    }

    private void initViews() {
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.identity_editor_item_layout, this);

        usernameLayout = (LinearLayout) contentLayout.findViewById(R.id.username_layout);

        usernameEditText = (MaterialEditText) contentLayout.findViewById(R.id.username_edit_text);

        identityLayout = (LinearLayout) contentLayout.findViewById(R.id.identity_layout);
        identityTextView = (TextView) contentLayout.findViewById(R.id.identity_text_view);
        flipAnimationIdentityLayout = (RelativeLayout) contentLayout.findViewById(
                R.id.flip_animation_identity_layout);
        attachIdentityButton = (ImageButton) contentLayout.findViewById(R.id.attach_identity_button);
        detachIdentityButton = (ImageButton) contentLayout.findViewById(R.id.detach_identity_button);

        passwordAndKeyLayout = (LinearLayout) contentLayout.findViewById(R.id.password_and_key_layout);
        passwordEditText = (MaterialEditText) contentLayout.findViewById(R.id.password_edit_text);

        // One watcher is shared by both fields, so it can be detached and re-attached as a unit
        // around programmatic updates in setIdentity(Identity).
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getIdentity() folds the just-typed text into the held identity before the
                // listener sees it, so every keystroke can create or mutate the identity object.
                if (identityChangedListener != null) {
                    identityChangedListener.onIdentityChanged(getIdentity());
                }
            }
        };

        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);

        keyLayout = (LinearLayout) contentLayout.findViewById(R.id.key_layout);
        keyTextView = (TextView) contentLayout.findViewById(R.id.key_text_view);
        flipAnimationKeyLayout = (RelativeLayout) contentLayout.findViewById(
                R.id.flip_animation_key_layout);
        attachKeyButton = (ImageButton) contentLayout.findViewById(R.id.attach_key_button);
        detachKeyButton = (ImageButton) contentLayout.findViewById(R.id.detach_key_button);

        // setEditMode can later hide the identity button again; this line sets only the initial
        // state.
        flipAnimationIdentityLayout.setVisibility(identityFlipEnabled ? View.VISIBLE : View.GONE);
        keyLayout.setVisibility(sshKeyEnabled ? View.VISIBLE : View.GONE);

        ClickListener clickListener = new ClickListener();
        attachIdentityButton.setOnClickListener(clickListener);
        detachIdentityButton.setOnClickListener(clickListener);
        keyLayout.setOnClickListener(clickListener);
        attachKeyButton.setOnClickListener(clickListener);
        detachKeyButton.setOnClickListener(clickListener);

        // The validator is bound only to the username field; the password is never validated.
        validator = new MaterialEditTextValidator(usernameEditText);
    }

    /**
     * Falls back to the username when the title is empty, so an identity titled "" with username
     * "root" is shown as "root".
     */
    private CharSequence describeIdentity(Identity identity) {
        String title = identity.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = identity.getUsername();
        }
        return title;
    }

    /**
     * Builds one bullet character (U+2022) per character of the password, so "abc" becomes three
     * bullets; only the length of the real password shows up in the hint.
     */
    private CharSequence maskPassword(String rawPassword) {
        StringBuilder maskedPassword = new StringBuilder();
        for (int i = 0; i < rawPassword.length(); ++i) {
            maskedPassword.append((char) 0x2022);
        }
        return maskedPassword.toString();
    }

    /**
     * Three outcomes. With a hint and a non-null key, the identity's own key is cleared and the
     * key appears only as hint text, with the tag cleared and buttons untouched. Without a hint,
     * the key is stored in the identity, the listener is notified, and text, tag and buttons are
     * updated. With a hint and a null key, nothing is stored, but the text and tag are cleared and
     * the buttons are updated.
     */
    private void updateSshKeyView(SshKeyDBModel sshKey, boolean isHint, boolean hasAnim) {
        if (isHint && sshKey != null) {
            keyTextView.setTag(null);
            setSshKey(null);
            keyTextView.setText("");
            keyTextView.setHint(sshKey.toString());
        } else {
            keyTextView.setHint("");
            if (!isHint) {
                setSshKey(sshKey);
                if (identityChangedListener != null) {
                    identityChangedListener.onIdentityChanged(getIdentity());
                }
            }
            if (keyTextView != null) {
                if (sshKey == null) {
                    keyTextView.setText("");
                } else {
                    keyTextView.setText(sshKey.toString());
                }
                keyTextView.setTag(sshKey);
            }
            // getSshKey() now reflects the stored key, so the attach or detach button shown
            // matches it.
            updateKeyButtons(hasAnim);
        }
    }

    private void updateKeyButtons(boolean hasAnim) {
        // The animation is built for the attach-to-detach direction and reversed when no key is
        // held, so detaching shows the attach button again.
        if (hasAnim) {
            CheckIconAnimation animation = new CheckIconAnimation(
                    attachKeyButton, detachKeyButton);
            if (getSshKey() == null) {
                animation.reverse();
            }
            flipAnimationKeyLayout.startAnimation(animation);
        } else {
            attachKeyButton.setVisibility(getSshKey() == null ? View.VISIBLE : View.GONE);
            detachKeyButton.setVisibility(getSshKey() == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The target height assumes each row is as tall as the username row: a 48 px username row
     * gives 96 when the key row is shown and 48 otherwise. Without an animate layout, or with
     * hasAnim false, the section just becomes visible and the expanded listener is not called.
     */
    private void expandPasswordAndKey(boolean hasAnim) {
        if (hasAnim && animateLayout != null) {
            int height = usernameLayout.getMeasuredHeight() * (sshKeyEnabled ? 2 : 1);
            long duration = 500;
            AnimationHelper.expand(passwordAndKeyLayout, animateLayout, height, duration);
            if (expandedListener != null) {
                expandedListener.onExpandedChanged(true, height, duration);
            }
        } else {
            passwordAndKeyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of expandPasswordAndKey, using the same height formula and duration, so an expand
     * followed by a collapse reports matching values to the listener.
     */
    private void collapsePasswordAndKey(boolean hasAnim) {
        if (hasAnim && animateLayout != null) {
            int height = usernameLayout.getMeasuredHeight() * (sshKeyEnabled ? 2 : 1);
            long duration = 500;
            AnimationHelper.collapse(passwordAndKeyLayout, animateLayout, height, duration);
            if (expandedListener != null) {
                expandedListener.onExpandedChanged(false, height, duration);
            }
        } else {
            passwordAndKeyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With animation, a non-null identity whose isVisible() is false returns without animating,
     * leaving the buttons as they were. Without animation, such an identity shows the attach
     * button, just like null.
     */
    private void updateIdentityView(Identity identity, boolean hasAnim) {
        if (hasAnim) {
            CheckIconAnimation animation = new CheckIconAnimation(
                    attachIdentityButton, detachIdentityButton);
            if (identity == null) {
                animation.reverse();
            } else if (!identity.isVisible()) {
                return;
            }
            flipAnimationIdentityLayout.startAnimation(animation);
        } else {
            if (identity == null || !identity.isVisible()) {
                attachIdentityButton.setVisibility(View.VISIBLE);
                detachIdentityButton.setVisibility(View.GONE);
            } else {
                attachIdentityButton.setVisibility(View.GONE);
                detachIdentityButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean hasIdentity() {
        return identity != null;
    }

    /**
     * A selected SSH key counts as entered input only while the key row is enabled, so a hidden
     * key alone never creates an identity.
     */
    private boolean hasEnteredCredentials() {
        boolean entered = false;
        if (sshKeyEnabled) {
            if (!TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword())
                    || getSshKey() != null) {
                entered = true;
            }
        } else {
            if (!TextUtils.isEmpty(getUsername()) || !TextUtils.isEmpty(getPassword())) {
                entered = true;
            }
        }
        return entered;
    }

    /**
     * Requires fragmentManager from setDependencies. A chosen item is reduced to a local id and
     * looked up again in the database, so the attached identity carries the stored title,
     * credentials and key rather than the list item itself.
     */
    private void showIdentityChooser() {
        List<Object> items = new ArrayList<Object>();
        items.addAll(AppComponent.getInstance().getIdentityDBAdapter().getItemsForBaseAdapter());

        IdentitySelectFragment identitySelectFragment = new IdentitySelectFragment();
        identitySelectFragment.setItems(items);
        identitySelectFragment.setListener(new SelectionFragment.SelectionListener<Object>() {
            @Override
            public void onSelected(Object object) {
                // An item of neither type keeps -1, and the lookup with that id is then expected
                // to find nothing, so the selection is ignored.
                long localId = -1L;
                if (object instanceof SshKeyInfo) {
                    localId = ((SshKeyInfo) object).getId();
                } else if (object instanceof Identity) {
                    localId = ((Identity) object).getId();
                }
                IdentityDBModel identityDBModel = AppComponent.getInstance().getIdentityDBAdapter()
                        .getItemByLocalId(localId);
                if (identityDBModel != null) {
                    SshKeyDBModel sshKeyDBModel = null;
                    // The key is loaded separately by its stored id; an identity without a key id
                    // gets a null key.
                    if (identityDBModel.getSshKeyId() != null) {
                        sshKeyDBModel = AppComponent.getInstance().getSshKeyDBAdapter().getItemByLocalId(
                                identityDBModel.getSshKeyId());
                    }
                    // The final true marks the new identity as visible, so the three-argument
                    // setIdentity collapses the fields and shows its title. isHint is false, so it
                    // is stored and reported, and hasAnim true flips the button.
                    setIdentity(new Identity(
                                    identityDBModel.getTitle(),
                                    identityDBModel.getUsername(),
                                    identityDBModel.getPassword(),
                                    sshKeyDBModel,
                                    identityDBModel.getIdInDatabase(),
                                    true),
                            false, true);
                }
            }
        });
        identitySelectFragment.show(fragmentManager);
    }

    private SshKeyDBModel getSshKey() {
        return identity != null ? identity.getSshKey() : null;
    }

    /**
     * A picked key goes through updateSshKeyView as a real value, not a hint; setSshKey then
     * creates an empty identity if none is held, and the listener is notified.
     */
    private void showKeyChooser() {
        List<Object> items = new ArrayList<Object>();
        items.addAll(
                AppComponent.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView());

        KeySelectFragment keySelectFragment = new KeySelectFragment();
        keySelectFragment.setItems(items);
        keySelectFragment.setListener(new SelectionFragment.SelectionListener<Object>() {
            @Override
            public void onSelected(Object object) {
                long localId = -1L;
                if (object instanceof SshKeyInfo) {
                    localId = ((SshKeyInfo) object).getId();
                } else if (object instanceof Identity) {
                    localId = ((Identity) object).getId();
                }
                SshKeyDBModel sshKeyDBModel = AppComponent.getInstance().getSshKeyDBAdapter()
                        .getItemByLocalId(localId);
                if (sshKeyDBModel != null) {
                    updateSshKeyView(sshKeyDBModel, false, true);
                }
            }
        });
        keySelectFragment.show(fragmentManager);
    }

    /**
     * One listener serves every clickable view and dispatches on the view id; ids not listed are
     * ignored.
     */
    private class ClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attach_identity_button:
                    showIdentityChooser();
                    break;
                case R.id.detach_identity_button:
                    setIdentity(null, false, true);
                    break;
                case R.id.attach_key_button:
                    showKeyChooser();
                    break;
                case R.id.detach_key_button:
                    applyKeyFromConfig();
                    break;
                case R.id.key_layout:
                    // Tapping the row opens the chooser only when no key is attached; with a key
                    // attached the row does nothing, and the detach button must be used first.
                    SshKeyDBModel sshKeyDBModel = getSshKey();
                    if (sshKeyDBModel == null) {
                        showKeyChooser();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Detaching a key falls back to the group's SSH config. That key is shown only as a hint and
     * the identity's own key is cleared. With no group config, or no key in it, the key is simply
     * removed.
     */
    private void applyKeyFromConfig() {
        if (groupModel != null && groupModel.getSshConfigId() != null) {
            SshProperties properties = AppComponent.getInstance().getSshConfigDBAdapter()
                    .getItemByLocalId(groupModel.getSshConfigId()).convertToSshConfig();
            if (properties != null) {
                if (properties.getSshKey() != null) {
                    // The hint branch of updateSshKeyView skips updateKeyButtons, so it is called
                    // here; the identity's key was just cleared, so the animation runs reversed
                    // and ends on the attach button.
                    updateSshKeyView(properties.getSshKey(), true, true);
                    updateKeyButtons(true);
                } else {
                    updateSshKeyView(null, false, true);
                }
            }
        } else {
            updateSshKeyView(null, false, true);
        }
    }

    private void setPassword(String password) {
        passwordEditText.setText(password);
    }

    /**
     * Selecting a key with no identity held creates an empty Identity to carry it; this is how a
     * key alone can become the held identity.
     */
    private void setSshKey(SshKeyDBModel sshKey) {
        if (identity == null) {
            identity = new Identity();
        }
        identity.setSshKey(sshKey);
    }

    private void setUsername(String username) {
        usernameEditText.setText(username);
    }

    /** dependencies */
    /**
     * In edit mode the identity itself is edited, even a keychain one, so its fields stay open and
     * no other identity can be attached.
     */
    public void setEditMode(boolean editMode) {
        // The identity button appears only when the XML flag enables it and edit mode is off.
        this.editMode = editMode;
        flipAnimationIdentityLayout.setVisibility(identityFlipEnabled && !editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Both values must be set before the identity button, the key button or detach-key is clicked;
     * the group is read only by applyKeyFromConfig.
     */
    public void setDependencies(FragmentManager fragmentManager, GroupDBModel groupDBModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupDBModel;
    }

    /** save instance settings */
    public void setFieldsSaveEnabled(boolean enabled) {
        usernameEditText.setSaveEnabled(enabled);
        passwordEditText.setSaveEnabled(enabled);
    }

    /**
     * Android saves and restores view state keyed by view id, so two instances on one screen need
     * distinct ids to keep their text from being restored into each other.
     */
    public void setSaveEnabledAndIds(boolean enabled,
                                     int usernameEditTextId,
                                     int passwordEditTextId) {
        setFieldsSaveEnabled(enabled);

        usernameEditText.setId(usernameEditTextId);
        passwordEditText.setId(passwordEditTextId);
    }

    /** validation */
    public boolean validateRequiredAndFormat() {
        // The && short-circuits, so the format rule runs only after the required rule passes, and
        // only one error message is shown at a time.
        return validator.validate(R.string.required_field,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String text) {
                        return !TextUtils.isEmpty(text);
                    }
                })
                && validator.validate(R.string.error_incorrect_format,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String text) {
                        return SshUriUtils.isValidUserInfo(text);
                    }
                });
    }

    /**
     * Format-only check: the rule is handed the username field's text, so whether an empty field
     * passes depends on SshUriUtils.isValidUserInfo.
     */
    public boolean validateFormat() {
        return validator.validate(R.string.error_incorrect_format,
                new ValidationRule<String>() {
                    @Override
                    public boolean isValid(String text) {
                        return SshUriUtils.isValidUserInfo(text);
                    }
                });
    }

    /** updating identity */
    public void updateIdentityFromInput() {
        // A held identity is overwritten from the fields only in edit mode or when isVisible() is
        // false; a visible identity attached from the list keeps its stored values even though the
        // fields were cleared.
        if (hasIdentity()) {
            if (editMode || !identity.isVisible()) {
                identity.setUsername(getUsername());
                identity.setPassword(getPassword());
                identity.setSshKey(getSshKey());
            }
        } else {
            // With nothing held and nothing entered, identity stays null, so getIdentity() returns
            // null for an empty form.
            if (hasEnteredCredentials()) {
                identity = new Identity(getUsername(), getPassword(), getSshKey(), false);
            }
        }
    }

    /**
     * Not a pure getter: each call may create or mutate the held identity from the current field
     * contents.
     */
    public Identity getIdentity() {
        updateIdentityFromInput();
        return identity;
    }

    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    public String getUsername() {
        return usernameEditText.getText().toString();
    }

    /**
     * Without this, expand and collapse fall back to instant visibility changes and never call the
     * expanded listener.
     */
    public void setAnimateLayout(LinearLayout animateLayout) {
        this.animateLayout = animateLayout;
    }

    /**
     * Sets values silently: the text watcher is detached while the fields are filled, so no change
     * is reported for the fields themselves. updateSshKeyView with isHint false still notifies the
     * listener once. The identity must be non-null because its getters are called directly.
     */
    public void setIdentity(Identity identity) {
        usernameEditText.removeTextChangedListener(textWatcher);
        passwordEditText.removeTextChangedListener(textWatcher);

        this.identity = identity;
        setUsername(identity.getUsername());
        setPassword(identity.getPassword());
        updateSshKeyView(identity.getSshKey(), false, false);

        usernameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
    }

    public void setIdentity(Identity identity, boolean isHint, boolean hasAnim) {
        // A null identity or one whose isVisible() is false leaves the fields editable; a visible
        // identity disables them unless edit mode is on.
        final boolean enable = identity == null ? true : editMode || !identity.isVisible();

        // Clearing the fields fires the text watcher, so the listener can be called here with the
        // previous identity, before the new one is stored.
        setUsername("");
        setPassword("");
        passwordEditText.setEnabled(enable);
        usernameEditText.setEnabled(enable);

        // No identity: the plain username and password form, with default hints and the title row
        // hidden.
        if (identity == null) {
            expandPasswordAndKey(hasAnim);
            identityLayout.setVisibility(View.GONE);
            identityTextView.setText("");
            usernameEditText.setVisibility(View.VISIBLE);
            usernameEditText.setHint(R.string.user_edit_hint);
            passwordEditText.setHint(R.string.password_hint);
        } else if (editMode || !identity.isVisible()) {
            expandPasswordAndKey(hasAnim);

            if (isHint) {
                if (!TextUtils.isEmpty(identity.getUsername())) {
                    usernameEditText.setHint(identity.getUsername());
                }
                if (!TextUtils.isEmpty(identity.getPassword())) {
                    passwordEditText.setHint(maskPassword(identity.getPassword()));
                }
            } else {
                setUsername(identity.getUsername());
                setPassword(identity.getPassword());
            }

            if (sshKeyEnabled) {
                updateSshKeyView(identity.getSshKey(), isHint, false);
            }
        } else {
            // Visible identity: the credential section collapses and the title row replaces the
            // username field.
            collapsePasswordAndKey(hasAnim);
            identityLayout.setVisibility(View.VISIBLE);
            usernameEditText.setVisibility(View.GONE);

            final CharSequence identityDescription = describeIdentity(identity);
            if (isHint) {
                identityTextView.setHint(identityDescription);
            } else {
                identityTextView.setText(identityDescription);
            }
        }

        // Only a non-hint call replaces the held identity and notifies; a hint call leaves
        // this.identity as it was.
        if (!isHint) {
            this.identity = identity;
            if (identityChangedListener != null) {
                identityChangedListener.onIdentityChanged(getIdentity());
            }
        } else {
            // A null hint with the key row on clears any key hint and text without touching the
            // held key.
            if (sshKeyEnabled && identity == null) {
                updateSshKeyView(null, true, false);
            }
        }

        // Runs for hint calls too, so the attach or detach button follows the identity passed in,
        // even when it was not stored.
        updateIdentityView(identity, hasAnim);
    }

    /**
     * Shows another identity, such as one inherited from a group, only where the user has not
     * entered anything. When nothing is held and both fields are empty, the whole identity is
     * applied as a hint. When the held identity has isVisible() true, nothing happens.
     */
    public void setMergeIdentity(Identity identity) {
        if (this.identity == null) {
            if ((usernameEditText == null || TextUtils.isEmpty(usernameEditText.getText()))
                    && (passwordEditText == null || TextUtils.isEmpty(passwordEditText.getText()))) {
                setIdentity(identity, true, false);
            }
        } else {
            // The held identity is editable: with both fields empty it is replaced by the hint,
            // but only when no key is attached or the key row is off.
            if (!this.identity.isVisible()) {
                if (usernameEditText != null && TextUtils.isEmpty(usernameEditText.getText())
                        && passwordEditText != null && TextUtils.isEmpty(passwordEditText.getText())) {
                    if (sshKeyEnabled && getSshKey() == null) {
                        setIdentity(identity, true, false);
                    }
                    if (!sshKeyEnabled) {
                        setIdentity(identity, true, false);
                    }
                } else {
                    // Some text is entered, so only empty fields receive hints, and only from an
                    // incoming identity whose isVisible() is false; a key hint is added only when
                    // no key is held.
                    if (identity != null && !identity.isVisible()) {
                        if (usernameEditText != null && TextUtils.isEmpty(usernameEditText.getText())
                                && !TextUtils.isEmpty(identity.getUsername())) {
                            usernameEditText.setHint(identity.getUsername());
                        }
                        if (passwordEditText != null && TextUtils.isEmpty(passwordEditText.getText())
                                && !TextUtils.isEmpty(identity.getPassword())) {
                            passwordEditText.setHint(maskPassword(identity.getPassword()));
                        }
                        if (sshKeyEnabled && getSshKey() == null && identity.getSshKey() != null) {
                            updateSshKeyView(identity.getSshKey(), true, false);
                        }
                    }
                }
            }
        }
    }
}
