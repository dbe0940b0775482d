/*
 * Creates, updates and deletes local shell config rows through the local config database adapter.
 * Charset, color scheme, font size, shell path and arguments are copied from LocalProperties, and
 * the startup snippet link is kept in step.
 */
package com.server.auditor.ssh.client.hostconfig;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel;
import com.server.auditor.ssh.client.models.properties.LocalProperties;

public class LocalConfigPersister {

    public static long updateLocalConfig(long localId, LocalProperties properties) {
        LocalConfigDBModel configDBModel = AppComponent.getInstance().getLocalConfigDBAdapter().getItemByLocalId(localId);
        configDBModel = applyLocalProperties(configDBModel, properties);

        // A different snippet id replaces the stored one, no snippet clears it, and a snippet with
        // nothing stored sets it; the same id leaves it as is. For stored 5 and new 7 the link
        // becomes 7; for stored 5 and new 5 no branch runs.
        if (properties.getStartupSnippet() != null && configDBModel.getStartupSnippetId() != null &&
                properties.getStartupSnippet().getId() != configDBModel.getStartupSnippetId().longValue()) {
            configDBModel.setStartupSnippetId(properties.getStartupSnippet().getId());
        } else if (properties.getStartupSnippet() == null){
            configDBModel.setStartupSnippetId(null);
        } else if (configDBModel.getStartupSnippetId() == null) {
            configDBModel.setStartupSnippetId(properties.getStartupSnippet().getId());
        }

        AppComponent.getInstance().getLocalConfigDBAdapter().editByLocalId(localId, configDBModel.toContentValues());
        return configDBModel.getId();
    }

    /**
     * Mutates the given model and returns that same instance.
     */
    private static LocalConfigDBModel applyLocalProperties(LocalConfigDBModel configDBModel, LocalProperties properties) {
        configDBModel.setCharset(properties.getCharset());
        configDBModel.setColorScheme(properties.getColorScheme());
        configDBModel.setFontSize(properties.getFontSize());
        configDBModel.setLocalShellPath(properties.getLocalPath());
        configDBModel.setLocalShellArgc(properties.getLocalArgv());
        return configDBModel;
    }

    /**
     * Creates a new LocalConfigDBModel in DB and returns its ID in DB, or null.
     */
    public static Long saveLocalConfig(LocalProperties localProperties) {
        Long localConfigId = null;

        if (localProperties != null) {
            LocalConfigDBModel configDBModel = localProperties.toDBModel();
            localConfigId = AppComponent.getInstance().getLocalConfigDBAdapter().add(configDBModel);
        }

        return localConfigId;
    }

    /**
     * Removes the row through the database adapter directly, not through an API adapter.
     */
    public static void deleteLocalConfig(long localConfigId) {
        AppComponent.getInstance().getLocalConfigDBAdapter().removeItemByLocalId(localConfigId);
    }

}
