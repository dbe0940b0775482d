/*
 * Builds a host editor that saves the shown connection as another host. onSave validates the form
 * and clears the ids on the SSH identity, proxy and proxy identity, so the copy does not carry the
 * originals' ids. It then persists the host, links its tags and closes the screen. Finally it
 * attaches the chain of hosts to the SSH config of the new host. onHostSaved is empty, so no
 * analytics event is sent for a copy.
 */
package com.server.auditor.ssh.client.fragments.editor.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.fragments.editor.HostEditorFragment;
import com.server.auditor.ssh.client.hostconfig.ChainHostsPersister;
import com.server.auditor.ssh.client.hostconfig.TagHostLinker;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

public class ReplicateHostFragment extends HostEditorFragment {

    public static Fragment newInstance(Connection connection) {
        Fragment host = new ReplicateHostFragment();
        return attachConnectionArgument(host, connection);
    }

    @Override
    public int getTitleRes() {
        return R.string.replicate;
    }

    @Override
    protected void onHostSaved(long localId) {

    }

    @Override
    public void onSave() {
        // An invalid form saves nothing and leaves the screen open.
        if (!isValid())
            return;

        // Each id is cleared only after its owner is checked for null, so SSH properties without
        // an identity or proxy pass through untouched.
        SshProperties sshProperties = sshEditor.getProperties();
        if (sshProperties != null && sshProperties.getIdentity() != null)
            sshProperties.getIdentity().setId(null);
        if (sshProperties != null && sshProperties.getProxy() != null) {
            sshProperties.getProxy().setId(null);
            if (sshProperties.getProxy().getIdentity() != null)
                sshProperties.getProxy().getIdentity().setId(null);
        }

        TelnetProperties telnetProperties = telnetEditor.getProperties();

        Host host = new Host(
                getHostname(),
                getAlias(),
                sshProperties,
                telnetProperties,
                null,
                getParentGroup(),
                isBackspaceEnabled()
        );

        // saveHost returns the new host's local id, which is used both for the tag links and for
        // the SSH config lookup below.
        int hostId = new HostPersister(AppComponent.getInstance().getSyncServiceHelper()).saveHost(host);
        TagHostLinker.linkTagsToHost(hostId, tagsLayout.getTagsList());

        // The screen is popped before the chain hosts are written, so that last step runs after
        // the editor has been removed from the back stack.
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();

        // Chain hosts hang off an SSH config, so they are saved only when the copy has SSH
        // properties. The config id is read back from the database row of the new host.
        if (sshProperties != null) {
            final Long sshConfigId = AppComponent.getInstance()
                    .getHostDBAdapter().getItemByLocalId(hostId).getSshConfigId();
            editModel.chainHosts.setSshConfigId(sshConfigId);
            ChainHostsPersister.saveChainHosts(editModel.chainHosts);
        }
    }
}
