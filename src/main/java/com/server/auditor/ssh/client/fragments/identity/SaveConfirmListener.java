/*
 * Completes an identity save deferred by the duplicate warning. When the dialog button is clicked,
 * it calls saveIdentity on the editing fragment with the model built before the dialog opened.
 */
package com.server.auditor.ssh.client.fragments.identity;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;

final class SaveConfirmListener implements DialogInterface.OnClickListener {

    private final IdentityEditFragment owner;
    private final IdentityDBModel model;

    private SaveConfirmListener(IdentityEditFragment owner, IdentityDBModel model) {
        this.owner = owner;
        this.model = model;
    }

    public static DialogInterface.OnClickListener create(IdentityEditFragment owner, IdentityDBModel model) {
        return new SaveConfirmListener(owner, model);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which dialog button was pressed is not checked. Whatever button this listener is
        // attached to saves the captured model.
        owner.saveIdentity(model);
    }

}
