package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.terminal.transport.ssh.JumpHostChain;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts an ssh config jumps through, first hop first.
 */
public class ChainingHost {

    private Long mSshConfigId;
    private List<Host> mHostList;

    public ChainingHost(Long sshConfigId, List<Host> hostList) {
        mSshConfigId = sshConfigId;
        mHostList = hostList;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public List<Host> getHostList() {
        return mHostList;
    }

    public void setHostList(List<Host> hostList) {
        mHostList = hostList;
    }

    /**
     * The chain as the terminal library's transports take it: each hop with its address, ssh port,
     * and the credentials of its ssh identity.
     */
    public JumpHostChain toJTEModel() {
        List<HostAppModel> hosts = new ArrayList<>();
        for (Host host : mHostList) {
            SshProperties properties = host.getSafeSshProperties();
            SshKeyDBModel key = properties.getSshKey();
            hosts.add(new HostAppModel(host.getHost(), properties.getPortOrDefaultValue(),
                    properties.getUser(), properties.getPassword(),
                    key == null ? null : key.getLabel(),
                    key == null ? null : key.getPrivateKey(),
                    key == null ? null : key.getPublicKey(),
                    key == null ? null : key.getPassphrase()));
        }
        return new JumpHostChain(hosts);
    }
}
