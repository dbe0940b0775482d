/*
 * Pages terminal fragments in a pager. In multi-session mode there is one page per session id;
 * otherwise there is a single page for a fixed session, and the mode is read once from AppSession
 * at construction. The session id list is the model. addSession and removeSession edit it and call
 * notifyDataSetChanged, and getItemPosition then compares each live fragment's session position
 * with the position it was cached at, to keep or drop it. instantiateItem and destroyItem maintain
 * a position-to-fragment cache for getFragmentAt, and each new page is reported to the
 * PageListener.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.logging.DebugLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class TerminalAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private int singleSessionId;
    /**
     * Fixed at construction; when false, getCount is 1 and every page uses singleSessionId.
     */
    private boolean multiSession;
    /**
     * Filled by copying the constructor argument, so later changes to the caller's list do not
     * reach the pager; list order is page order.
     */
    private List<Integer> sessionIds = new ArrayList<>();
    private PageListener listener;
    /**
     * Fragments currently instantiated, keyed by the page position they were created at; entries
     * are added in instantiateItem and removed in destroyItem.
     */
    private SparseArray<TerminalFragment> fragments = new SparseArray<>();

    public TerminalAdapter(FragmentManager fm, Context context, List<Integer> sessionIds, int sessionId, PageListener listener) {
        super(fm);
        this.context = context;
        multiSession = AppSession.getInstance().isMultiSessionEnabled();
        singleSessionId = sessionId;
        this.sessionIds.addAll(sessionIds);
        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        DebugLog.logDebug("TerminalAdapter",
                "getItemPosition() called with: " + "object = [" + object + "]");

        // -1 and -2 are PagerAdapter.POSITION_UNCHANGED and POSITION_NONE. A fragment is kept only
        // if its session is still at its cached position. For example, after removeSession(0) the
        // fragment cached at 1 finds its session at 0 and gets POSITION_NONE, so the page is
        // recreated. Non-terminal objects and fragments whose session left the list (indexOf gives
        // -1) also get POSITION_NONE.
        if (object instanceof TerminalFragment) {
            TerminalFragment fragment = ((TerminalFragment) object);
            int actualPosition = sessionIds.indexOf(fragment.getSessionId());
            int cachedPosition = fragments.keyAt(fragments.indexOfValue(fragment));

            if (actualPosition == cachedPosition) {
                DebugLog.logVerbose("TerminalAdapter", "getItemPosition() returns POSITION_UNCHANGED");
                return -1;
            }
        }
        DebugLog.logVerbose("TerminalAdapter", "getItemPosition() returns POSITION_NONE");
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        // The superclass instantiateItem calls this when it has no saved fragment for the
        // position.
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DebugLog.logDebug("TerminalAdapter",
                "instantiateItem() called with: " + "container = [" + container + "], position = [" + position + "]");

        // The cast holds because getItem only returns TerminalFragment instances.
        TerminalFragment fragment = (TerminalFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);

        // The listener is told after the fragment is cached, so getFragmentAt(position) already
        // returns it inside the callback.
        if (listener != null) {
            listener.onItemInstantiated(position);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DebugLog.logDebug("TerminalAdapter",
                "destroyItem() called with: " + "container = [" + container + "], position = [" + position + "], object = [" + object + "]");

        // Dropped from the cache before the superclass removes the fragment, so getFragmentAt
        // returns null for a page that is gone.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return multiSession ? sessionIds.size() : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // In single-session mode the one page can have an empty id list, so position 0 gets an
        // empty title here.
        if (position >= sessionIds.size()) {
            return title;
        }
        int sessionId = sessionIds.get(position);
        ActiveConnection connection = SessionManager.getInstance().getActiveConnection(sessionId);
        if (connection != null && connection.getId() == sessionId) {
            if (TextUtils.isEmpty(connection.getAlias())
                    && connection.getHostId() != null) {
                HostDBModel selectedHost = AppComponent.getInstance().getHostDBAdapter()
                        .getItemByLocalId(connection.getHostId());

                if (selectedHost != null) {
                    title = selectedHost.getTitle();
                }

                URI uri = connection.getUri();
                if (TextUtils.isEmpty(title) && uri != null) {
                    title = connection.getType() != ConnectionType.local ? uri.getAuthority()
                            : context.getString(R.string.local_alias_hint);

                }
            } else if (!TextUtils.isEmpty(connection.getAlias())) {
                title = connection.getAlias();
            } else {
                URI uri = connection.getUri();
                if (TextUtils.isEmpty(title) && uri != null) {
                    title = connection.getType() != ConnectionType.local ? uri.getAuthority()
                            : context.getString(R.string.local_alias_hint);
                }
            }
        }

        return title;
    }

    public int getSingleSessionId() {
        return singleSessionId;
    }

    public TerminalFragment createFragment(int position) {
        DebugLog.logInfo("TerminalAdapter", String.format("getItem [%d]", position));

        // Multi-session mode maps the position to its session id; single mode ignores the
        // position.
        return multiSession ? TerminalFragment.newInstance(sessionIds.get(position))
                : TerminalFragment.newInstance(singleSessionId);
    }

    public TerminalFragment getFragmentAt(int position) {
        return fragments != null ? fragments.get(position) : null;
    }

    public void addSession(int sessionId) {
        DebugLog.logInfo("TerminalAdapter",
                "addTerminalFragment() called with: " + "sessionId = [" + sessionId + "]");
        // Appends at the end, so existing pages keep their positions and getItemPosition keeps
        // their fragments.
        sessionIds.add(sessionIds.size(), sessionId);
        notifyDataSetChanged();
    }

    public void removeSession(int position) {
        DebugLog.logInfo("TerminalAdapter",
                "removeTerminalFragmentWithNotify() called with: " + "position = [" + position + "]");
        // Removes by index (the int overload of List.remove), not by session id; later pages shift
        // down by one and are recreated through getItemPosition.
        sessionIds.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Callback for the pager's owner, fired from instantiateItem with the page position.
     */
    public interface PageListener {
        void onItemInstantiated(int position);
    }
}
