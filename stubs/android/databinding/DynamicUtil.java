// Stands in for android.databinding.DynamicUtil (data-binding runtime): unboxes nulls to the
// default value.
package android.databinding;

public class DynamicUtil {

    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    public static int safeUnbox(Integer value) {
        return value == null ? 0 : value;
    }
}
