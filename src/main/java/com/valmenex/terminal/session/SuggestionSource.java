/*
 * Supplies candidates; the engine rereads the full list on every search.
 */
package com.valmenex.terminal.session;

import java.util.List;

public interface SuggestionSource {
    List<Candidate> getSuggestions();
}
