package com.server.auditor.ssh.client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.encryption.ApplicationEncryptor;
import com.server.auditor.ssh.client.encryption.PrefsEncryptor;
import com.server.auditor.ssh.client.keystore.events.SecretStore;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.SshJsonBuilder;

import java.net.URI;

import org.apache.commons.lang3.Validate;
import org.json.JSONException;

public class OldDataSchemeLoader{
    private final Context mContext;
    private final SQLiteDatabase mDb;
    /**
     * Rewound with moveToFirst on every getUriById call, so its position carries nothing between
     * lookups.
     */
    private final Cursor mUris;
    private final Cursor mHosts;
    private final Cursor mConnections;
    private final Cursor mPortForwarding;
    private final Cursor mUserKeys;

    OldDataSchemeLoader(Context context,
                               SQLiteDatabase db,
                               Cursor uris,
                               Cursor hosts,
                               Cursor connections,
                               Cursor portForwarding) {
        // Each argument goes through Validate.notNull before being kept.
        Validate.notNull(context);
        Validate.notNull(db);
        Validate.notNull(uris);
        Validate.notNull(hosts);
        Validate.notNull(connections);
        Validate.notNull(portForwarding);

        mContext = context;
        mDb = db;
        mUris = uris;
        mHosts = hosts;
        mConnections = connections;
        mPortForwarding = portForwarding;
        mUserKeys = null;
    }

    private URI getUriById(long id) {
        if (mUris.moveToFirst()) {
            final int usernameI = mUris.getColumnIndex(Column.USERNAME);
            final int hostI = mUris.getColumnIndex(Column.HOST);
            final int portI = mUris.getColumnIndex(Column.PORT);
            final int idI = mUris.getColumnIndex(Column.ID);

            do {
                if (mUris.getLong(idI) == id) {
                    return URI.create("ssh://" + mUris.getString(usernameI) + "@" + mUris.getString(hostI) + ":" + mUris.getString(portI));
                }
            } while (mUris.moveToNext());
        }
        return null;
    }

    /**
     * Each connection row whose URI id resolves becomes a history row that keeps the same id,
     * takes its datetime as created_at, and gets a JSON command built from the URI. Rows whose URI
     * id does not resolve produce nothing.
     */
    public void migrateHistory() {

        if (mConnections.moveToFirst()) {
            final int idI = mConnections.getColumnIndex(Column.ID);
            final int dateTimeI = mConnections.getColumnIndex(Column.DATETIME);
            final int uriI = mConnections.getColumnIndex(Column.URI_ID);

            do {
                ContentValues values = new ContentValues();
                // Looks the URI up by the connection's URI id column.
                URI uri = getUriById(mConnections.getLong(uriI));

                if (uri != null) {
                    String command;
                    try {
                        command = SshJsonBuilder.toSshJson(uri.getHost(), uri.getUserInfo(), uri.getPort());
                    } catch (JSONException e) {
                        // In a do-while loop, continue jumps to the moveToNext condition, so the
                        // loop still advances and only this connection is dropped.
                        continue;
                    }

                    values.put(Column.ID, mConnections.getLong(idI));
                    values.put(Column.CREATED_AT, mConnections.getString(dateTimeI));
                    values.put(Column.COMMAND, command);

                    // insert returns -1 when it fails, for example on an id that already exists,
                    // and the loop moves on to the next row either way.
                    mDb.insert(Table.HISTORY, null, values);

                }
            } while (mConnections.moveToNext());
        }
    }


