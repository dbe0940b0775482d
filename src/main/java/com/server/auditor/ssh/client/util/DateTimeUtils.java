/*
 * Formats and parses dates for display and for text timestamps. Timestamp strings use a
 * space-separated or ISO-style second-precision pattern, always read and written in GMT through
 * formats from createUtcFormat; formatIsoTimestamp chains an ISO parse into formatTimestamp to
 * turn one form into the other. The display helpers compare against the device clock: one counts
 * whole days, the other shortens today's sync times.
 */
package com.server.auditor.ssh.client.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.SyncConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {

    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static CharSequence formatRelativeTime(long timeInMillis) {
        // Day resolution makes the platform report whole days; the result is compared as text, so
        // the today string replaces it only when the platform produced exactly that English
        // phrase.
        CharSequence result = DateUtils.getRelativeTimeSpanString(timeInMillis,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS);
        if (result.equals("0 days ago")) {
            result = TermiusApplication.getAppContext().getString(R.string.relative_day_today);
        }

        return result;
    }

    public static String formatLastSyncTime(String timeString) {
        String result = timeString;
        try {
            Date rawSyncDate = SyncConstants.LastSyncTime.sLastSyncFormat.parse(timeString);
            /**
             * In case date is today, format is different
             */
            Calendar rawCalendar = Calendar.getInstance();
            rawCalendar.setTime(rawSyncDate);
            Calendar currentCalendar = getCurrentCalendar();
            // Same day means same year and same day of year in the default time zone; otherwise
            // the input comes back unchanged, as it also does when parsing fails.
            if (rawCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                    && rawCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                result = SyncConstants.LastSyncTime.sLastSyncFomratToday.format(rawSyncDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Calendar getCurrentCalendar() {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        return currentCalendar;
    }

    @Nullable
    public static String formatTimestamp(Date time) {
        return createUtcFormat(UTC_FORMAT).format(time);
    }

    public static Date parseTimestamp(String time) {
        Date result;
        SimpleDateFormat format = createUtcFormat(UTC_FORMAT);
        try {
            result = format.parse(time);
        } catch (ParseException e) {
            // An unparsable string yields the current time rather than null, so callers always get
            // a Date.
            result = new Date();
        }
        return result;
    }

    @Nullable
    public static String formatIsoTimestamp(String time) {
        String result = null;
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = createUtcFormat(ISO_UTC_FORMAT);
            try {
                // Parse reads from the start of the string and ignores trailing text; the date is
                // written back in the space-separated pattern.
                result = formatTimestamp(format.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @NonNull
    public static SimpleDateFormat createUtcFormat(String format) {
        // Locale.US keeps the pattern's fields independent of the device locale, and a new
        // instance per call means no SimpleDateFormat is shared between threads.
        SimpleDateFormat result = new SimpleDateFormat(format, Locale.US);
        result.setTimeZone(TimeZone.getTimeZone("gmt"));
        return result;
    }
}
