/*
 * Builds a database in the old scheme under the helper's database name, with separate uris, hosts,
 * connections, port_forwarding and users_keys tables at version 1. It then opens that file through
 * DbHelper, so the helper's upgrade moves the data into the current tables. The checks cover three
 * things: host rows gain address, user and port from their uri row; a connection becomes a history
 * row; and the old and intermediate tables are gone afterwards.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.app.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class OldSchemeMigrationTest {

    @Test
    public void openingADatabaseOfTheOldSchemeMovesItsDataIntoTheCurrentTables() {
        Context context = RuntimeEnvironment.getApplication();
        AppSession.getInstance().setLocalKey(new SecretKeySpec(new byte[32], "AES"));
        // the app's start made a current database; an upgraded device has the old one there instead
        context.deleteDatabase(DbHelper.DATABASE_NAME);
        // The file is opened with SQLiteDatabase directly rather than through DbHelper, so no
        // create or upgrade code runs and the schema is exactly the statements below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(DbHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE uris (_id INTEGER PRIMARY KEY, username TEXT, host TEXT, port INTEGER)");
        old.execSQL("CREATE TABLE hosts (_id INTEGER PRIMARY KEY, alias TEXT, uri_id INTEGER, "
                + "host_os TEXT, id_on_server INTEGER, charset TEXT, color_schema TEXT, font_size INTEGER)");
        old.execSQL("CREATE TABLE connections (_id INTEGER PRIMARY KEY, datetime TEXT, uri_id INTEGER)");
        old.execSQL("CREATE TABLE port_forwarding (_id INTEGER PRIMARY KEY, host_id INTEGER, "
                + "local_port INTEGER, remote_port INTEGER, bound_address TEXT, type TEXT, "
                + "forwarding_host TEXT, id_on_server INTEGER, status INTEGER)");
        old.execSQL("CREATE TABLE users_keys (_id INTEGER PRIMARY KEY, title TEXT, privateKey TEXT, "
                + "publicKey TEXT, passPhrase TEXT, type TEXT)");
        old.execSQL("INSERT INTO uris VALUES (1, 'bob', 'old.example.org', 2200)");
        old.execSQL("INSERT INTO uris VALUES (2, 'eve', 'plain.example.org', 22)");
        // Host 5 joins uri 1 and has a font size of -1; host 6 joins uri 2 and has port 22, no
        // alias and font size 14, so each kept and each cleared value has a row to check.
        old.execSQL("INSERT INTO hosts VALUES (5, 'Old', 1, NULL, 0, 'UTF-8', 'Monokai', -1)");
        old.execSQL("INSERT INTO hosts VALUES (6, NULL, 2, NULL, 0, NULL, NULL, 14)");
        old.execSQL("INSERT INTO connections VALUES (4, '2015-01-01 10:00:00', 1)");
        // The rule references host 5, so the migrated host_id can be compared with the kept host
        // id.
        old.execSQL("INSERT INTO port_forwarding VALUES (3, 5, 8080, 80, '', 'Local Rule', "
                + "'localhost', 0, 0)");
        // A stored version of 1 marks the file as older than the helper's schema, so the next open
        // through DbHelper takes its upgrade path instead of creating fresh tables.
        old.setVersion(1);
        // Closing releases this connection before DbHelper opens its own on the same file.
        old.close();

        // The first open through the helper is what runs the migration; everything below reads its
        // result.
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();

        // Old host ids are kept as the _id in host_app, so hosts 5 and 6 are looked up by those
        // numbers.
        Cursor host = db.rawQuery("SELECT * FROM host_app WHERE _id=5", null);
        assertTrue(host.moveToFirst());
        // The address, user and port come from uri row 1 through the host's uri_id, and the title
        // comes from the old alias.
        assertEquals("old.example.org", host.getString(host.getColumnIndex("address")));
        assertEquals("Old", host.getString(host.getColumnIndex("title")));
        assertEquals(2200, host.getInt(host.getColumnIndex("ssh_port")));
        assertEquals("bob", host.getString(host.getColumnIndex("username")));
        // The old scheme's key id 0 means no key.
        assertTrue(host.isNull(host.getColumnIndex("ssh_key_id")));
        assertEquals("UTF-8", host.getString(host.getColumnIndex("ssh_charset")));
        // The old "no font size" and the default port become unset values.
        assertTrue(host.isNull(host.getColumnIndex("ssh_config_font_size")));
        host.close();
        host = db.rawQuery("SELECT * FROM host_app WHERE _id=6", null);
        assertTrue(host.moveToFirst());
        // Uri 2's port 22 comes back null, while uri 1's 2200 was copied unchanged.
        assertTrue(host.isNull(host.getColumnIndex("ssh_port")));
        // A positive font size passes through as it was.
        assertEquals(14, host.getInt(host.getColumnIndex("ssh_config_font_size")));
        host.close();

        // Only one rule exists, so the first row is the migrated one, and its host_id still
        // matches host 5.
        Cursor rule = db.rawQuery("SELECT * FROM port_forwarding", null);
        assertTrue(rule.moveToFirst());
        assertEquals(5, rule.getInt(rule.getColumnIndex("host_id")));
        assertEquals(8080, rule.getInt(rule.getColumnIndex("local_port")));
        rule.close();

        // The single connections row becomes the single history row: its datetime moves to
        // created_at unchanged, and its command text names the host of the uri it pointed at.
        Cursor history = db.rawQuery("SELECT * FROM history", null);
        assertTrue(history.moveToFirst());
        assertEquals("2015-01-01 10:00:00", history.getString(history.getColumnIndex("created_at")));
        assertTrue(history.getString(history.getColumnIndex("command")).contains("old.example.org"));
        history.close();

        // A count of zero over sqlite_master means the upgrade dropped uris and connections as
        // well as old_hosts and old_ssh_config.
        Cursor oldTables = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN "
                + "('uris', 'connections', 'old_hosts', 'old_ssh_config')", null);
        assertEquals(0, oldTables.getCount());
        oldTables.close();
        db.close();
    }
}
