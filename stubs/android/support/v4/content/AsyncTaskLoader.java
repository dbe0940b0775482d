// Stands in for android.support.v4.content.AsyncTaskLoader (Android support library):
// loadInBackground() runs on a worker thread and its result is delivered on the main thread; a
// newer load makes an older one's result stale.
package android.support.v4.content;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mGeneration;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    @Override
    protected void onForceLoad() {
        final int generation = ++mGeneration;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final D data = loadInBackground();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped; the support class hands it to onCanceled.
                        if (generation == mGeneration) {
                            deliverResult(data);
                        }
                    }
                });
            }
        });
    }
}
