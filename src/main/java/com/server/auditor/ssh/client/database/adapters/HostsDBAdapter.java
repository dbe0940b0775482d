/*
 * Reads hosts through a content provider and turns them into app-level Host objects and sync
 * payloads. Host objects are built from the host_app view by associateCursorToList, which rebuilds
 * each Host from joined columns. It decrypts credentials with one shared encryptor and loads
 * proxies and groups through the adapters held by AppComponent. The host_api view feeds
 * getModelForApi, and table-level lookups and counts by group go through getItemList and
 * getItemCount from DbAdapterAbstract, using selection strings built here. Rows with status 2 are
 * left out of the search and of the group count.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keystore.events.SecretStore;
import com.server.auditor.ssh.client.encryption.ApplicationEncryptor;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostWithForeign;

import java.util.ArrayList;
import java.util.List;

public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {
    /**
     * Table name returned by getTable, so the inherited table-level queries in DbAdapterAbstract
     * act on it.
     */
    public static String TABLE = "hosts";
    /**
     * View read by getApplicationModel and getItemsSearch; associateCursorToList expects its
     * joined column names.
     */
    public static String APP_VIEW = "host_app";
    /**
     * Static, so every adapter instance shares one encryptor. It decrypts stored passwords,
     * private keys and passphrases before they go into Identity and SshKeyDBModel objects.
     */
    private static final SecretStore sCryptor = new ApplicationEncryptor();

    public HostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public HostDBModel createItemFromCursor(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    @Override
    public HostDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return HostDBModel.getHostDBModelWithExternalReferences(cursor);
    }

    /**
     * Looks up one host by its local id in host_app and returns the first mapped Host. It returns
     * null when the query gives no cursor or no rows. Several joined rows with this id are merged
     * into that single Host by associateCursorToList.
     */
    public Host getApplicationModel(long id) {
        Uri uri = ContentUris.withAppendedId(getViewContentUri(APP_VIEW), id);
        Cursor c = mContentResolver.query(uri, null, null , null, null);
        Host host = null;
        if (c != null) {
            List<Host> hostList = associateCursorToList(c);
            c.close();
            if (!hostList.isEmpty()) {
                host = hostList.get(0);
            }
        }
        return host;
    }

    /**
     * Limits any caller condition to rows whose status is not 2. The caller's clause is wrapped in
     * parentheses, so an OR inside it cannot bypass the status filter.
     */
    private List<Host> getItemsSearch(String where, String[] selectionArgs) {
        // With where "1" the selection becomes status!=2 and (1), which keeps every row whose
        // status is not 2.
        String selection = String.format("%s!=%s and (%s)", "status",
                Integer.valueOf(2),
                where);
        Cursor c = mContentResolver.query(getViewContentUri(APP_VIEW), null, selection,
                selectionArgs, null);
        List<Host> hosts = associateCursorToList(c);
        if (c != null) {
            c.close();
        }
        return hosts;
    }

    /**
     * Maps every row of a host_app cursor into Host objects and closes the cursor itself. A host
     * can arrive as several rows with the same _id. Only its first row creates the Host; later
     * rows can only replace its SSH or Telnet config. A null cursor yields an empty list.
     */
    private List<Host> associateCursorToList(Cursor cur) {
        List<Host> list = new ArrayList<>();
        String key;
        String value;
        Boolean use_mosh;
        Boolean agent_forwarding;
        String mosh_command;
        if (cur != null) {
            // Column indexes are resolved once, before the row loop. getColumnIndex returns -1 for
            // a column the cursor lacks.
            int columnHost = cur.getColumnIndex("_id");
            int columnAddressHost = cur.getColumnIndex("address");
            int columnTitleHost = cur.getColumnIndex("title");
            int columnHostOs = cur.getColumnIndex("host_os");
            int columnIcon = cur.getColumnIndex("icon");
            int columnSshConfigFontSize = cur.getColumnIndex("ssh_config_font_size");
            int columnLocalConfigFontSize = cur.getColumnIndex("local_config_font_size");
            int columnTelnetConfigFontSize = cur.getColumnIndex("telnet_config_font_size");
            int columnBackspaceType = cur.getColumnIndex("backspace_type");
            int columnPort = cur.getColumnIndex("ssh_port");
            int columnTelnetPort = cur.getColumnIndex("telnet_port");
            int columnCheckHostKey = cur.getColumnIndex("strict_check_host_key");
            int columnUseSshKey = cur.getColumnIndex("use_ssh_key");
            int columnIsUseMosh = cur.getColumnIndex("is_use_mosh");
            int columnIsUseAgentForwarding = cur.getColumnIndex("is_use_agent_forwarding");
            int columnMoshServerCommand = cur.getColumnIndex("mosh_server_command");
            int columnUseToSendDataPortForwarding = cur.getColumnIndex("is_forward_port");
            int columnSshConfigEnvVars = cur.getColumnIndex("ssh_env_variables");
            int columnSshIsCursorBlink = cur.getColumnIndex("ssh_is_cursor_blink");
            int columnTelnetIsCursorBlink = cur.getColumnIndex("telnet_is_cursor_blink");
            int columnSshKeepAlive = cur.getColumnIndex("timeout");
            int columnKeepAlivePackages = cur.getColumnIndex("keep_alive_packages");
            int columnColorScheme = cur.getColumnIndex("ssh_color_scheme");
            int columnLocalColorScheme = cur.getColumnIndex("local_color_scheme");
            int columnTelnetColorScheme = cur.getColumnIndex("telnet_color_scheme");
            int columnCharSet = cur.getColumnIndex("ssh_charset");
            int columnLocalCharset = cur.getColumnIndex("local_charset");
            int columnTelnetCharset = cur.getColumnIndex("telnet_charset");
            int privateKey = cur.getColumnIndex("privateKey");
            int passPhrase = cur.getColumnIndex("passPhrase");
            int columnSshConfig = cur.getColumnIndex("ssh_config_id");
            int columnLocalConfig = cur.getColumnIndex("local_config_id");
            int columnTelnetConfig = cur.getColumnIndex("telnet_config_id");
            int columnProxyId = cur.getColumnIndex("proxy_id");
            int columnSshIdentityId = cur.getColumnIndex("ssh_identity_id");
            int columnTelnetIdentityId = cur.getColumnIndex("telnet_identity_id");
            int columnIdentityId = cur.getColumnIndex("identity_id");
            int columnIdentityTitle = cur.getColumnIndex("identity_title");
            int columnUsername = cur.getColumnIndex("username");
            int columnPassword = cur.getColumnIndex("password");
            int columnIdentityIsVisible = cur.getColumnIndex("identity_is_visible");
            int columnSshKeyId = cur.getColumnIndex("ssh_key_id");
            int columnIdentitySshKeyTitle = cur.getColumnIndex("ssh_key_title");
            int columnGroupId = cur.getColumnIndex("group_id");
            int columnRecentConnectionDate = cur.getColumnIndex("recent_connection_date");
            int columnInteractionDate = cur.getColumnIndex("interaction_date");
            int columnUseCounter = cur.getColumnIndex("use_counter");
            int columnSshSnippetId = cur.getColumnIndex("ssh_snippet_id");
            int columnLocalSnippetId = cur.getColumnIndex("local_snippet_id");
            int columnStartUpScriptTitle = cur.getColumnIndex("start_up_snippet_title");
            int columnStartUpScriptBody = cur.getColumnIndex("start_up_snippet_expression");
            int columnLocalPath = cur.getColumnIndex("local_shell_path");
            int columnLocalArguments = cur.getColumnIndex("local_shell_argc");

            // moveToFirst is false on an empty cursor, so the do-while body never runs for zero
            // rows.
            if (cur.moveToFirst()) {
                do {
                    TelnetProperties telnetProperties = null;
                    SshProperties sshProps = null;
                    LocalProperties localProperties = null;
                    Identity telnetIdentity = null;
                    Identity sshIdentity = null;
                    long localHost;
                    // These flags record whether this row's identity is the one bound to the
                    // Telnet or SSH config. The merge step below reads them when a Host with this
                    // id already exists.
                    boolean isTelnetExists = false;
                    boolean existHostInList = false;
                    boolean isHostIdentity = false;
                    String titleHost = cur.getString(columnTitleHost);
                    String addressHost = cur.getString(columnAddressHost);
                    String iconHost = cur.getString(columnIcon);
                    String hostOs = cur.getString(columnHostOs);

                    // Kept as a nullable Boolean so a null backspace setting stays null instead of
                    // becoming false. Only a stored 1 gives true.
                    Boolean backspaceType = null;
                    if (!cur.isNull(columnBackspaceType)) {
                        backspaceType = (cur.getInt(columnBackspaceType) == 1);
                    }

                    localHost = cur.getLong(columnHost);
                    Long groupId = cur.getLong(columnGroupId);
                    final String recent_connection_date = cur.getString(columnRecentConnectionDate);
                    final String interaction_date = cur.getString(columnInteractionDate);
                    final int use_counter = cur.getInt(columnUseCounter);
                    long identityId = cur.getLong(columnIdentityId);
                    String identityTitle = cur.getString(columnIdentityTitle);
                    String username = cur.getString(columnUsername);
                    String password = cur.getString(columnPassword);
                    // A null password becomes an empty string before decryption, so decryptValue
                    // always receives a non-null string.
                    password = sCryptor.decryptValue(AppUtils.nullToEmpty(password));
                    boolean identityIsVisible = (cur.getInt(columnIdentityIsVisible) == 1);
                    SshKeyDBModel sshKey = null;
                    // An SSH key is attached only when the row has a key id. Its private key and
                    // passphrase are decrypted the same way as the password.
                    if (!cur.isNull(columnSshKeyId)) {
                        key = cur.getString(privateKey);
                        key = sCryptor.decryptValue(AppUtils.nullToEmpty(key));
                        value = cur.getString(passPhrase);
                        value = sCryptor.decryptValue(AppUtils.nullToEmpty(value));
                        String sshKeyTitle = cur.getString(columnIdentitySshKeyTitle);
                        // If building the key model throws NullPointerException, the exception is
                        // logged and the identity is built without a key, so the row is kept.
                        try {
                            sshKey = new SshKeyDBModel(sshKeyTitle, value, key, "");
                            sshKey.setIdInDatabase(cur.getLong(columnSshKeyId));
                        } catch (NullPointerException exception) {
                            Crashlytics.logException(exception);
                        }
                    }
                    // One identity is built for every row. It is attached to SSH or Telnet below
                    // only when that config's identity id equals this row's identity_id.
                    Identity mainIdentity = new Identity(identityTitle, username, password, sshKey, identityId, identityIsVisible);

                    // A non-null config id means the host has an SSH config. The SSH, Local and
                    // Telnet blocks are independent, so a row can fill any combination of them.
                    if (!cur.isNull(columnSshConfig)) { //for SSH

                        Integer port = cur.getInt(columnPort);
                        boolean checkFingerprintHost = (cur.getInt(columnCheckHostKey) == 1);
                        boolean useSshKey = (cur.getInt(columnUseSshKey) == 1);
                        boolean isUseToSendDataPortForwarding = (cur.getInt(columnUseToSendDataPortForwarding) == 1);
                        boolean isCursorBlink = (cur.getInt(columnSshIsCursorBlink) == 1);
                        int keepAlive = cur.getInt(columnSshKeepAlive);
                        int keepAlivePackages = cur.getInt(columnKeepAlivePackages);
                        use_mosh = (cur.getInt(columnIsUseMosh) == 1);
                        agent_forwarding = (cur.getInt(columnIsUseAgentForwarding) == 1);
                        mosh_command = cur.getString(columnMoshServerCommand);
                        String colorScheme = cur.getString(columnColorScheme);
                        String charSet = cur.getString(columnCharSet);
                        Proxy proxy = null;
                        // The proxy is loaded by its local id through the proxy adapter, one extra
                        // query for each row that has a proxy.
                        if (!cur.isNull(columnProxyId)) {
                            long proxyId = cur.getLong(columnProxyId);
                            ProxyDBModel proxyDBModel = AppComponent.getInstance().getProxyDBAdapter().getItemByLocalId(proxyId);
                            proxy = new Proxy(proxyDBModel);
                        }
                        SnippetItem startUpSnippet = null;
                        long configId = cur.getLong(columnSshConfig);
                        // For a row with identity_id 7 and ssh_identity_id 7, the identity becomes
                        // the SSH identity and isHostIdentity is set. With ssh_identity_id 9, the
                        // SSH properties get a null identity.
                        if (!cur.isNull(columnSshIdentityId)
                                && (identityId == cur.getLong(columnSshIdentityId))) {
                            isHostIdentity = true;
                            sshIdentity = mainIdentity;
                        }
                        // A start-up snippet needs both a snippet id and a body; the title is
                        // optional and stays null when absent. The Local block reads the same
                        // title and body columns with its own snippet id.
                        if (!cur.isNull(columnSshSnippetId) && !cur.isNull(columnStartUpScriptBody)) {
                            long sshSnippetId = cur.getLong(columnSshSnippetId);
                            String snippetBody = cur.getString(columnStartUpScriptBody);
                            String snippetTitle = null;
                            if (!cur.isNull(columnStartUpScriptTitle)) {
                                snippetTitle = cur.getString(columnStartUpScriptTitle);
                            }
                            startUpSnippet = new SnippetItem(snippetTitle, snippetBody, sshSnippetId);
                        }
                        String variables = null;
                        if (!cur.isNull(columnSshConfigEnvVars)) {
                            variables = cur.getString(columnSshConfigEnvVars);
                        }
                        sshProps = new SshProperties(port, colorScheme, null, charSet,
                                sshIdentity, configId, startUpSnippet, proxy, use_mosh, mosh_command,
                                variables, agent_forwarding);
                    }

                    if (!cur.isNull(columnLocalConfig)) { // for Local
                        String colorSchemeLocal = cur.getString(columnLocalColorScheme);
                        String charSetLocal = cur.getString(columnLocalCharset);
                        String localPath = cur.getString(columnLocalPath);
                        String localArguments = cur.getString(columnLocalArguments);
                        long localConfigId = cur.getLong(columnLocalConfig);
                        SnippetItem startUpSnippet = null;
                        if (!cur.isNull(columnLocalSnippetId) && !cur.isNull(columnStartUpScriptBody)) {
                            long localSnippetId = cur.getLong(columnLocalSnippetId);
                            String snippetBody = cur.getString(columnStartUpScriptBody);
                            String snippetTitle = null;
                            if (!cur.isNull(columnStartUpScriptTitle)) {
                                snippetTitle = cur.getString(columnStartUpScriptTitle);
                            }
                            startUpSnippet = new SnippetItem(snippetTitle, snippetBody, localSnippetId);
                        }
                        localProperties = new LocalProperties(localConfigId, colorSchemeLocal, null,
                                charSetLocal, startUpSnippet, localPath, localArguments);
                    }

                    if (!cur.isNull(columnTelnetConfig)) { // for Telnet

                        long configId = cur.getLong(columnTelnetConfig);
                        String colorSchemeTel = cur.getString(columnTelnetColorScheme);
                        String charSetTel = cur.getString(columnTelnetCharset);
                        boolean isCursorBlink = (cur.getInt(columnTelnetIsCursorBlink) == 1);
                        Integer port = cur.getInt(columnTelnetPort);

                        // Same matching rule as SSH: the Telnet config receives this row's
                        // identity only when the ids are equal.
                        if (!cur.isNull(columnTelnetIdentityId)
                                && (identityId == cur.getLong(columnTelnetIdentityId))) {
                            isTelnetExists = true;
                            telnetIdentity = mainIdentity;
                        }
                        telnetProperties = new TelnetProperties(configId, colorSchemeTel, null,
                                charSetTel, port, telnetIdentity);
                    }
                    // The group is looked up by local id through the group adapter on each row.
                    GroupDBModel groupItem = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
                    try {
                        // Linear scan for a Host already built from an earlier row with the same
                        // _id. On a match, a matching Telnet identity replaces the Telnet config;
                        // otherwise a matching SSH identity replaces the SSH config. Local
                        // properties from later rows are not applied.
                        for (Host host : list) {
                            if (host.getId() == localHost) {
                                existHostInList = true;
                                if (isTelnetExists) {
                                    host.setConfig(ConnectionType.telnet, telnetProperties);
                                } else if (isHostIdentity) {
                                    host.setConfig(ConnectionType.ssh, sshProps);
                                }
                            }
                        }

                        // Only the first row for an id creates a Host, so the list keeps the order
                        // in which each host first appears in the cursor.
                        if (!existHostInList) { //not create double copy
                            list.add(new Host(addressHost, titleHost, sshProps, telnetProperties, localProperties,
                                    groupItem, hostOs, localHost, recent_connection_date, interaction_date,
                                    use_counter, backspaceType));
                        }
                    } catch (Exception e) {
                        // Any exception while merging or building the Host is logged and that row
                        // is skipped, so one bad row does not abort the whole list.
                        Crashlytics.logException(e);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return list;
    }

    public List<Host> getItemsForBaseAdapter() {
        // The "1" clause matches every row, so this returns all hosts whose status is not 2.
        return getItemsSearch("1", null);
    }

    public List<HostDBModel> getItemsListByGroupId(long gropId) {
        // The id is formatted into the selection, so group 5 gives group_id=5. Unlike the count
        // below, this does not filter on status.
        String selection = String.format("%s=%s",
                "group_id",
                gropId);
        return getItemList(selection);
    }

    public int getItemsCountWhichNotDeleted(long groupId) {
        // For group 5 the selection reads group_id=5 and status!=2.
        String selection = String.format("%s=%s and %s!=%s",
                "group_id",
                groupId,
                "status",
                Integer.valueOf(2));
        return getItemCount(selection);
    }

    /**
     * Reads this model's row from the host_api view, using its local id, into a sync payload. It
     * returns null when there is no cursor or no row, and closes the cursor on both paths.
     */
    public HostWithForeign getModelForApi(HostDBModel hostDBModel) {
        Uri uri = ContentUris.withAppendedId(getViewContentUri("host_api"), hostDBModel.getIdInDatabase());
        Cursor c = mContentResolver.query(uri, null, null, null, null);
        HostWithForeign hostWithForeign = null;
        if (c != null && c.moveToFirst()) {
            String address = c.getString(c.getColumnIndex("address"));
            String title = c.getString(c.getColumnIndex("title"));
            String hostOs = c.getString(c.getColumnIndex("host_os"));
            String icon = c.getString(c.getColumnIndex("icon"));
            String interactionDate = c.getString(c.getColumnIndex("interaction_date"));
            // Only a stored 1 maps to true. This path has no null check, unlike the one in
            // associateCursorToList.
            Boolean backspaceType = c.getInt(c.getColumnIndex("backspace_type")) == 1;
            int localSshConfig = c.getColumnIndex("ssh_config_id");
            int localTelnetConfig = c.getColumnIndex("telnet_config_id");
            int columnGroupId = c.getColumnIndex("group_id");
            // The config and group ids stay null when their columns are null, so the payload can
            // tell a missing link from an id of 0.
            Long sshConfigId = null;
            Long telnetConfigId = null;
            if (!c.isNull(localSshConfig)) {
                sshConfigId = c.getLong(localSshConfig);
            }

            if (!c.isNull(localTelnetConfig)) {
                telnetConfigId = c.getLong(localTelnetConfig);
            }

            Long groupId = null;
            if (!c.isNull(columnGroupId)) {
                groupId = c.getLong(columnGroupId);
            }

            c.close();

            hostWithForeign = new HostWithForeign(address, title, hostOs,
                    icon, sshConfigId, telnetConfigId, groupId, interactionDate, backspaceType);
        } else if (c != null)
            c.close();

        return hostWithForeign;
    }
}
