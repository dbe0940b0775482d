/*
 * Maps a millisecond value to a bucket label from an IntervalScale. chooseScale tries seconds,
 * minutes, hours and days in that order, taking the first whose last upper bound times its unit
 * exceeds the value, and otherwise returns months; formatDuration and toUnits then divide by the
 * chosen unit, truncating.
 */
package com.server.auditor.ssh.client.util.analytics.interval;

import android.support.v4.util.Pair;

import java.util.List;

public final class IntervalFormatter {
    private IntervalScale scale;

    public IntervalFormatter(IntervalScale scale) {
        this.scale = scale;
    }

    /**
     * Both bound helpers read the list ends, so they need ranges in ascending order and throw on
     * an empty list; formatDuration checks the size first.
     */
    static private Integer firstLowerBound(List<Pair<Integer, Integer>> ranges) {
        return ranges.get(0).first;
    }

    static private Integer lastUpperBound(List<Pair<Integer, Integer>> ranges) {
        return ranges.get(ranges.size() - 1).second;
    }

    static public IntervalScale chooseScale(long value) {
        IntervalScale secondsScale = new SecondsScale();
        List<Pair<Integer, Integer>> scaleSeconds = secondsScale.getRanges();
        IntervalScale minutesScale = new MinutesScale();
        List<Pair<Integer, Integer>> scaleMinutes = minutesScale.getRanges();
        IntervalScale hoursScale = new HoursScale();
        List<Pair<Integer, Integer>> scaleHours = hoursScale.getRanges();
        IntervalScale daysScale = new DaysScale();
        List<Pair<Integer, Integer>> scaleDays = daysScale.getRanges();

        // The bounds are exclusive: exactly 180,000 ms fails this test and falls to the minutes
        // scale as 3 units. Negative values land here.
        if (value < secondsScale.getUnitMillis() * lastUpperBound(scaleSeconds)) {
            return secondsScale;
        }
        if (value < minutesScale.getUnitMillis() * lastUpperBound(scaleMinutes)) {
            return minutesScale;
        }
        if (value < hoursScale.getUnitMillis() * lastUpperBound(scaleHours)) {
            return hoursScale;
        }
        if (value < daysScale.getUnitMillis() * lastUpperBound(scaleDays)) {
            return daysScale;
        }
        return new MonthsScale();
    }

    public final long toUnits(long value) {
        long units = scale.getUnitMillis();
        return value/units;
    }

    public final String formatDuration(long value) {
        // Units are truncated toward zero and cast to int. Example on the minutes scale: 20.7
        // minutes gives 20 and the label 16 - 30 minutes; 2 minutes gives < 3 minutes.
        int units = (int) (value/scale.getUnitMillis());
        List<Pair<Integer, Integer>> ranges = scale.getRanges();
        String suffix = scale.getSuffix();
        if (suffix == null) {
            suffix = "";
        }
        if (ranges.size() > 0) {
            if (units < firstLowerBound(ranges)) {
                return "< " + firstLowerBound(ranges) + suffix;
            }
            if (units > lastUpperBound(ranges)) {
                return "> " + lastUpperBound(ranges) + suffix;
            }
            // The first range containing units wins, so a shared endpoint goes to the earlier
            // range; a gap between ranges or an empty list falls through to the bare number.
            for (Pair<Integer, Integer> range: ranges) {
                if (units >= range.first && units <= range.second) {
                    return String.format("%d - %d%s",
                            range.first, range.second, suffix);
                }
            }
        }
        return String.valueOf(units) + suffix;
    }
}
