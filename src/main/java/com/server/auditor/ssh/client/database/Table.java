/*
 * Names the SQLite tables used by the database code. The nested classes group the
 * per-connection-type config tables, for example Table.SSH.CONFIG, which host migration fills.
 */
package com.server.auditor.ssh.client.database;

public class Table {
    public static final String HOSTS = "hosts";
    public static final String HISTORY = "history";
    public static final String LAST_CONNECTION = "last_connection";
    public static final String PORT_FORWARDING = "port_forwarding";
    public static final String USERS_ADDITIONAL_KEYS = "users_keys";
    public static final String KNOWN_HOSTS = "known_hosts";
    public static final String HISTORY_DATES = "history_dates";
    public static final String CHAIN_HOSTS = "chain_hosts";
    /**
     * "identity" is a different table from SSH.IDENTITY ("ssh_identity"). Host migration writes
     * only to the latter.
     */
    public static final String IDENTITY = "identity";
    public static final String COMPLETION_DICTIONARY = "completion_dictionary";
    public static final String LAST_CONNECTION_CACHE = "last_connection_cache";
    public static final String SHORTCUT_TRAINS = "shortcut_trains";
    public static final String TAG = "tags";
    public static final String TAG_HOST = "tag_host";
    public static final String PROXY = "proxy";
    public static final String PARENT_GROUP = "parent_group";
    /**
     * The table name is "group_t", not the constant's name "group", which is the reserved SQL word
     * GROUP.
     */
    public static final String GROUP = "group_t";
    public static final String SNIPPET = "snippet";

    /**
     * SSH holds three table names, and host migration inserts into CONFIG and IDENTITY.
     */
    public static final class SSH{
        public static final String CONFIG = "ssh_config";
        public static final String IDENTITY = "ssh_identity";
        public static final String KEY = "ssh_key";
    }

    public static final class TELNET{
        public static final String CONFIG = "telnet_config";
    }

    public static final class LOCAL{
        public static final String CONFIG = "local_config";
    }
}
