/*
 * Gson fills the Telnet settings from the same keys as TelnetConfigBulk, with the common fields
 * from FullDataItem; the boxed types stay null when the server leaves a key out, and the identity
 * arrives as a Long server id.
 */
package com.server.auditor.ssh.client.synchronization.api.models.telnet.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.FullDataItem;

/**
 * A Telnet config from the server; its identity is a server id.
 */
public class TelnetConfigFullData extends FullDataItem {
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
    @Expose
    @SerializedName("identity")
    public Long mIdentityId;
    @Expose
    @SerializedName("is_cursor_blink")
    public Boolean mIsCursorBlink;
}
