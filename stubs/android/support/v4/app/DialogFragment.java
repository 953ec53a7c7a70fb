/*
 * Stand-in for the support library's DialogFragment: the platform DialogFragment, shown through
 * the support-style fragment manager m.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(m manager, String tag) {
        show(manager.manager, tag);
    }
}
