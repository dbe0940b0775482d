// Stands in for android.support.v4.content.LocalBroadcastManager (Android support library):
// broadcasts within the app, handed to the matching receivers on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Pair<BroadcastReceiver, IntentFilter>> mReceivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        // Makes a new manager, dropping every registered receiver, when the application context
        // differs; the support manager keeps its first instance for the life of the process.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(Pair.create(receiver, filter));
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i).first == receiver) {
                mReceivers.remove(i);
            }
        }
    }

    /** True when some receiver matches the intent. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        for (Pair<BroadcastReceiver, IntentFilter> entry : mReceivers) {
            if (entry.second.match(intent.getAction(), intent.resolveTypeIfNeeded(mContext.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                matched.add(entry.first);
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onReceive(mContext, intent);
                }
            });
        }
        return !matched.isEmpty();
    }
}
