// Stands in for android.support.v7.widget.AppCompatSpinner (Android support library): the
// platform android.widget.Spinner under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatSpinner extends android.widget.Spinner {

    public AppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
