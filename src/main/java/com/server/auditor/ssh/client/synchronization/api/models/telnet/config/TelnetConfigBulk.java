/*
 * Converts a Telnet remote config model into its upload form. The constructor copies the port,
 * color scheme, font size, charset and cursor blink. It turns the local identity id into a
 * reference through BulkApiAdapter.reference with the identity DB adapter, then fills either the
 * server id or the local id. BULK_CREATOR wraps the constructor for bulk code, and setIdentityId
 * lets a caller swap the identity reference afterwards.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

/**
 * A Telnet config to upload, with its identity as a reference.
 */
public class TelnetConfigBulk {

    public static final BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<TelnetConfigBulk, TelnetRemoteConfigDBModel>() {
                @Override
                public TelnetConfigBulk createItem(TelnetRemoteConfigDBModel dbModel) {
                    return new TelnetConfigBulk(dbModel);
                }
            };

    @Expose
    @SerializedName("id")
    public Long mId;
    @Expose
    @SerializedName("local_id")
    public Long mLocalId;
    @Expose
    @SerializedName("port")
    public Integer mPort;
    @Expose
    @SerializedName("color_scheme")
    public String mColorScheme;
    @Expose
    @SerializedName("font_size")
    public Integer mFontSize;
    @Expose
    @SerializedName("charset")
    public String mCharset;
    /**
     * Typed Object to hold the value that reference returns; it uses the same sshidentity_set name
     * as the SSH config.
     */
    @Expose
    @SerializedName("identity")
    public Object mIdentityId;
    @Expose
    @SerializedName("is_cursor_blink")
    public Boolean mIsCursorBlink;

    public TelnetConfigBulk(TelnetRemoteConfigDBModel dbModel) {
        mPort = dbModel.getPort();
        mColorScheme = dbModel.getColorScheme();
        mFontSize = dbModel.getFontSize();
        mCharset = dbModel.getCharset();
        // AppComponent must be set up before construction, since the identity adapter comes from
        // it.
        mIdentityId = BulkApiAdapter.reference(AppComponent.getInstance().getIdentityDBAdapter(), "sshidentity_set", dbModel.getIdentityId());
        mIsCursorBlink = dbModel.getIsCursorBlink();
        // A server id above zero fills id, otherwise local_id; for example, server id 0 and
        // database id 2 give local_id 2 and a null id.
        if (dbModel.getIdOnServer() > 0) {
            mId = dbModel.getIdOnServer();
        } else {
            mLocalId = dbModel.getIdInDatabase();
        }
    }

    public void setIdentityId(Object identityId) {
        mIdentityId = identityId;
    }
}
