/*
 * Makes a host's stored tag links match a given tag list. All current links of the host are first
 * set to status 2. Each listed tag is then inserted if it has no local id, and its link is either
 * reset to status 0, passed to the API adapter's putItem, or created anew. Links for tags not in
 * the list keep status 2, so an empty list leaves every link of the host at that status. A host id
 * of -1 makes the call do nothing.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;

import java.util.List;

public class TagHostLinker {
    public static void linkTagsToHost(long hostId, List<TagDBModel> tagDBModels) {
        if (hostId != -1) {
            TagDBAdapter tagDBAdapter = AppComponent.getInstance().getTagDBAdapter();
            TagHostDBAdapter tagHostDBAdapter = AppComponent.getInstance().getTagHostDBAdapter();
            TagHostApiAdapter tagHostApiAdapter = AppComponent.getInstance().getTagHostApiAdapter();

            // Flag all existing tag links of the host before re-linking the given tags
            String whereClause = String.format("%s=%s", "host_id", hostId);
            tagHostDBAdapter.setStatus(whereClause, 2);

            for (TagDBModel tagDBModel : tagDBModels) {
                // Tags with a local id of zero or less are inserted first so that the link lookup
                // below can use their new id.
                if (tagDBModel.getIdInDatabase() <= 0) {
                    tagDBModel.setIdInDatabase(tagDBAdapter.add(tagDBModel));
                }

                String where = String.format("%s=%s AND %s=%s", "host_id", hostId,
                        "tag_id", tagDBModel.getIdInDatabase());
                TagHostDBModel tagHostDBModel = tagHostDBAdapter.getItem(where);
                if (tagHostDBModel != null) {
                    // A link that has a server id only gets its status reset locally through
                    // editByLocalId, which takes the local id narrowed to int.
                    if (tagHostDBModel.getIdOnServer() > 0)  {
                        tagHostDBModel.setStatus(0);
                        tagHostDBAdapter.editByLocalId((int) tagHostDBModel.getIdInDatabase(), tagHostDBModel);
                    } else {
                        tagHostApiAdapter.putItem(tagHostDBModel);
                    }
                } else {
                    TagHostDBModel newTagHostDBModel = new TagHostDBModel(tagDBModel.getIdInDatabase(), hostId);
                    tagHostApiAdapter.postItem(newTagHostDBModel);
                }
            }
        }
    }
}
