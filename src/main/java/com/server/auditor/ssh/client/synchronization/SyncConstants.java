package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SyncConstants {

    /**
     * Formats of the last sync time that the account screens show.
     */
    public static class LastSyncTime {
        public static final SimpleDateFormat sLastSyncFormat =
                new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
        /**
         * Syncs made today show only the time. Both formats take the locale once, when the class
         * loads.
         */
        public static final SimpleDateFormat sLastSyncFomratToday =
                new SimpleDateFormat("HH:mm", Locale.getDefault());
    }
}
