/*
 * Stand-in for the support library's FragmentTransaction, as m.a() hands it out: wraps the
 * platform FragmentTransaction.
 */
package android.support.v4.app;

import android.app.Fragment;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int c() {
        return transaction.commit();
    }
}
