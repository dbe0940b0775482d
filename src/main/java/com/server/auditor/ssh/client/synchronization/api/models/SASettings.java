/*
 * Moves three user settings between the default SharedPreferences and the server's JSON: color
 * scheme, identity sync and SSH agent forwarding. The Context constructor gathers them, turning
 * the client color scheme name into the API form. The apply method writes them back, turning the
 * API form into the client name. Gson and the Parcel methods carry the same three fields in
 * between.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.valmenex.terminal.colors.ColorSchemes;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;

public class SASettings implements Parcelable {
    @Expose
    @SerializedName("color_scheme")
    private String mColorScheme;
    @Expose
    @SerializedName("synchronize_key")
    private boolean mSynchronizeKey;
    @Expose
    @SerializedName("agent_forwarding")
    private boolean mAgentForwarding;

    /**
     * Used by Gson; the fields stay null or false until they are filled.
     */
    public SASettings() {
    }

    public SASettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the default scheme name when no scheme is stored.
        String colorScheme = prefs.getString("color_scheme_settings", ColorSchemes.getDefaultSchemeName());
        mColorScheme = VariablesConverter.deconvertToAPIColorScheme(colorScheme);
        // Here the sync flag comes from SyncServiceHelper, while apply stores it under a
        // preference key read from string resources.
        mSynchronizeKey = SyncServiceHelper.isIdentitySynced();
        mAgentForwarding = prefs.getBoolean("use_ssh_agent_forwarding", false);
    }

    public SASettings(Parcel in) {
        mColorScheme = in.readString();
        // Index 0 is the sync flag and index 1 is agent forwarding, the same layout writeToParcel
        // uses.
        boolean[] array = new boolean[2];
        in.readBooleanArray(array);
        mSynchronizeKey = array[0];
        mAgentForwarding = array[1];
    }

    public static final Parcelable.Creator<SASettings> CREATOR = new Parcelable.Creator<SASettings>() {
        @Override
        public SASettings createFromParcel(Parcel in) {
            return new SASettings(in);
        }

        @Override
        public SASettings[] newArray(int size) {
            return new SASettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColorScheme);
        boolean[] array = new boolean[2];
        array[0] = mSynchronizeKey;
        array[1] = mAgentForwarding;
        dest.writeBooleanArray(array);
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void apply(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes in one editor batch; apply() updates the in-memory preferences at once and saves
        // to disk in the background.
        preferences.edit()
                .putString("color_scheme_settings",
                        VariablesConverter.convertToClientColorScheme(getColorScheme()))
                .putBoolean(context.getString(R.string.settings_key_sync_identities),
                        mSynchronizeKey)
                .putBoolean("use_ssh_agent_forwarding",
                        mAgentForwarding)
                .apply();
    }
}
