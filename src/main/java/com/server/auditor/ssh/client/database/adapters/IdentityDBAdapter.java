package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the identity table. Visible identities are the keychain's; the hidden ones belong
 * to one config each.
 */
public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public IdentityDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.IDENTITY;
    }

    @Override
    public IdentityDBModel createItemFromCursor(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }

    public Identity getApplicationModel(long id) {
        IdentityDBModel model = getItemByLocalId(id);
        // Returns null when no row has this local id.
        return model == null ? null : model.convertToIdentity();
    }

    /**
     * The visible identities that are not deleted.
     */
    public List<Identity> getItemsForBaseAdapter() {
        List<Identity> identities = new ArrayList<>();
        // is_visible=1 leaves out the hidden identities that belong to single configs.
        for (IdentityDBModel model : getItemList("is_visible=1 AND status!=?", new String[]{"2"})) {
            identities.add(model.convertToIdentity());
        }
        return identities;
    }

    /**
     * True when another visible identity that is not deleted has the same title.
     */
    public boolean checkOnRepeatInNotDeletedItems(IdentityDBModel model) {
        // _id!=? keeps the model from matching its own row, so saving an identity under its
        // unchanged title is not a repeat. Hidden identities never count.
        return !getItemList("is_visible=1 AND status!=? AND title=? AND _id!=?", new String[]{"2",
                String.valueOf(model.getTitle()), String.valueOf(model.getIdInDatabase())}).isEmpty();
    }
}
