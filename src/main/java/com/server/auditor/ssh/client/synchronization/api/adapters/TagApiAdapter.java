/*
 * Connects the tag table to the shared API adapter base. The base is typed to turn each TagDBModel
 * row into a TagChangePasswordModel, the element type of ChangePasswordModel's tag_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

/**
 * Stores tag changes locally for the next sync.
 */
public class TagApiAdapter extends ApiAdapterAbstract<TagDBModel, TagChangePasswordModel> {

    public TagApiAdapter(TagDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ChangePasswordConverters.TagConverter());
    }
}
