/*
 * Holds one host row and converts between it and the content provider's form. The row carries an
 * address, a title, an OS type, an icon, links to ssh, telnet and local configs and to a group,
 * connection dates, a use counter and a backspace flag. Reading a row keeps the raw host_os text
 * and also parses it into an OsModelType. Writing stores the parsed type's name, so a raw value
 * that matches no type is written back as none.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.icons.OsIconProvider;

/**
 * A row of the hosts table. host_os holds the OS model type; rows of the old scheme held an OS
 * name there instead, which getOsName reads.
 */
public class HostDBModel extends SyncDBModel {
    private String mAddress;
    private String mTitle;
    private String mHostOs;
    /**
     * Kept non-null by setOsModelType and parseOsModelType, so toContentValues can call name() on
     * it.
     */
    private OsIconProvider.OsModelType mOsModelType = OsIconProvider.OsModelType.none;
    /**
     * Has no setter and is filled only from a cursor, so a model built in code writes a null icon.
     */
    private String mIcon;
    private Long mSshConfigId;
    private Long mTelnetConfigId;
    private Long mLocalConfigId;
    private Long mGroupId;
    /**
     * Connection dates stay as the stored strings; this class does not parse them.
     */
    private String mRecentConnectionDate;
    private String mInteractionDate;
    private int mUseCounter;
    /**
     * Boxed, so an unset backspace type stays null and is written as null.
     */
    private Boolean mBackspaceType;

    /**
     * Leaves mHostOs and mIcon null. getOsName therefore returns null for a host built this way,
     * and the icon is written as null.
     */
    public HostDBModel(String address, String title, OsIconProvider.OsModelType osModelType,
                       Long sshConfigId, Long telnetConfigId, Long localConfigId, Long groupId,
                       String recentConnectionDate, String interactionDate, int useCounter,
                       Boolean backspaceType) {
        mAddress = address;
        mTitle = title;
        // Goes through the setter so that a null type becomes none.
        setOsModelType(osModelType);
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mLocalConfigId = localConfigId;
        mGroupId = groupId;
        mRecentConnectionDate = recentConnectionDate;
        mInteractionDate = interactionDate;
        mUseCounter = useCounter;
        mBackspaceType = backspaceType;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        mAddress = getString(cursor, Column.ADDRESS);
        mTitle = getString(cursor, Column.TITLE);
        // The raw text is kept for getOsName, which matches it against OsIconProvider names rather
        // than model types.
        mHostOs = getString(cursor, Column.OS_NAME);
        // A value that names no model type, such as an old-scheme OS name, parses to none here.
        mOsModelType = parseOsModelType(mHostOs);
        mIcon = getString(cursor, Column.ICON);
        mSshConfigId = getLong(cursor, Column.SSH_CONFIG_ID);
        mTelnetConfigId = getLong(cursor, Column.TELNET_CONFIG_ID);
        mLocalConfigId = getLong(cursor, Column.LOCAL_CONFIG_ID);
        mGroupId = getLong(cursor, Column.GROUP_ID);
        mRecentConnectionDate = getString(cursor, Column.RECENT_CONNECTION_DATE);
        mInteractionDate = getString(cursor, Column.INTERACTION_DATE);
        Integer useCounter = getInt(cursor, Column.USE_COUNTER);
        // A NULL counter reads as 0, since the field is a primitive int.
        mUseCounter = useCounter == null ? 0 : useCounter;
        mBackspaceType = getBoolean(cursor, Column.BACKSPACE_TYPE);
    }

    /**
     * Reads a row of the host_api view, whose config and group ids are the server ids of the rows
     * they point at.
     */
    public static HostDBModel getHostDBModelWithExternalReferences(Cursor cursor) {
        // These server ids land in the same fields that otherwise hold local ids. Nothing in the
        // model marks which kind it holds.
        return new HostDBModel(cursor);
    }

    /**
     * The OS model type of that name, or none.
     */
    public static OsIconProvider.OsModelType parseOsModelType(String name) {
        // Compares against the exact constant name, case-sensitively. A null name matches nothing,
        // because name() never returns null.
        for (OsIconProvider.OsModelType type : OsIconProvider.OsModelType.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        // Unknown and null names fall back to none instead of null.
        return OsIconProvider.OsModelType.none;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.ADDRESS, mAddress);
        values.put(Column.TITLE, mTitle);
        // Writes the parsed type, not mHostOs. Saving a row whose host_os names no model type
        // therefore stores none's name in that column.
        values.put(Column.OS_NAME, mOsModelType.name());
        values.put(Column.ICON, mIcon);
        values.put(Column.SSH_CONFIG_ID, mSshConfigId);
        values.put(Column.TELNET_CONFIG_ID, mTelnetConfigId);
        values.put(Column.LOCAL_CONFIG_ID, mLocalConfigId);
        values.put(Column.GROUP_ID, mGroupId);
        values.put(Column.RECENT_CONNECTION_DATE, mRecentConnectionDate);
        values.put(Column.INTERACTION_DATE, mInteractionDate);
        values.put(Column.USE_COUNTER, mUseCounter);
        // A null Boolean is put as null, which leaves the column NULL.
        values.put(Column.BACKSPACE_TYPE, mBackspaceType);
        return values;
    }

    /**
     * The OS named by host_os in the old scheme, or null when host_os names none.
     */
    public OsIconProvider getOsName() {
        // Scans every OsIconProvider constant for an exact, case-sensitive name match.
        for (OsIconProvider os : OsIconProvider.values()) {
            if (os.name().equals(mHostOs)) {
                return os;
            }
        }
        return null;
    }

    public OsIconProvider.OsModelType getOsModelType() {
        return mOsModelType;
    }

    public void setOsModelType(OsIconProvider.OsModelType osModelType) {
        // Null is stored as none, so mOsModelType is never null.
        mOsModelType = osModelType == null ? OsIconProvider.OsModelType.none : osModelType;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIcon() {
        return mIcon;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public boolean hasSshConfig() {
        // True for any non-null id, including 0.
        return mSshConfigId != null;
    }

    public Long getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        mTelnetConfigId = telnetConfigId;
    }

    public boolean hasTelnetConfig() {
        // Same test as hasSshConfig, applied to the telnet config id.
        return mTelnetConfigId != null;
    }

    public Long getLocalConfigId() {
        return mLocalConfigId;
    }

    public void setLocalConfigId(Long localConfigId) {
        mLocalConfigId = localConfigId;
    }

    public boolean hasLocalConfig() {
        // Same test again, applied to the local config id; any non-null value counts.
        return mLocalConfigId != null;
    }

    public Long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(Long groupId) {
        mGroupId = groupId;
    }

    public String getRecentConnectionDate() {
        return mRecentConnectionDate;
    }

    public void setRecentConnectionDate(String recentConnectionDate) {
        mRecentConnectionDate = recentConnectionDate;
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

    public Boolean getBackspaceType() {
        return mBackspaceType;
    }

    public void setBackspaceType(Boolean backspaceType) {
        mBackspaceType = backspaceType;
    }
}
