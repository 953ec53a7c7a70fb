/*
 * Stand-in for the support library's Fragment under the shrunk name the app calls: a thin layer
 * over the platform Fragment that maps each short name to the platform call.
 */
package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    /** onAttach */
    public void a(Activity activity) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        u();
    }

    /** onResume */
    public void u() {
    }

    @Override
    public void onPause() {
        super.onPause();
        v();
    }

    /** onPause */
    public void v() {
    }

    @Override
    public void onStop() {
        super.onStop();
        w();
    }

    /** onStop */
    public void w() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        f();
    }

    /** onDestroyView */
    public void f() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        g();
    }

    /** onDestroy */
    public void g() {
    }

    /** getContext */
    public Context j() {
        return getContext();
    }

    /** getActivity */
    public Activity k() {
        return getActivity();
    }

    /** getResources */
    public Resources l() {
        return getResources();
    }

    /** getFragmentManager */
    public m m() {
        return new m(getFragmentManager());
    }

    /** getString */
    public String a(int resId) {
        return getString(resId);
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }
}
