package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the ssh key table.
 */
public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.SSH.KEY;
    }

    @Override
    public SshKeyDBModel createItemFromCursor(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    /**
     * The keys that are not deleted, as list items.
     */
    public List<SshKeyInfo> getStorageKeysItemListView() {
        List<SshKeyInfo> keys = new ArrayList<>();
        // Deleted keys are left out, with one SshKeyInfo for each remaining row.
        for (SshKeyDBModel model : getItemListWhichNotDeleted()) {
            keys.add(new SshKeyInfo(model));
        }
        return keys;
    }

    /**
     * True when a key that is not deleted has this label.
     */
    public boolean isSshKeyExists(String label) {
        // A key with status 2 does not count, so its label can be taken again. String.valueOf
        // turns a null label into the text "null".
        return !getItemList("title=? AND status!=?", new String[]{String.valueOf(label), "2"}).isEmpty();
    }
}
