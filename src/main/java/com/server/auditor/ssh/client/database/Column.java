/*
 * Holds the column name strings shared by the database code. OldDataSchemeLoader passes them to
 * Cursor.getColumnIndex and uses them as ContentValues keys, so changing a value changes which
 * stored column is read or written. Several constants share one value, and those constants address
 * the same column name in whatever table they are used with.
 */
package com.server.auditor.ssh.client.database;

import android.provider.BaseColumns;

public class Column {
    //common
    public static final String ID = BaseColumns._ID;
    public static final String MARKER = "marker";


    /**
     * Has the same value "title" as TITLE below, so both constants name one column.
     */
    public static final String TITLE_USERS_KEY = "title";

    //DevicePasswordLock
    public static final String PASSWORD = "password";

    //Activity
    public static final String CREATED_AT = "created_at";
    /**
     * Under the //Activity group, but host migration also writes CREATED_AT into history rows,
     * taking it from the old connection's DATETIME value.
     */
    public static final String UPDATED_AT = "updated_at";
    public static final String COMMENT = "comment";

    //History
    public static final String DATETIME = "datetime";
    /**
     * In migrated history rows this holds the JSON text that SshJsonBuilder builds from host, user
     * and port.
     */
    public static final String COMMAND = "command";
    /**
     * Host migration copies it into host rows, and port forwarding migration copies it as a
     * string.
     */
    public static final String ID_ON_SERVER = "id_on_server";


    //Last Connection
    public static final String INTERACTION_DATE = "interaction_date";
    /**
     * Connection and host rows of the old scheme carry this id. getUriById matches it against the
     * ID column of the old URI cursor.
     */
    public static final String URI_ID = "uri_id";
    public static final String HISTORY_ID = "history_id";
    public static final String RECENT_CONNECTION_DATE = "recent_connection_date";

    //Hosts
    public static final String ADDRESS = "address";
    /**
     * In migrated SSH config rows this is null when the old URI used port 22.
     */
    public static final String PORT = "port";
    public static final String USERNAME = "username";
    public static final String HOST = "host";

    //Shortcut Trains
    public static final String EXPRESSION = "expression";
    public static final String IS_VISIBLE = "is_visible";
    public static final String ICON = "icon";
    public static final String USE_COUNTER = "use_counter";

    //UserAdditionalKeysTable
    public static final String KEY_PRIVATE = "privateKey";
    public static final String KEY_PUBLIC = "publicKey";
    public static final String PASS_PHRASE = "passPhrase";
    public static final String TYPE = "type";

    //KnownHosts
    public static final String HOSTNAMES = "hostnames";

    //ChainHosts
    public static final String CHAINING_HOSTS = "chaining_hosts";

    public static final String IDENTITY_ID = "identity_id";

    //Ssh Config
    public static final String FONT_SIZE = "font_size";
    public static final String BACKSPACE_TYPE = "backspace_type";
    public static final String CHARSET = "charset";
    public static final String COMPLETION_DICT_ID = "dict_id";
    public static final String MOSH_SERVER_COMMAND = "mosh_server_command";
    /**
     * The stored column name is "color_schema", not "color_scheme", so raw SQL must use the value
     * rather than the constant's spelling.
     */
    public static final String COLOR_SCHEME = "color_schema";
    public static final String ENVIRONMENT_VARIABLES = "env_variables";
    public static final String KEEP_ALIVE_PACKAGES = "keep_alive_packages";
    public static final String IS_CUSROS_BLINK = "is_cursor_blink";
    public static final String IS_USE_MOSH = "is_use_mosh";
    public static final String IS_USE_AGENT_FORWARDING = "is_use_agent_forwarding";

    /**
     * Host migration fills this from AuthenticationStorage.getKeyIdByUri, which gives 0 when no
     * key id was stored.
     */
    public static final String SSH_KEY_ID = "ssh_key_id";
    public static final String USE_SSH_KEY = "use_ssh_key";
    /**
     * Port forwarding migration copies this as a string, along with the other columns it copies.
     */
    public static final String STATUS = "status";

    //Local Config
    public static final String LOCAL_SHELL_PATH = "local_shell_path";
    public static final String LOCAL_SHELL_ARGC = "local_shell_argc";

    //Port forwarding
    public static final String BOUND_ADDRESS = "bound_address";
    public static final String LOCAL_PORT = "local_port";
    public static final String REMOTE_PORT = "remote_port";
    public static final String FORWARDING_HOST = "forwarding_host";
    public static final String IS_FORWARD_PORT = "is_forward_port";
    public static final String AUTO_FORWARD = "auto_forwarding";

    //Connection table
    public static final String TIMEOUT = "timeout";
    /**
     * Links a port forwarding row to its host. Migration copies it unchanged from the old row.
     */
    public static final String HOST_ID = "host_id";
    /**
     * Host migration writes the same title value under this name into both the SSH identity row
     * and the host row.
     */
    public static final String TITLE = "title";
    public static final String DEVICE_ID = "device_id";

    //Token table
    public static final String URI = "uri";

    //Group table
    public static final String GROUP_TITLE = "group_title";

    //Parent group
    public static final String GROUP_ID = "group_id";
    public static final String PARENT_GROUP_ID = "parent_group_id";

    //Shortcuts on keyboard
    public static final String SHORTCUT_ORDER = "shortcut_order";
    /**
     * The four shortcut slots are separate columns, each with its own name.
     */
    public static final String SHORTCUT_1 = "shortcut_1";
    public static final String SHORTCUT_2 = "shortcut_2";
    public static final String SHORTCUT_3 = "shortcut_3";
    public static final String SHORTCUT_4 = "shortcut_4";

    public static final String TAG_ID = "tag_id";


    public static final String CONNECTION_STATUS = "connection_status";
    public static final String ERROR_MESSAGE = "error_message";

    //Proxy
    public static final String PROXY_HOST = "proxy_host";
    public static final String PROXY_TYPE = "proxy_type";
    public static final String PROXY_USERNAME = "proxy_username";
    public static final String PROXY_PASSWORD = "proxy_password";
    public static final String PROXY_PORT = "proxy_port";

    public static final String SSH_CONFIG_ID = "ssh_config_id";
    /**
     * The value "host_os" differs from the constant name. Migration reads the old host's OS
     * through it and writes it to the new host row under the same name.
     */
    public static final String OS_NAME = "host_os";
    public static final String TELNET_CONFIG_ID = "telnet_config_id";
    public static final String STRICT_CHECK_HOST_KEY = "strict_check_host_key";

    //General
    public static final String LOCAL_CONFIG_ID = "local_config_id";
    public static final String HISTORY_TYPE = "history_type";

    //ProxyId
    public static final String PROXY_ID = "proxy_id";

    //StartUpSnippet
    public static final String START_UP_SNIPPET_TITLE = "start_up_snippet_title";
    public static final String START_UP_SNIPPET_EXPRESSION = "start_up_snippet_expression";
    public static final String START_UP_SNIPPET_ID = "start_up_snippet_id";

    //New SSH Identity
    public static final String SSH_KEY_TITLE = "ssh_key_title";
    /**
     * Host migration puts the row id returned by the SSH identity insert here, on the SSH config
     * row. View.HOST_APP_MODEL_COLUMN_ALIAS.SSH_IDENTITY_ID has the same value.
     */
    public static final String SSH_IDENTITY_ID = "ssh_identity_id";

    //New Telnet Identity
    public static final String TELNET_IDENTITY_ID = "telnet_identity_id";
}
