package com.server.auditor.ssh.client.synchronization.api;

import com.valmenex.terminal.colors.ColorSchemes;

import java.util.Locale;

/**
 * Converts colour scheme names between the client's names ("Solarized Dark") and the API's
 * ("solarized-dark").
 */
public class VariablesConverter {

    public static String deconvertToAPIColorScheme(String clientName) {
        // Locale.ENGLISH keeps the lowercasing the same on every device. For example, " Solarized
        // Dark " gives "solarized-dark".
        return clientName == null ? null : clientName.trim().toLowerCase(Locale.ENGLISH).replace(' ', '-');
    }

    /**
     * An API name that matches no known scheme gives the default scheme.
     */
    public static String convertToClientColorScheme(String apiName) {
        for (String name : ColorSchemes.schemeNames) {
            // A null apiName matches nothing and so gives the default scheme.
            if (deconvertToAPIColorScheme(name).equals(apiName)) {
                return name;
            }
        }
        return ColorSchemes.getDefaultSchemeName();
    }
}
