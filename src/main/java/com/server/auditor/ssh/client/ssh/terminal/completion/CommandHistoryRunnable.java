/*
 * Saves a batch of typed commands into the completion history store and keeps that store bounded.
 * run first counts which commands are new and hands those models to the shared HistorySource so
 * suggestions can use them. It then bulk-inserts them with their counts and one shared timestamp,
 * and prunes old rows once the table holds more than 5000. Commands that are already stored are
 * dropped in the counting step, so their stored rows are not touched here.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.CompletionDBAdapter;
import com.server.auditor.ssh.client.database.models.CompletionDBModel;
import com.server.auditor.ssh.client.logging.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CommandHistoryRunnable implements Runnable {

    private List<String> commands;
    private CompletionDBAdapter dbAdapter;

    public CommandHistoryRunnable(List<String> commands) {
        this.commands = commands;
        dbAdapter = AppComponent.getInstance().getCompletionDBAdapter();
    }

    /**
     * Commands that match a stored row, by CompletionDBModel equality, are skipped; the rest are
     * counted per distinct command. For example, with only "pwd" stored, the batch ["ls", "pwd",
     * "ls"] yields {ls=2}. An empty batch yields an empty map.
     */
    @NonNull
    private Map<CompletionDBModel, Integer> collectCounts() {
        List<CompletionDBModel> recordedModels = dbAdapter.getItemList(null);
        Set<CompletionDBModel> modelsSet = new HashSet<>(recordedModels);

        Map<CompletionDBModel, Integer> result = new HashMap<>();
        for (String command : commands) {
            CompletionDBModel model = new CompletionDBModel(command, 0L);
            if (modelsSet.contains(model)) continue;
            if (result.containsKey(model)) {
                result.put(model, result.get(model) + 1);
            } else {
                result.put(model, 1);
            }
        }
        return result;
    }

    /**
     * Each model gets its batch count as its use counter and the same timestamp, and all rows go
     * to the database in one bulkInsert call, one array slot per map entry.
     */
    private void saveCounts(Map<CompletionDBModel, Integer> counts, long timestamp) {
        ContentValues[] values = new ContentValues[counts.size()];
        int i = 0;
        for (Map.Entry<CompletionDBModel, Integer> entry : counts.entrySet()) {
            CompletionDBModel model = entry.getKey();
            model.setUseCounter(entry.getValue());
            model.setUpdated(timestamp);
            values[i] = model.toContentValues();
            i++;
        }
        dbAdapter.bulkInsert(values);
    }

    private void trimOldEntries() {
        // While over 5000 entries, drop those older than i months (from 9 down to 1), stopping after the first removal
        for (int i = 9; countItems() > 5000 && i >= 1; i--) {
            // The cutoff is now minus i months, so with i=9 only rows last updated more than nine
            // months ago match, and each later pass widens that range.
            Calendar edge = Calendar.getInstance();
            edge.add(Calendar.MONTH, -i);
            String where = String.format(Locale.US, "%s < %d",
                    "updated_at", edge.getTimeInMillis());
            int removed = dbAdapter.remove(where);
            if (removed > 0) {
                DebugLog.logDebug("completion", "removed " + removed);
                break;
            }
        }
    }

    private int countItems() {
        return dbAdapter.getItemCount(null);
    }

    @Override
    public void run() {
        DebugLog.logDebug("completion", "start save history");
        Map<CompletionDBModel, Integer> counts = collectCounts();
        List<CompletionDBModel> models = new ArrayList<>(counts.size());
        models.addAll(counts.keySet());
        HistorySource.getInstance().addModels(models);
        // The duration logged below covers saving and trimming, not the counting done above.
        long timestamp = System.currentTimeMillis();
        saveCounts(counts, timestamp);
        trimOldEntries();
        long finishedAt = System.currentTimeMillis();
        DebugLog.logDebug("completion", "finish save history with " + (finishedAt - timestamp));
    }
}
