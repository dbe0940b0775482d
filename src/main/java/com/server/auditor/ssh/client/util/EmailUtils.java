/*
 * Checks an address against Android's email pattern; a null address is rejected.
 */
package com.server.auditor.ssh.client.util;

import android.util.Patterns;

public class EmailUtils {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
