/*
 * Models a stored host: its address, alias, protocol configs and group, plus the last connection
 * date, last interaction date and use count. The constructors chain: the stored-host one calls the
 * seven-argument one and then adds OS type, id, dates and counter. In a parcel, the base fields
 * come first, then a group flag byte with the group's fields, then the dates and the counter, and
 * the Parcel constructor reads them back in that order. toDBModel builds a new row from this host,
 * and patchHostDBModel writes its editable fields onto an existing row.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A stored host: its address, alias, group, the configs of its protocols and its usage dates.
 */
public class Host extends BaseConnection {

    /**
     * Only its title, id, parent id and ssh and telnet config ids survive a trip through a parcel.
     */
    private GroupDBModel mGroup;
    private String mRecentConnectionDate;
    private String mInteractionDate;
    private int mUseCounter;

    public Host(String host) {
        // Only the address is set; alias, configs, group and dates stay null, and the counter
        // stays 0.
        mHost = host;
    }

    public Host(String host, String alias, SshProperties sshProperties) {
        // Telnet, local config, group and backspace type stay null.
        this(host, alias, sshProperties, null, null, null, null);
    }

    public Host(String host, String alias, LocalProperties localProperties) {
        this(host, alias, null, null, localProperties, null, null);
    }

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, Boolean backspaceType) {
        mHost = host;
        mAlias = alias;
        mSshProperties = sshProperties;
        mTelnetProperties = telnetProperties;
        mLocalProperties = localProperties;
        mGroup = group;
        mBackspaceType = backspaceType;
    }

    /**
     * A host as stored; hostOs is the name of its OS model type.
     */
    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, String hostOs, long id, String recentConnectionDate,
                String interactionDate, int useCounter, Boolean backspaceType) {
        this(host, alias, sshProperties, telnetProperties, localProperties, group, backspaceType);
        // The OS type is stored as a name and turned back into its enum here.
        mOsModelType = HostDBModel.parseOsModelType(hostOs);
        mId = id;
        mRecentConnectionDate = recentConnectionDate;
        mInteractionDate = interactionDate;
        mUseCounter = useCounter;
    }

    protected Host(Parcel in) {
        // The base class reads its fields first, because writeToParcel calls super first.
        super(in);
        // A flag byte of 1 means the group's fields follow; with 0 no group fields were written,
        // and mGroup stays null.
        if (in.readByte() != 0) {
            // The group is rebuilt from its title and then gets the id, parent and config ids in
            // the order writeToParcel wrote them.
            mGroup = new GroupDBModel(in.readString());
            mGroup.setIdInDatabase(in.readLong());
            // readValue gives back null for a parent or config id that was null.
            mGroup.setParentGroupId((Long) in.readValue(Long.class.getClassLoader()));
            mGroup.setSshConfigId((Long) in.readValue(Long.class.getClassLoader()));
            mGroup.setTelnetConfigId((Long) in.readValue(Long.class.getClassLoader()));
        }
        mRecentConnectionDate = in.readString();
        mInteractionDate = in.readString();
        mUseCounter = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The flag tells the reader whether the group fields follow, since a null group writes
        // nothing.
        dest.writeByte(mGroup != null ? (byte) 1 : (byte) 0);
        if (mGroup != null) {
            dest.writeString(mGroup.getTitle());
            dest.writeLong(mGroup.getIdInDatabase());
            dest.writeValue(mGroup.getParentGroupId());
            dest.writeValue(mGroup.getSshConfigId());
            dest.writeValue(mGroup.getTelnetConfigId());
        }
        dest.writeString(mRecentConnectionDate);
        dest.writeString(mInteractionDate);
        dest.writeInt(mUseCounter);
    }

    public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel source) {
            return new Host(source);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    public void setId(long id) {
        mId = id;
    }

    /**
     * A stored host is its own host.
     */
    @Override
    public Long getHostId() {
        return mId;
    }

    public GroupDBModel getGroup() {
        return mGroup;
    }

    public String getRecentConnectionDate() {
        return mRecentConnectionDate;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public void setInteractionDate(String interactionDate) {
        mInteractionDate = interactionDate;
    }

    public int getUseCounter() {
        return mUseCounter;
    }

    public void setUseCounter(int useCounter) {
        mUseCounter = useCounter;
    }

    /**
     * The alias, or the address when there is none.
     */
    public String getHeaderText() {
        return TextUtils.isEmpty(mAlias) ? mHost : mAlias;
    }

    /**
     * user@address, or the address alone when the ssh config has no user.
     */
    public String getReadableHostname() {
        String user = getSafeSshProperties().getUser();
        return TextUtils.isEmpty(user) ? mHost : String.format("%s@%s", user, mHost);
    }

    public HostDBModel toDBModel(Long sshConfigId, Long telnetConfigId, Long localConfigId,
                                 Long groupId, String recentConnectionDate, String interactionDate) {
        // Config ids, group id and dates come from the caller; address, alias, OS type, use count
        // and backspace type come from this host.
        return new HostDBModel(mHost, mAlias, mOsModelType, sshConfigId, telnetConfigId,
                localConfigId, groupId, recentConnectionDate, interactionDate, mUseCounter,
                mBackspaceType);
    }

    /**
     * Writes the address, alias, group, backspace setting and use count of this host onto the
     * stored row; its config ids, OS and dates stay.
     */
    public HostDBModel patchHostDBModel(HostDBModel hostDBModel) {
        hostDBModel.setAddress(mHost);
        hostDBModel.setTitle(mAlias);
        // Without a group, the row's group id is set to null, so the row no longer belongs to a
        // group.
        hostDBModel.setGroupId(mGroup == null ? null : mGroup.getIdInDatabase());
        hostDBModel.setBackspaceType(mBackspaceType);
        hostDBModel.setUseCounter(mUseCounter);
        return hostDBModel;
    }
}
