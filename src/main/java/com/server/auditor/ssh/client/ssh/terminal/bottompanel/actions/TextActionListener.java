package com.server.auditor.ssh.client.ssh.terminal.bottompanel.actions;

/**
 * Actions of the terminal's text panel on the selected text; action is the id of the pressed
 * button.
 */
public interface TextActionListener {
    /**
     * Paste takes neither a button id nor text, unlike the other actions.
     */
    void onPaste();

    void onCopy(int action, String text);

    void onGoogleSearch(int action, String text);

    void onServerFaultSearch(int action, String text);
}
