package com.server.auditor.ssh.client.fragments.editor;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * What an editor holds of the host it edits while its views come and go; id -1 is a host not
 * stored yet.
 */
public class HostEditModel {
    public long id = -1;
    public String alias;
    public LocalProperties localProperties;
    public List<TagDBModel> tags = new ArrayList<>();
    /**
     * The OS type name, or for a local host its shell path.
     */
    public String osModelType;
    /**
     * The parent group, or null for a host at the top level.
     */
    public GroupDBModel group;
    public Boolean backspaceType;
    /**
     * HostEditorFragment.onCreate always sets this, so it is never null after that.
     */
    public ChainingHost chainHosts;
}
