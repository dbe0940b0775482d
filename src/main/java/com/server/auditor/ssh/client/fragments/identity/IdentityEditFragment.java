/*
 * Edits or creates an SSH identity: a title field plus an IdentityEditorLayout for the username,
 * password and key. identityId decides the mode: a positive local id means an existing row to
 * update, while the default -1 means a new one. On save the fields are validated and built into an
 * IdentityDBModel. If a matching identity already exists, the user is asked to confirm, and
 * SaveConfirmListener finishes the save. Otherwise the model is sent at once through the API
 * adapter, the fragment is popped and a full sync starts.
 */
package com.server.auditor.ssh.client.fragments.identity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.fragments.editor.BaseSaveMenuFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.dialogs.RepeatConfirmDialogHelper;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public class IdentityEditFragment extends BaseSaveMenuFragment implements Countable {

    private IdentityEditorLayout editorLayout;
    private EditText titleEdit;
    
    /**
     * Identity that is being edited.
     */
    private Identity identity = new Identity();

    /**
     * Local database id of the identity being edited. Values of 0 or below are treated as create
     * mode throughout.
     */
    private long identityId = -1;

    @Override
    public int getTitleResId() {
        return identityId > 0 ?
                R.string.edit_ssh_identity :
                R.string.create_new_identity;
    }

    /**
     * Must be called before onCreateView, which reads identity to fill in the form.
     */
    public void setIdentity(long localId, Identity identity) {
        identityId = localId;
        this.identity = identity;
    }

    /**
     * Uses titleEdit, so it only works once onCreateView has inflated the layout.
     */
    public void setTitle(String title) {
        identity.setTitle(title);
        titleEdit.setText(title);
    }

    @Override
    protected void saveChanges() {
        // Nothing is built or saved when required fields are missing or badly formatted.
        if (editorLayout.validateRequiredAndFormat()) {
            // Build the model from the editor
            final IdentityDBModel model = buildModel();
            // Warn user if the identity already exists
            if (!checkDuplicate(model, createOverwriteListener(model))) {
                // Saves immediately only when no duplicate was found. Otherwise the confirm
                // dialog's overwrite button calls saveIdentity later through SaveConfirmListener.
                saveIdentity(model);
            }
            // Posted for every validated save attempt, including when the save is still waiting on
            // the duplicate dialog.
            EventBusHolder.getEventBus().post(new IdentityCreatedEvent(model.convertToIdentity()));
        }
    }

    private boolean checkDuplicate(IdentityDBModel model, DialogInterface.OnClickListener onOverwriteListener) {
        // A duplicate is checked only among items not marked deleted. When one is found, the
        // dialog is shown and true is returned, so the caller skips the direct save.
        boolean isDuplicate = AppComponent.getInstance().getIdentityDBAdapter().checkOnRepeatInNotDeletedItems(model);
        if (isDuplicate) {
            RepeatConfirmDialogHelper.show(getActivity(), onOverwriteListener);
        }
        return isDuplicate;
    }

    @NonNull
    private DialogInterface.OnClickListener createOverwriteListener(final IdentityDBModel model) {
        return SaveConfirmListener.create(this, model);
    }

    final void saveIdentity(IdentityDBModel model) {
        // An existing identity is sent with putItem and a new one with postItem.
        if (identityId > 0) {
            AppComponent.getInstance().getIdentityApiAdapter().putItem(model);
        } else {
            AppComponent.getInstance().getIdentityApiAdapter().postItem(model);
        }
        final FragmentManager fragmentManager = getFragmentManager();
        // The editor closes right after the item is handed off, and the full sync then pushes the
        // change.
        fragmentManager.popBackStack();
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
    }

    public String getTitleText() {
        return titleEdit.getText().toString();
    }

    public IdentityDBModel buildModel() {
        // The final false argument is passed to the IdentityDBModel constructor as given.
        // Visibility is set to true further down.
        final IdentityDBModel model = new IdentityDBModel(editorLayout.getUsername(), editorLayout.getPassword(), getTitleText(), false);
        // A key id is attached only when the editor has an SSH key. Otherwise the model keeps its
        // default key id.
        if (editorLayout.getIdentity().getSshKey() != null) {
            model.setSshKeyId(editorLayout.getIdentity().getSshKey().getIdInDatabase());
        }
        // When editing, the server id, update time and local id are copied from the stored row, so
        // the update targets that same record. getItemByLocalId must find a row, or oldModel is
        // null.
        if (identityId > 0) {
            IdentityDBModel oldModel = AppComponent.getInstance().getIdentityDBAdapter().getItemByLocalId(identityId);
            model.setIdOnServer(oldModel.getIdOnServer());
            model.setUpdatedAtTime(oldModel.getUpdatedAtTime());
            model.setIdInDatabase(identityId);
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Building the model also hides the soft keyboard, so calling buildModel has this visible
        // side effect.
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        model.setVisible(true);

        return model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is discarded. This fragment inflates its own layout and gives it to
        // wrapView instead.
        super.onCreateView(inflater, container, savedInstanceState);
        
        View root = inflater.inflate(R.layout.create_identity, container, false);
        titleEdit = (EditText) root.findViewById(R.id.title_edit_text);

        editorLayout = (IdentityEditorLayout) root.findViewById(R.id.identity_editor_layout);
        // No second dependency is provided, so the editor receives null for it.
        editorLayout.setDependencies(getFragmentManager(), null);
        editorLayout.setEditMode(true);

        // setIdentity may have been given null, so form prefilling is skipped in that case.
        if (identity != null) {
            setTitle(identity.getTitle());
            editorLayout.setIdentity(identity);
        }

        AnalyticsTracker.getInstance().sendScreen(getResources().getString(getTitleResId()));

        return wrapView(root);
    }

}
