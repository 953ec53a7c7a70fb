/*
 * Stand-in for the support library's DialogFragment: the platform DialogFragment.
 */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
}
