/*
 * Returns the string resource only when both context and view are non-null, else null.
 */
package ui.text;

import android.content.Context;
import android.view.View;

public abstract class ViewStringHelper {

    public static String getStringOrNull(Context context, View view, int res) {
        if (context == null || view == null) {
            return null;
        } else {
            return context.getString(res);
        }
    }
}
