/*
 * Stand-in for the support library's FragmentManager under the shrunk name the app calls: wraps
 * the platform FragmentManager.
 */
package android.support.v4.app;

import android.app.FragmentManager;

public class m {
    final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
