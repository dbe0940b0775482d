/*
 * Buckets durations in 30-day months up to 12, and is the scale chooseScale falls back to from 30
 * days on. Example: 400 days is 13 units, giving > 12 months.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class MonthsScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(1, 2));
        ranges.add(Pair.create(3, 4));
        ranges.add(Pair.create(5, 7));
        ranges.add(Pair.create(8, 10));
        ranges.add(Pair.create(11, 12));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        // 30 days
        return 2592000000L;
    }

    @Override
    public String getSuffix() {
        return " months";
    }
}
