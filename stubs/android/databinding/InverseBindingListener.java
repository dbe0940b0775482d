// Stands in for android.databinding.InverseBindingListener (data-binding runtime): told when a
// view attribute changed, so the binding copies it back into its model.
package android.databinding;

public interface InverseBindingListener {
    void onChange();
}
