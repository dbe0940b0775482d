/*
 * Holds one group row: its title, parent group, and the ids of its ssh and telnet configs. The row
 * is read from a cursor and written back through toContentValues, which adds these columns to the
 * shared ones from createContentValues. The SshProperties and TelnetProperties fields live in
 * memory only and are neither read from nor written to the row.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A row of the group table. The ssh and telnet properties are not stored here: the editor hands
 * them over, and they are saved as configs that the row points at.
 */
public class GroupDBModel extends SyncDBModel {
    private String mTitle;
    private Long mParentGroupId;
    /**
     * Boxed ids, so a top-level group or one without configs holds null.
     */
    private Long mSshConfigId;
    private Long mTelnetConfigId;
    private SshProperties mSshConfig;
    private TelnetProperties mTelnetConfig;

    /**
     * A new group starts with a null parent and null config ids.
     */
    public GroupDBModel(String title) {
        mTitle = title;
    }

    public GroupDBModel(Cursor cursor) {
        // super reads the columns shared by synced rows before this class reads its own.
        super(cursor);
        mTitle = getString(cursor, Column.GROUP_TITLE);
        // getLong can return null, and the boxed fields keep that null.
        mParentGroupId = getLong(cursor, Column.PARENT_GROUP_ID);
        mSshConfigId = getLong(cursor, Column.SSH_CONFIG_ID);
        mTelnetConfigId = getLong(cursor, Column.TELNET_CONFIG_ID);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = createContentValues();
        values.put(Column.GROUP_TITLE, mTitle);
        // Null ids are put as null, so saving clears a parent or config link that was set to null
        // in memory.
        values.put(Column.PARENT_GROUP_ID, mParentGroupId);
        values.put(Column.SSH_CONFIG_ID, mSshConfigId);
        values.put(Column.TELNET_CONFIG_ID, mTelnetConfigId);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Long getParentGroupId() {
        return mParentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        mParentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        mTelnetConfigId = telnetConfigId;
    }

    public SshProperties getSshConfig() {
        return mSshConfig;
    }

    public void setSshConfig(SshProperties sshConfig) {
        mSshConfig = sshConfig;
    }

    public TelnetProperties getTelnetConfig() {
        return mTelnetConfig;
    }

    public void setTelnetConfig(TelnetProperties telnetConfig) {
        mTelnetConfig = telnetConfig;
    }
}
