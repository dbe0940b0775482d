/*
 * Holds the ordered hosts an ssh config jumps through, carries them between Android components as
 * a Parcelable, and turns them into the terminal library's JumpHostChain. The parcel constructor
 * must read the config id and then the host list in the same order writeToParcel writes them, each
 * host rebuilt through Host.CREATOR. toJTEModel walks the list in its stored order, so the first
 * hop of the list stays the first hop of the chain.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.valmenex.terminal.transport.ssh.HostAppModel;
import com.valmenex.terminal.transport.ssh.JumpHostChain;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosts an ssh config jumps through, first hop first.
 */
public class ChainingHost implements Parcelable {

    private Long mSshConfigId;
    private List<Host> mHostList;

    public ChainingHost(Long sshConfigId, List<Host> hostList) {
        mSshConfigId = sshConfigId;
        mHostList = hostList;
    }

    protected ChainingHost(Parcel in) {
        // readValue brings back a null config id as null, because writeValue tags the value with
        // its type.
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        // Must come after the config id, matching the order of writeToParcel.
        mHostList = in.createTypedArrayList(Host.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mSshConfigId);
        dest.writeTypedList(mHostList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChainingHost> CREATOR = new Parcelable.Creator<ChainingHost>() {
        @Override
        public ChainingHost createFromParcel(Parcel source) {
            return new ChainingHost(source);
        }

        @Override
        public ChainingHost[] newArray(int size) {
            return new ChainingHost[size];
        }
    };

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
        // mHostList must not be null here, or the loop throws a NullPointerException.
        for (Host host : mHostList) {
            // The safe getter gives a config even for a host without ssh settings, so properties
            // needs no null check.
            SshProperties properties = host.getSafeSshProperties();
            SshKeyDBModel key = properties.getSshKey();
            // An unset or 0 port becomes the ssh default port. When the identity has no key, all
            // four key fields are passed as null, so the library gets user and password only.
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
