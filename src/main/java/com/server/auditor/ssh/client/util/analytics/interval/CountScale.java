/*
 * Buckets plain counts rather than durations: the unit is 1, so values are used as given, and the
 * null suffix leaves labels bare. chooseScale never returns it, so it applies only when passed in
 * explicitly. Example: 7 gives 6 - 10, and 2500 gives > 2000.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CountScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(0, 1));
        ranges.add(Pair.create(2, 3));
        ranges.add(Pair.create(4, 5));
        ranges.add(Pair.create(6, 10));
        ranges.add(Pair.create(11, 15));
        ranges.add(Pair.create(16, 25));
        ranges.add(Pair.create(26, 50));
        ranges.add(Pair.create(51, 100));
        ranges.add(Pair.create(101, 500));
        ranges.add(Pair.create(501, 1000));
        ranges.add(Pair.create(1001, 2000));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        return 1;
    }

    @Override
    public String getSuffix() {
        return null;
    }
}
