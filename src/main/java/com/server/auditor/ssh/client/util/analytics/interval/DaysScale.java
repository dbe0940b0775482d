/*
 * Buckets durations in whole days from 1 to 30. chooseScale picks it for values from 24 hours up
 * to just under 30 days. Example: 4.5 days truncates to 4, giving 3 - 5 days.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class DaysScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(1, 2));
        ranges.add(Pair.create(3, 5));
        ranges.add(Pair.create(6, 10));
        ranges.add(Pair.create(11, 15));
        ranges.add(Pair.create(16, 30));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        return DateUtils.DAY_IN_MILLIS;
    }

    @Override
    public String getSuffix() {
        return " days";
    }
}
