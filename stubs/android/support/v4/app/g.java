/*
 * Stand-in for the support library's DialogFragment under the shrunk name the app calls: maps
 * each short name to the platform DialogFragment call.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** show */
    public void a(m manager, String tag) {
        show(manager, tag);
    }

    /** getDialog */
    public Dialog b() {
        return getDialog();
    }

    /** getActivity */
    public Activity k() {
        return getActivity();
    }

    /** getFragmentManager */
    public m m() {
        return new m(getFragmentManager());
    }
}
