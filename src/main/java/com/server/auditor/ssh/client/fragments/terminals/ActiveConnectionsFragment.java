package com.server.auditor.ssh.client.fragments.terminals;

import android.view.View;
import android.widget.AdapterView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.valmenex.terminal.session2.TerminalSession;

/**
 * Open sessions to pick from for running a snippet: a tap sends the snippet to that session and
 * opens it in the terminal.
 */
public class ActiveConnectionsFragment extends BaseConnectionsFragment {

    /**
     * The snippet waiting to be sent. It is cleared after the first send, so later taps only open
     * sessions.
     */
    private SnippetItem snippet;

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    @Override
    public int getTitleResId() {
        return R.string.choose_connection_for_snippet;
    }

    /**
     * A snippet marked for execution is sent with a newline so the shell runs it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActiveConnection connection = getConnectionAt(position);
        // Without a snippet, or while items are being selected, a tap acts as on the base screen.
        if (snippet == null || connection == null || actionModeActive) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        // The connection id is used as the session id.
        TerminalSession session = SessionManager.getInstance().getTerminalSession((int) connection.getId());
        // If the session is gone, the snippet is dropped but the terminal is still opened.
        if (session != null) {
            session.write(snippet.isExecute() ? snippet.getScript() + "\n" : snippet.getScript());
        }
        // Cleared before leaving, so the snippet is sent only once.
        snippet = null;
        getFragmentManager().popBackStack();
        TerminalLauncher.openHistorySession(getActivity(), (int) connection.getId());
    }
}
