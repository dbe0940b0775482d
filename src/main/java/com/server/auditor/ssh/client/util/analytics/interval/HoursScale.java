/*
 * Buckets durations in whole hours from 3 to 24. chooseScale picks it from 180 minutes up to just
 * under 24 hours, so its units never fall below 3 there. Example: 5.5 hours truncates to 5, giving
 * 5 - 7 hours.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class HoursScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(3, 4));
        ranges.add(Pair.create(5, 7));
        ranges.add(Pair.create(8, 10));
        ranges.add(Pair.create(11, 15));
        ranges.add(Pair.create(16, 24));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        return DateUtils.HOUR_IN_MILLIS;
    }

    @Override
    public String getSuffix() {
        return " hours";
    }
}
