/*
 * Bucket scale: ascending inclusive unit ranges, unit length in milliseconds, optional label
 * suffix.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;

import java.util.List;

public interface IntervalScale {
    List<Pair<Integer, Integer>> getRanges();
    long getUnitMillis();
    String getSuffix();
}
