/*
 * Holds the schema as SQL strings and runs them. A fresh database gets every table and then the
 * views. A version 1 database is upgraded by renaming clashing old tables, creating the new ones
 * and copying the data across through OldDataSchemeLoader and MigrationUtils. The old tables are
 * then dropped and the views created. The ID and SYNC fragments are shared so that every synced
 * table has the same server id, status and update columns.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.util.MigrationUtils;

/**
 * Creates the tables and views; version 1 is the old scheme (uris, hosts, connections,
 * port_forwarding, users_keys), which is moved into the current tables on upgrade.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ssh_client.db";
    /**
     * Raising this makes onUpgrade run on existing installs; only upgrades from below 2 do any
     * work.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Ends with a comma and a space, so the first column written after it follows directly.
     */
    private static final String ID = Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    /**
     * Starts with a comma so it can be appended after a table's last column; new rows get server
     * id -1 and status 0 unless other values are given.
     */
    private static final String SYNC = ", " + Column.ID_ON_SERVER + " INTEGER DEFAULT -1, "
            + Column.STATUS + " INTEGER DEFAULT 0, " + Column.UPDATED_AT + " TEXT";
    /**
     * Shared by last_connection and last_connection_cache so both tables have the same columns.
     */
    private static final String CONNECTION = "host TEXT, port INTEGER, username TEXT, title TEXT, "
            + "history_type TEXT, is_use_mosh INTEGER, command TEXT, created_at TEXT, "
            + "host_id INTEGER, device_id INTEGER";
    /**
     * Kept apart from TABLES because the migration creates ssh_config a second time from it after
     * renaming the first copy.
     */
    private static final String SSH_CONFIG = "CREATE TABLE ssh_config (" + ID
            + "port INTEGER, color_schema TEXT, font_size INTEGER, charset TEXT, "
            + "ssh_identity_id INTEGER, start_up_snippet_id INTEGER, proxy_id INTEGER, "
            + "is_cursor_blink INTEGER, is_forward_port INTEGER, keep_alive_packages INTEGER, "
            + "strict_check_host_key INTEGER, timeout INTEGER, use_ssh_key INTEGER, "
            + "is_use_mosh INTEGER, is_use_agent_forwarding INTEGER, env_variables TEXT, "
            + "mosh_server_command TEXT, local_config_id INTEGER" + SYNC + ")";

    /**
     * Created in this order by both onCreate and migrateOldScheme. local_config, ssh_identity,
     * history, completion_dictionary and shortcut_trains have no sync columns.
     */
    private static final String[] TABLES = {
            "CREATE TABLE hosts (" + ID + "address TEXT, title TEXT, host_os TEXT, icon TEXT, "
                    + "ssh_config_id INTEGER, telnet_config_id INTEGER, local_config_id INTEGER, "
                    + "group_id INTEGER, recent_connection_date TEXT, interaction_date TEXT, "
                    + "use_counter INTEGER DEFAULT 0, backspace_type INTEGER" + SYNC + ")",
            "CREATE TABLE group_t (" + ID + "group_title TEXT, parent_group_id INTEGER, "
                    + "ssh_config_id INTEGER, telnet_config_id INTEGER" + SYNC + ")",
            SSH_CONFIG,
            "CREATE TABLE telnet_config (" + ID + "port INTEGER, color_schema TEXT, "
                    + "font_size INTEGER, charset TEXT, telnet_identity_id INTEGER, "
                    + "is_cursor_blink INTEGER" + SYNC + ")",
            "CREATE TABLE local_config (" + ID + "color_schema TEXT, font_size INTEGER, "
                    + "charset TEXT, start_up_snippet_id INTEGER, local_shell_path TEXT, "
                    + "local_shell_argc TEXT)",
            "CREATE TABLE identity (" + ID + "title TEXT, username TEXT, password TEXT, "
                    + "ssh_key_id INTEGER, is_visible INTEGER DEFAULT 0" + SYNC + ")",
            "CREATE TABLE ssh_identity (" + ID + "title TEXT, username TEXT, password TEXT, "
                    + "ssh_key_id INTEGER)",
            "CREATE TABLE ssh_key (" + ID + "title TEXT, privateKey TEXT, publicKey TEXT, "
                    + "passPhrase TEXT, created_at TEXT" + SYNC + ")",
            "CREATE TABLE proxy (" + ID + "proxy_type TEXT, proxy_host TEXT, proxy_port INTEGER, "
                    + "identity_id INTEGER" + SYNC + ")",
            "CREATE TABLE snippet (" + ID + "title TEXT, expression TEXT" + SYNC + ")",
            "CREATE TABLE tags (" + ID + "title TEXT" + SYNC + ")",
            "CREATE TABLE tag_host (" + ID + "tag_id INTEGER, host_id INTEGER" + SYNC + ")",
            "CREATE TABLE chain_hosts (" + ID + "ssh_config_id INTEGER, chaining_hosts TEXT" + SYNC + ")",
            "CREATE TABLE port_forwarding (" + ID + "host_id INTEGER, type TEXT, "
                    + "bound_address TEXT, local_port INTEGER, remote_port INTEGER, "
                    + "forwarding_host TEXT, auto_forwarding INTEGER" + SYNC + ")",
            "CREATE TABLE known_hosts (" + ID + "hostnames TEXT, publicKey TEXT" + SYNC + ")",
            "CREATE TABLE history (" + ID + "created_at TEXT, command TEXT)",
            "CREATE TABLE last_connection (" + ID + CONNECTION + SYNC + ")",
            "CREATE TABLE last_connection_cache (" + ID + CONNECTION + SYNC + ")",
            "CREATE TABLE completion_dictionary (" + ID + "command TEXT, use_counter INTEGER, "
                    + "updated_at INTEGER)",
            "CREATE TABLE shortcut_trains (" + ID + "shortcut_order REAL, shortcut_1 TEXT, "
                    + "shortcut_2 TEXT, shortcut_3 TEXT, shortcut_4 TEXT)",
    };

    /**
     * Created after the tables in both paths, since the view selects from them. The start-up
     * snippet comes from the ssh config and falls back to the local config's snippet only when the
     * ssh one is NULL. For example, a host with no ssh config and local snippet 4 gets snippet 4.
     */
    private static final String[] VIEWS = {
            // One row per host and identity of its ssh or telnet config; the adapter merges them.
            "CREATE VIEW host_app AS SELECT h._id AS _id, h.address AS address, h.title AS title, "
                    + "h.host_os AS host_os, h.icon AS icon, h.backspace_type AS backspace_type, "
                    + "h.group_id AS group_id, h.recent_connection_date AS recent_connection_date, "
                    + "h.interaction_date AS interaction_date, h.use_counter AS use_counter, "
                    + "h.status AS status, h.ssh_config_id AS ssh_config_id, "
                    + "h.telnet_config_id AS telnet_config_id, h.local_config_id AS local_config_id, "
                    + "s.port AS ssh_port, s.font_size AS ssh_config_font_size, "
                    + "s.charset AS ssh_charset, s.color_schema AS ssh_color_scheme, "
                    + "s.is_cursor_blink AS ssh_is_cursor_blink, s.env_variables AS ssh_env_variables, "
                    + "s.proxy_id AS proxy_id, s.start_up_snippet_id AS ssh_snippet_id, "
                    + "s.ssh_identity_id AS ssh_identity_id, s.strict_check_host_key AS strict_check_host_key, "
                    + "s.use_ssh_key AS use_ssh_key, s.is_use_mosh AS is_use_mosh, "
                    + "s.is_use_agent_forwarding AS is_use_agent_forwarding, "
                    + "s.mosh_server_command AS mosh_server_command, s.is_forward_port AS is_forward_port, "
                    + "s.timeout AS timeout, s.keep_alive_packages AS keep_alive_packages, "
                    + "t.port AS telnet_port, t.font_size AS telnet_config_font_size, "
                    + "t.charset AS telnet_charset, t.color_schema AS telnet_color_scheme, "
                    + "t.is_cursor_blink AS telnet_is_cursor_blink, t.telnet_identity_id AS telnet_identity_id, "
                    + "l.font_size AS local_config_font_size, l.charset AS local_charset, "
                    + "l.color_schema AS local_color_scheme, l.start_up_snippet_id AS local_snippet_id, "
                    + "l.local_shell_path AS local_shell_path, l.local_shell_argc AS local_shell_argc, "
                    + "sn.title AS start_up_snippet_title, sn.expression AS start_up_snippet_expression, "
                    + "i._id AS identity_id, i.title AS identity_title, i.username AS username, "
                    + "i.password AS password, i.is_visible AS identity_is_visible, "
                    + "k._id AS ssh_key_id, k.title AS ssh_key_title, k.privateKey AS privateKey, "
                    + "k.passPhrase AS passPhrase "
                    + "FROM hosts h LEFT JOIN ssh_config s ON s._id = h.ssh_config_id "
                    + "LEFT JOIN telnet_config t ON t._id = h.telnet_config_id "
                    + "LEFT JOIN local_config l ON l._id = h.local_config_id "
                    + "LEFT JOIN snippet sn ON sn._id = ifnull(s.start_up_snippet_id, l.start_up_snippet_id) "
                    + "LEFT JOIN identity i ON i._id = s.ssh_identity_id OR i._id = t.telnet_identity_id "
                    + "LEFT JOIN ssh_key k ON k._id = i.ssh_key_id",
    };

    /**
     * Kept for OldDataSchemeLoader during the migration.
     */
    private final Context mContext;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only for a database that does not exist yet, so these statements meet no
        // old tables.
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
        createViews(db);
    }

    /**
     * Shared by onCreate and the end of the migration.
     */
    private void createViews(SQLiteDatabase db) {
        for (String sql : VIEWS) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database is migrated in full; a database already at version 2 is left as it
        // is.
        if (oldVersion < 2) {
            migrateOldScheme(db);
        }
    }

    /**
     * The old tables that share a name with a new one are renamed first; the views come last so
     * that no rename inside the migration rewrites them.
     */
    private void migrateOldScheme(SQLiteDatabase db) {
        // hosts and port_forwarding are renamed so that the CREATE statements below don't hit an
        // existing name; old_users_keys is read next and dropped with the rest.
        db.execSQL("ALTER TABLE hosts RENAME TO old_hosts");
        db.execSQL("ALTER TABLE port_forwarding RENAME TO old_port_forwarding");
        db.execSQL("ALTER TABLE users_keys RENAME TO old_users_keys");
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
        // The keys keep their _id, so old references to them still match, and each one gets status
        // 1.
        db.execSQL("INSERT INTO ssh_key (_id, title, privateKey, publicKey, passPhrase, status) "
                + "SELECT _id, title, privateKey, publicKey, passPhrase, 1 FROM old_users_keys");

        // The loader reads the four old tables through these cursors, which stay open until all
        // three migrate calls are done.
        Cursor uris = db.query("uris", null, null, null, null, null, null);
        Cursor hosts = db.query("old_hosts", null, null, null, null, null, null);
        Cursor connections = db.query("connections", null, null, null, null, null, null);
        Cursor rules = db.query("old_port_forwarding", null, null, null, null, null, null);
        OldDataSchemeLoader loader = new OldDataSchemeLoader(mContext, db, uris, hosts, connections, rules);
        loader.migrateHistory();
        loader.migrateHosts();
        loader.migratePortForwarding();
        uris.close();
        hosts.close();
        connections.close();
        rules.close();

        // Identities in ssh_identity at this point are copied into identity with the same ids,
        // is_visible 0 and status 1. ssh_identity is then emptied.
        db.execSQL("INSERT INTO identity (_id, title, username, password, ssh_key_id, is_visible, status) "
                + "SELECT _id, title, username, password, ssh_key_id, 0, 1 FROM ssh_identity");
        db.execSQL("DELETE FROM ssh_identity");
        Cursor cursor = db.query("identity", null, null, null, null, null, null);
        // Runs after the copy, so it sees every identity.
        MigrationUtils.migrateIdentitiesRemoveZeroSshKeyId(cursor, db);
        cursor.close();

        cursor = db.query("hosts", null, null, null, null, null, null);
        MigrationUtils.migrateHostOsModel(cursor, db);
        cursor.close();

        cursor = db.query("ssh_config", null, null, null, null, null, null);
        MigrationUtils.migrateColorSchemeToLowerCase2(cursor, db);
        cursor.close();

        // The old ssh_config is renamed and a new empty one is made. migrateSshConfigDefaults then
        // reads the old rows in _id order into it.
        db.execSQL("ALTER TABLE ssh_config RENAME TO old_ssh_config");
        db.execSQL(SSH_CONFIG);
        cursor = db.query("old_ssh_config", null, null, null, null, null, "_id");
        MigrationUtils.migrateSshConfigDefaults(cursor, db);
        cursor.close();

        MigrationUtils.migrateRecentConnectionTime(db);

        // All six old tables are dropped only after every step above has read from them.
        for (String table : new String[]{"uris", "connections", "old_hosts",
                "old_port_forwarding", "old_users_keys", "old_ssh_config"}) {
            db.execSQL("DROP TABLE " + table);
        }
        createViews(db);
    }
}
