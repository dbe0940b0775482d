/*
 * Connects the Telnet config table to the shared API adapter base through an inline converter.
 * Each TelnetRemoteConfigDBModel row becomes a TelnetConfigBulk, the element type of BulkModel's
 * telnetconfig_set list.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;

/**
 * Stores Telnet config changes locally for the next sync.
 */
public class TelnetConfigApiAdapter extends ApiAdapterAbstract<TelnetRemoteConfigDBModel, TelnetConfigBulk> {

    public TelnetConfigApiAdapter(TelnetConfigDBAdapter dbAdapter) {
        setDBAdapter(dbAdapter);
        setToApiConverter(new ConverterToApi<TelnetRemoteConfigDBModel, TelnetConfigBulk>() {
            @Override
            public TelnetConfigBulk toApiModel(TelnetRemoteConfigDBModel from) {
                // The result is a bulk item, not a password-change model, because
                // ChangePasswordModel has no telnetconfig_set; the TelnetConfigBulk constructor
                // reads everything from the row.
                return new TelnetConfigBulk(from);
            }
        });
    }
}
