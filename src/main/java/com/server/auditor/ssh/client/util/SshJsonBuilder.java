/*
 * Builds the SSH connection JSON text from a host, user name and port. For example,
 * toSshJson("srv", "root", 22) gives an object with command "ssh" and those three values, with the
 * port as a number.
 */
package com.server.auditor.ssh.client.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.server.auditor.ssh.client.encryption.ApplicationEncryptor;
import com.server.auditor.ssh.client.keystore.events.SecretStore;

/**
 * Builds ssh json in following format:<br>
 * {"command":"ssh", "host":"google.com", "username":"username", "port":22}
 */
public class SshJsonBuilder {

    private static final SecretStore serializer;

    static {
        serializer = new ApplicationEncryptor();
    }

    public static String toSshJson(String host, String username, int port) throws JSONException {
        JSONObject json = new JSONObject();

        // put returns the same object, so the four keys chain in one statement.
        json
                .put("command", "ssh")
                .put("host", host)
                .put("username", username)
                .put("port", port);

        String jsonStr = json.toString();
        return jsonStr;
    }
}
