/*
 * Buckets percentages from 0 to 100 with unit 1. Neighboring ranges share endpoints and the
 * formatter takes the first match, so 5 gives 0 - 5 %. chooseScale never returns it.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class PercentScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(0, 5));
        ranges.add(Pair.create(5, 10));
        ranges.add(Pair.create(10, 30));
        ranges.add(Pair.create(30, 70));
        ranges.add(Pair.create(70, 100));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        return 1;
    }

    @Override
    public String getSuffix() {
        return " %";
    }
}
