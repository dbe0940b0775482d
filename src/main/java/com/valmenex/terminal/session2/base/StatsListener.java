package com.valmenex.terminal.session2.base;

/**
 * Receives the byte counts that a transport has received and sent so far.
 */
public interface StatsListener {
    /**
     * The arguments are received first, then sent.
     */
    void onStats(long received, long sent);
}
