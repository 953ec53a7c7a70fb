/*
 * Stand-in for the support library's ActivityCompat under the shrunk name the app calls: the
 * platform's runtime permission calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public class a {

    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** requestPermissions */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
