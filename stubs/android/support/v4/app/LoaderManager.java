// Stands in for android.support.v4.app.LoaderManager (Android support library): keeps a
// fragment's loaders by id and hands their results to the callbacks.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

public class LoaderManager {
    private final SparseArray<Loader<?>> mLoaders = new SparseArray<>();

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    /** initLoader: the loader with this id, made by the callbacks when there is none yet. */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, final LoaderCallbacks<D> callbacks) {
        Loader<D> loader = (Loader<D>) mLoaders.get(id);
        if (loader == null) {
            loader = callbacks.onCreateLoader(id, args);
            mLoaders.put(id, loader);
        }
        // Neither starts the loader nor re-sends its data, unlike the support manager.
        loader.setCallbacks(callbacks);
        return loader;
    }

    void destroy() {
        for (int i = 0; i < mLoaders.size(); i++) {
            mLoaders.valueAt(i).reset();
        }
        mLoaders.clear();
    }
}
