// Stands in for android.databinding.DataBindingUtil (data-binding runtime): inflates a layout and
// binds it with the generated binding of that layout, <app package>.databinding.<LayoutName>Binding.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // Unlike the library, which uses its generated mapper, this stub builds the binding class
        // name from the layout's resource name and calls that class's static bind by reflection.
        StringBuilder name = new StringBuilder(inflater.getContext().getPackageName()).append(".databinding.");
        for (String part : inflater.getContext().getResources().getResourceEntryName(layoutId).split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        name.append("Binding");
        try {
            Class<?> binding = Class.forName(name.toString(), true, DataBindingUtil.class.getClassLoader());
            return (T) binding.getMethod("bind", View.class, DataBindingComponent.class).invoke(null, view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No binding for layout " + name, e);
        }
    }
}
