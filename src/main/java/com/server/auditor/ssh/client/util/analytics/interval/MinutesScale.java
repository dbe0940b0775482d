/*
 * Buckets durations in whole minutes from 3 to 180. chooseScale picks it from 180 seconds up to
 * just under 180 minutes, so units start at 3 there. Example: 45 minutes gives 31 - 60 minutes.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MinutesScale implements IntervalScale {
    @Override
    public List<Pair<Integer, Integer>> getRanges() {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        ranges.add(Pair.create(3, 5));
        ranges.add(Pair.create(6, 15));
        ranges.add(Pair.create(16, 30));
        ranges.add(Pair.create(31, 60));
        ranges.add(Pair.create(61, 180));
        return ranges;
    }

    @Override
    public long getUnitMillis() {
        return DateUtils.MINUTE_IN_MILLIS;
    }

    @Override
    public String getSuffix() {
        return " minutes";
    }
}
