/*
 * Wraps a stored port forwarding rule for display. It takes host fields into BaseConnection when a
 * host is given, a description built by PFRulesDBAdapter from the rule's address and ports, and a
 * running flag. Its own fields follow the superclass block in the parcel. Identity rests on the
 * rule id alone, and equals and hashCode agree on it.
 */
package com.server.auditor.ssh.client.models.viewitems;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;

/**
 * A port forwarding rule in the rule list: the host it runs on, its type and description, and
 * whether it is running.
 */
public class PFRuleViewItem extends BaseConnection {

    private String mRuleType;
    private String mDescription;
    private boolean mActive;
    private boolean mInHost;

    /**
     * host is the stored host the rule runs on, null when there is none.
     */
    public PFRuleViewItem(RuleDBModel rule, Host host, boolean active) {
        // Without a host, the inherited host fields keep their defaults and mInHost stays false.
        if (host != null) {
            mHostId = host.getId();
            mHost = host.getHost();
            mAlias = host.getAlias();
            mSshProperties = host.getSshProperties();
            mOsModelType = host.getOsModelType();
            mInHost = true;
        }
        // mId holds the rule's id, while the host's id goes in mHostId.
        mId = rule.getIdInDatabase();
        mRuleType = rule.getType();
        // The description is built once here and only carried afterwards, so a changed rule needs
        // a new item.
        mDescription = PFRulesDBAdapter.makeDescriptionString(rule.getType(), rule.getBoundAddress(),
                rule.getLocalPort(), rule.getHost(), rule.getRemotePort());
        mActive = active;
    }

    protected PFRuleViewItem(Parcel in) {
        super(in);
        mRuleType = in.readString();
        mDescription = in.readString();
        // Flags are single bytes, read in the order writeToParcel writes them.
        mActive = in.readByte() != 0;
        mInHost = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mRuleType);
        dest.writeString(mDescription);
        dest.writeByte(mActive ? (byte) 1 : (byte) 0);
        dest.writeByte(mInHost ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<PFRuleViewItem> CREATOR = new Parcelable.Creator<PFRuleViewItem>() {
        @Override
        public PFRuleViewItem createFromParcel(Parcel source) {
            return new PFRuleViewItem(source);
        }

        @Override
        public PFRuleViewItem[] newArray(int size) {
            return new PFRuleViewItem[size];
        }
    };

    public String getRuleType() {
        return mRuleType;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isInHost() {
        return mInHost;
    }

    /**
     * Rules are told apart by their id, even when they run on the same host.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PFRuleViewItem && ((PFRuleViewItem) o).mId == mId;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, so items behave in hash sets and maps.
        return Long.valueOf(mId).hashCode();
    }
}
