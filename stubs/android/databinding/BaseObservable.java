// Stands in for android.databinding.BaseObservable (data-binding runtime): a model that tells its
// callbacks (the bindings that observe it) which property changed.
package android.databinding;

import java.util.ArrayList;
import java.util.List;

public class BaseObservable {
    private final List<OnPropertyChangedCallback> mCallbacks = new ArrayList<>();

    /**
     * Package-private here, unlike the public Observable.OnPropertyChangedCallback.
     */
    interface OnPropertyChangedCallback {
        void onPropertyChanged(BaseObservable sender, int propertyId);
    }

    synchronized void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.add(callback);
    }

    synchronized void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        mCallbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        List<OnPropertyChangedCallback> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }
}
