// Stands in for android.support.v4.content.Loader (Android support library). Results are handed
// to the LoaderManager's callbacks on the main thread.
package android.support.v4.content;

import android.content.Context;
import android.support.v4.app.LoaderManager;

public class Loader<D> {
    private LoaderManager.LoaderCallbacks<D> mCallbacks;
    boolean mReset;

    public Loader(Context context) {
    }

    public void setCallbacks(LoaderManager.LoaderCallbacks<D> callbacks) {
        mCallbacks = callbacks;
        mReset = false;
    }

    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void deliverResult(D data) {
        if (!mReset && mCallbacks != null) {
            mCallbacks.onLoadFinished(this, data);
        }
    }

    public void reset() {
        mReset = true;
        // Called even before any data was delivered, unlike the support manager.
        if (mCallbacks != null) {
            mCallbacks.onLoaderReset(this);
        }
    }
}
