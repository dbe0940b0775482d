/*
 * Buckets durations in whole seconds from 0 to 180, and is the first scale chooseScale tries,
 * taking values under 180,000 ms. Example: 12,500 ms truncates to 12, giving 6 - 15 seconds.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SecondsScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(0, 5));
        ranges.add(Pair.create(6, 15));
        ranges.add(Pair.create(16, 30));
        ranges.add(Pair.create(31, 60));
        ranges.add(Pair.create(61, 180));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        return DateUtils.SECOND_IN_MILLIS;
    }

    @Override
    public String getSuffix() {
        return " seconds";
    }
}
