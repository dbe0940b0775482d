// Stands in for android.databinding.DataBindingComponent (data-binding runtime): the app's
// component of binding adapters; the bindings here need none of its members.
package android.databinding;

public interface DataBindingComponent {
}
