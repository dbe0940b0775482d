/*
 * Lazily builds one shared list of suggestion candidates from the bundled default dictionary JSON
 * and serves it unchanged. The file is parsed once, in the private constructor that getInstance
 * calls, and each dictionary item becomes a Candidate built from its command and rating.
 */
package com.server.auditor.ssh.client.ssh.terminal.completion;

import com.valmenex.terminal.session.Candidate;
import com.valmenex.terminal.session.SuggestionSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.api.models.autocomplete.DictionaryItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class DictionarySource implements SuggestionSource {

    private static DictionarySource instance = null;
    private List<Candidate> candidates;

    private DictionarySource() {
        load();
    }

    public static DictionarySource getInstance() {
        if (instance == null) {
            instance = new DictionarySource();
        }
        return instance;
    }

    private void load() {
        candidates = new ArrayList<>();
        Gson gson = new Gson();
        InputStream input = TermiusApplication.getInstance().getResources()
                .openRawResource(R.raw.default_dictionary);
        if (input != null) {
            try {
                // A stream that reports no available bytes, a null or empty parse result, or an
                // IOException each leave the candidate list empty, so getSuggestions then returns
                // an empty list, not null.
                if (input.available() > 0) {
                    Type listType = new TypeToken<ArrayList<DictionaryItem>>(){}.getType();
                    List<DictionaryItem> result = gson.fromJson(new InputStreamReader(input), listType);
                    if (result != null && result.size() > 0) {
                        for (DictionaryItem item : result) {
                            candidates.add(new Candidate(item.getCommand(), item.getRating()));
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Candidate> getSuggestions() {
        // Returns the same list instance on every call, so callers read the loaded data directly.
        return candidates;
    }

}
