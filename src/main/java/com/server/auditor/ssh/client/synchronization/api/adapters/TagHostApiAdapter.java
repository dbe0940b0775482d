/*
 * Connects the tag-host link table to the shared API adapter base through an inline converter.
 * Each TagHostDBModel row becomes a TagHostBulk, the element type of BulkModel's taghost_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;

/**
 * Stores the links of tags to hosts locally for the next sync.
 */
public class TagHostApiAdapter extends ApiAdapterAbstract<TagHostDBModel, TagHostBulk> {

    public TagHostApiAdapter(TagHostDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ConverterToApi<TagHostDBModel, TagHostBulk>() {
            @Override
            public TagHostBulk toApiModel(TagHostDBModel from) {
                // The result is a bulk item, because ChangePasswordModel has no taghost_set to
                // hold a password-change model.
                return new TagHostBulk(from);
            }
        });
    }
}
