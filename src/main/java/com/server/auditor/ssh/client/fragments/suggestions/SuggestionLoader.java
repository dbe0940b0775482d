/*
 * Reads all saved hosts and the non-deleted history and runs them through FrequentHostsBuilder and
 * then HostListBuilder. The two resulting lists go to a LoadCallback through a Handler. startLoad
 * begins a load, and awaitLoad lets the caller block until the most recent one finishes.
 */
package com.server.auditor.ssh.client.fragments.suggestions;

import android.os.Handler;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.history.HistoryUtils;
import com.server.auditor.ssh.client.fragments.terminal.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

class SuggestionLoader {
    /**
     * Holds only the most recently started thread, so awaitLoad waits for that one alone.
     */
    private Thread loadThread;
    private final List<SuggestionItem> suggestions = new ArrayList<>();
    private final List<SuggestionItem> recentItems = new ArrayList<>();

    private Thread createLoadThread(final LoadCallback callback, final Handler handler) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; each load hands the callback its own copies of the
                // lists it fills.
                final List<SuggestionItem> loadedSuggestions;
                final List<SuggestionItem> loadedRecentItems;
                // Every load fills the same two member lists. The lock makes concurrent loads take
                // turns, so one load cannot copy lists another is still rebuilding.
                synchronized (SuggestionLoader.this) {
                    loadData();
                    loadedSuggestions = new ArrayList<>(getSuggestions());
                    loadedRecentItems = new ArrayList<>(getRecentItems());
                }
                // The handler runs onLoaded on the thread whose Looper it was created with, which
                // is the thread that called startLoad.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(loadedSuggestions, loadedRecentItems);
                    }
                });
            }
        });
    }

    private void loadData() {
        List<Host> allHostList = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        List<UsedHost> used = HistoryUtils.toUsedHosts(AppComponent.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted());
        // FrequentHostsBuilder must run first. Its frequent hosts feed HostListBuilder, which
        // lists them and also excludes them from the recent connections.
        FrequentHostsBuilder frequentHostsBuilder = new FrequentHostsBuilder(allHostList, used);
        suggestions.clear();
        suggestions.addAll(frequentHostsBuilder.getSuggestions());
        List<Host> frequent = frequentHostsBuilder.getFrequentHosts();
        HostListBuilder hostListBuilder = new HostListBuilder(allHostList, used, frequent);
        recentItems.clear();
        recentItems.addAll(hostListBuilder.getItems());
    }

    private List<SuggestionItem> getRecentItems() {
        return recentItems;
    }

    private List<SuggestionItem> getSuggestions() {
        return suggestions;
    }

    /**
     * Blocks the caller until the last load thread ends. If the wait is interrupted, the stack
     * trace is printed and the method returns before the load is done.
     */
    public void awaitLoad() {
        try {
            if (loadThread != null)
                loadThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void startLoad(LoadCallback callback) {
        // new Handler() binds to the calling thread's Looper, so startLoad has to be called from a
        // thread that has one, such as the UI thread.
        loadThread = createLoadThread(callback, new Handler());
        loadThread.start();
    }

    public interface LoadCallback {
        void onLoaded(List<SuggestionItem> suggestions, List<SuggestionItem> recentItems);
    }
}