    public void migrateHosts() {
        // Built once per call. It reads passwords through PrefsEncryptor and key ids from the
        // default shared preferences, the same stores it deletes from at the end of each row.
        final AuthenticationStorage authenticationStorage = new AuthenticationStorage(
                new PrefsEncryptor(mContext), PreferenceManager.getDefaultSharedPreferences(mContext));
        if (mHosts.moveToFirst()) {
            final int idI = mHosts.getColumnIndex(Column.ID);
            final int osNameI = mHosts.getColumnIndex(Column.OS_NAME);
            // Reads the old column "alias" by its literal name, because Column has no constant for
            // it.
            final int aliasI = mHosts.getColumnIndex("alias");
            final int mIdOnServer = mHosts.getColumnIndex(Column.ID_ON_SERVER);
            final int mCharsetI = mHosts.getColumnIndex(Column.CHARSET);
            final int colorSchemeI = mHosts.getColumnIndex(Column.COLOR_SCHEME);
            final int fontSizeI = mHosts.getColumnIndex(Column.FONT_SIZE);
            final int uriI = mHosts.getColumnIndex(Column.URI_ID);

            SecretStore encryptor = new ApplicationEncryptor();

            do {
                String title;

                ContentValues sshIdentity = new ContentValues();
                ContentValues sshSshConfig = new ContentValues();
                ContentValues host = new ContentValues();


                title = mHosts.getString(aliasI);
                URI uri = getUriById(mHosts.getLong(uriI));
                // The password is decrypted from preferences and re-encrypted with
                // ApplicationEncryptor. A missing password decrypts to the default "", and that
                // empty string is what gets encrypted.
                String password = encryptor.encryptValue(authenticationStorage.getPasswordByUri(uri));
                int keyId = authenticationStorage.getKeyIdByUri(uri);

                if (title == null) {
                    // When there is no alias, the title is built from the URI by
                    // AppUtils.formatUri and then used for both the identity row and the host row.
                    title = AppUtils.formatUri(uri);
                }
                sshIdentity.put(Column.TITLE, title);

                if (uri != null) {
                    sshIdentity.put(Column.USERNAME, uri.getUserInfo());
                    Integer port = uri.getPort();
                    port = port == 22 ? null : port;
                    sshSshConfig.put(Column.PORT, port);
                    host.put(Column.ADDRESS, uri.getHost());
                }

                sshIdentity.put(Column.PASSWORD, password);
                sshIdentity.put(Column.SSH_KEY_ID, keyId);

                sshSshConfig.put(Column.CHARSET, mHosts.getString(mCharsetI));
                sshSshConfig.put(Column.COLOR_SCHEME, mHosts.getString(colorSchemeI));

                Integer fontSize = mHosts.getInt(fontSizeI);
                // Example: a stored -1 becomes a null font size, while 14 stays 14.
                fontSize = fontSize == -1 ? null : fontSize;
                sshSshConfig.put(Column.FONT_SIZE, fontSize);

                host.put(Column.TITLE, title);
                host.put(Column.OS_NAME, mHosts.getString(osNameI));
                host.put(Column.ID_ON_SERVER, mHosts.getInt(mIdOnServer));
                host.put(Column.ID, mHosts.getInt(idI));


                // Order matters: the identity insert returns the row id that links the config to
                // it, and the config insert returns the id that links the host to the config. A
                // failed insert returns -1, and that -1 is stored as the link.
                sshSshConfig.put(Column.SSH_IDENTITY_ID, mDb.insert(Table.SSH.IDENTITY, null, sshIdentity));
                // The config row id is set on the host values before the host is inserted.
                host.put(Column.SSH_CONFIG_ID, mDb.insert(Table.SSH.CONFIG, null, sshSshConfig));
                mDb.insert(Table.HOSTS, null, host);

                // The preference entries are removed after the three inserts, whether or not those
                // inserts succeeded.
                authenticationStorage.removeKeyByUri(uri);
                authenticationStorage.removePasswordByUri(uri);
            } while (mHosts.moveToNext());
        }
    }

    public void migratePortForwarding() {
        if (mPortForwarding.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();

                // cursorStringToContentValues reads the named column as a string and puts it under
                // the same key, so every column, including numeric ones, is copied as text.
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.ID, values, Column.ID);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.HOST_ID, values, Column.HOST_ID);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.LOCAL_PORT, values, Column.LOCAL_PORT);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.REMOTE_PORT, values, Column.REMOTE_PORT);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.BOUND_ADDRESS, values, Column.BOUND_ADDRESS);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.TYPE, values, Column.TYPE);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.FORWARDING_HOST, values, Column.FORWARDING_HOST);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.ID_ON_SERVER, values, Column.ID_ON_SERVER);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.STATUS, values, Column.STATUS);
                DatabaseUtils.cursorStringToContentValues(mPortForwarding, Column.ID_ON_SERVER, values, Column.ID_ON_SERVER);

                // One insert per old row. The row keeps its old ID and HOST_ID, so it still points
                // at the host that migrateHosts inserted with that host's old id.
                mDb.insert(Table.PORT_FORWARDING, null, values);
            } while (mPortForwarding.moveToNext());
        }
    }
}
