/*
 * One-off data migrations run against the app's SQLite database, each rewriting rows into a newer
 * shape. Most take a cursor already opened by the caller, walk it from the first row, and update
 * or insert rows matched by _id; those cursors are left open for the caller to close, while
 * cursors opened here are closed here. migrateGroups instead works through the host adapter and a
 * shared-preference flag so it runs only once.
 */
package com.server.auditor.ssh.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valmenex.terminal.colors.ColorSchemes;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.logging.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MigrationUtils {

    private static final String TAG = "Migration Utils";

    /**
     * Preference key that records whether migrateGroups has already run.
     */
    public static final String ALREADY_MIGRATED_PREFERENCE_NAME = "com.server.auditor.ssh.client.utils.MigrationUtils.already_migrated";

    /**
     * Fills hosts.recent_connection_date from the history table by walking the 100 newest history
     * rows, newest first. Because only hosts whose date is still null or 0 are updated, each host
     * takes the created_at of its newest history entry and later, older rows leave it alone.
     * Example: with 3 hosts and the two newest rows both for host 7, the first sets host 7's date
     * and the second updates 0 rows.
     */
    public static void migrateRecentConnectionTime(final SQLiteDatabase db) {

        DebugLog.logInfo(TAG, "migrateHostsForInitRecentConnectionTimeColumn");

        Cursor commandCursor = db.query("history",
                null, null, null, null, null, String.format("%s DESC", "_id"), "100");

        // The host count serves as an early stop: each successful update lowers it, and the loop
        // ends once every host has a date, even if history rows remain.
        Cursor countCursor = db.rawQuery("select count(*) from hosts", null);
        countCursor.moveToFirst();
        int hostsCount = countCursor.getInt(0);
        countCursor.close();

        if (commandCursor.moveToFirst()) {
            do {
                String created_at = commandCursor.getString(commandCursor.getColumnIndex("created_at"));
                String command;
                long host_id;
                try {
                    command = commandCursor.getString(commandCursor.getColumnIndex("command"));
                    // The command column holds JSON whose host_id names the host; rows that are
                    // not valid JSON or lack host_id throw JSONException and are skipped.
                    JSONObject jsonObject = new JSONObject(command);
                    host_id = jsonObject.getLong("host_id");
                    // A host_id of 0 is passed over with no update.
                    if (host_id != 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("recent_connection_date", created_at);
                        hostsCount -= db.update("hosts",
                                cv,
                                String.format("%s = %s and ifnull(%s,0) = 0 ",
                                        "_id",
                                        host_id,
                                        "recent_connection_date"),
                                null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (commandCursor.moveToNext() && hostsCount > 0);
        }
        commandCursor.close();

    }

    /**
     * Walks identity rows and, for each whose ssh_key_id is 0, clears that column by writing an
     * empty string and sets status to 1. Rows with a NULL ssh_key_id are left unchanged.
     */
    public static void migrateIdentitiesRemoveZeroSshKeyId(Cursor cursor, final SQLiteDatabase db) {
        Log.i(TAG, "migrateIdentitiesForRemoveZeroSshKeyId");
        IdentityDBModel identity;
        if (cursor.moveToFirst()) {
            do {
                identity = new IdentityDBModel();
                int _idColumnIndex = cursor.getColumnIndex("_id");
                int sshKeyIdColumnIndex = cursor.getColumnIndex("ssh_key_id");

                identity.setIdInDatabase(cursor.getLong(_idColumnIndex));
                // For a NULL column the setter is not called, so getSshKeyId stays null and the
                // test below skips the row.
                if (!cursor.isNull(sshKeyIdColumnIndex)) identity.setSshKeyId(cursor.getLong(sshKeyIdColumnIndex));

                // The null check must come first: comparing a null boxed id with 0 would unbox it
                // and throw NullPointerException.
                if (identity.getSshKeyId() != null && identity.getSshKeyId() == 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("status", 1);
                    cv.put("ssh_key_id", "");
                    db.update("identity", cv,
                            String.format("%s = %s",
                                    "_id",
                                    identity.getIdInDatabase()), null);
                }

            } while (cursor.moveToNext());

        }
    }

    /**
     * Rebuilds each host from the cursor row, sets its OS model type from its OS name (or none
     * when there is no name) and status 1, then writes the whole row back over the same _id.
     */
    public static void migrateHostOsModel(Cursor cursor, final SQLiteDatabase db) {
        Log.i(TAG, "Host's OS model migration");
        HostDBModel host;
        if (cursor.moveToFirst()) {
            do {
                host = new HostDBModel(cursor);
                if (host.getOsName() != null) {
                    host.setOsModelType(host.getOsName().getModelType());
                } else {
                    host.setOsModelType(OsIconProvider.OsModelType.none);
                }
                host.setStatus(1);
                db.update("hosts",
                        host.toContentValues(),
                        String.format("%s = %s", "_id", host.getIdInDatabase()),
                        null);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Sets status 1 on every host whose status is not 2, only when no user is logged in and the
     * flag is unset. commit writes the flag at once, so later calls do nothing; while logged in
     * nothing runs and the flag stays unset, leaving the step to a later call.
     */
    public static void migrateGroups(Context context) {
        Log.i(TAG, "Groups migration");

        if (!AppSession.getInstance().isLoggedIn()) {
            Log.i(TAG, "Groups migration");
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (!sharedPref.getBoolean(ALREADY_MIGRATED_PREFERENCE_NAME, false)) {
                AppComponent.getInstance().getHostDBAdapter().setStatus(String.format("%s != %s",
                        "status",
                        2),
                        1);
                sharedPref.edit().putBoolean(ALREADY_MIGRATED_PREFERENCE_NAME, true).commit();
            }
        }

    }

    /**
     * Rewrites each ssh_config row's color_schema with the value ColorSchemes.normalizeName
     * returns for it, matched by _id.
     */
    public static void migrateColorSchemeToLowerCase2(Cursor cursor, final SQLiteDatabase db) {
        DebugLog.logInfo(TAG, "migrateColorSchemeToLowerCase()");

        if (cursor.moveToFirst()) {
            do {
                long idInDatabase = cursor.getLong(cursor.getColumnIndex("_id"));
                String colorScheme = cursor.getString(cursor.getColumnIndex("color_schema"));
                ContentValues cv = new ContentValues();
                cv.put("color_schema", ColorSchemes.normalizeName(colorScheme));
                db.update("ssh_config",
                        cv, String.format("%s = %s",
                                "_id",
                                idInDatabase), null);
            } while (cursor.moveToNext());
        }
    }

    /**
     * For each old ssh_config row, builds a model from selected columns, inserts it as a new
     * ssh_config row, then points every hosts and group_t row that referenced the old _id at the
     * new row's id. The old row is not deleted here.
     */
    public static void migrateSshConfigDefaults(Cursor cursor, final SQLiteDatabase db) {
        DebugLog.logInfo(TAG, "migrateSshConfigForImproveDefaultValues");
        SshRemoteConfigDBModel model;
        if (cursor.moveToFirst()) {
            do {
                model = new SshRemoteConfigDBModel();
                model.setIdInDatabase(cursor.getLong(cursor.getColumnIndex("_id")));
                model.setIdOnServer(cursor.getLong(cursor.getColumnIndex("id_on_server")));
                model.setUpdatedAtTime(cursor.getString(cursor.getColumnIndex("updated_at")));

                int sshIdentityColumnIndex = cursor.getColumnIndex("ssh_identity_id");
                int identityColumnIndex = cursor.getColumnIndex("identity_id");
                int snippetIdColumnIndex = cursor.getColumnIndex("start_up_snippet_id");

                // ssh_identity_id wins when both columns are set; identity_id is used only when
                // ssh_identity_id is NULL, and with both NULL no identity is set.
                if (!cursor.isNull(sshIdentityColumnIndex))
                    model.setIdentityId(cursor.getLong(sshIdentityColumnIndex));
                else if (!cursor.isNull(identityColumnIndex))
                    model.setIdentityId(cursor.getLong(identityColumnIndex));

                if (!cursor.isNull(snippetIdColumnIndex))
                    model.setStartupSnippetId(cursor.getLong(snippetIdColumnIndex));

                int fontSizeColumnIndex = cursor.getColumnIndex("font_size");
                // A NULL or 0 font size is not copied, so the model keeps whatever font size it
                // already holds; port below follows the same rule.
                if (!cursor.isNull(fontSizeColumnIndex)) {
                    int fontSize = cursor.getInt(fontSizeColumnIndex);
                    if (fontSize != 0)
                        model.setFontSize(fontSize);
                }

                int portColumnIndex = cursor.getColumnIndex("port");
                if (!cursor.isNull(portColumnIndex)) {
                    int port = cursor.getInt(portColumnIndex);
                    if (port != 0)
                        model.setPort(port);
                }

                model.setColorScheme(cursor.getString(cursor.getColumnIndex("color_schema")));
                model.setCharset(cursor.getString(cursor.getColumnIndex("charset")));

                // The id returned by insert is the new row's id and becomes the ssh_config_id
                // written into the referencing hosts and groups.
                long configId = db.insert("ssh_config",
                        null, model.toContentValues());

                // Hosts are found by the old row's _id, which was read from the cursor into the
                // model before the insert.
                Cursor hostCursor = db.query("hosts",
                        null,
                        String.format("%s = %s",
                                "ssh_config_id",
                                model.getIdInDatabase()),
                        null, null, null, null, null);
                if (hostCursor.moveToFirst()) {
                    do {
                        int idIndex = hostCursor.getColumnIndex("_id");
                        int hostId = hostCursor.getInt(idIndex);
                        ContentValues hostUpdateCV = new ContentValues();
                        hostUpdateCV.put("ssh_config_id", configId);
                        db.update("hosts", hostUpdateCV,
                                String.format("%s = %s",
                                        "_id",
                                        hostId), null);
                    } while (hostCursor.moveToNext());
                }
                hostCursor.close();

                Cursor groupCursor = db.query("group_t",
                        null,
                        String.format("%s = %s",
                                "ssh_config_id",
                                model.getIdInDatabase()),
                        null, null, null, null, null);
                if (groupCursor.moveToFirst()) {
                    do {
                        int idIndex = groupCursor.getColumnIndex("_id");
                        int groupId = groupCursor.getInt(idIndex);
                        ContentValues groupUpdateCV = new ContentValues();
                        groupUpdateCV.put("ssh_config_id", configId);
                        db.update("group_t", groupUpdateCV,
                                String.format("%s = %s",
                                        "_id",
                                        groupId), null);
                    } while (groupCursor.moveToNext());
                }
                groupCursor.close();

            } while (cursor.moveToNext());
        }
    }


    /**
     * Re-inserts each host row from the cursor into hosts, passing it through HostDBModel so the
     * columns written are the ones its toContentValues produces.
     */
    public static void migrateHostLocalConfigForeignKey(Cursor cursor, final SQLiteDatabase db) {
        DebugLog.logInfo(TAG, "migrateHostForAddLocalConfigForeingKeyColumn");
        if (cursor.moveToFirst()) {
            do {
                HostDBModel model = new HostDBModel(cursor);

                db.insert("hosts",
                        null, model.toContentValues());


            } while (cursor.moveToNext());
        }
    }
}
