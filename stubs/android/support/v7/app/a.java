/*
 * Stand-in for the support library's ActionBar under its shrunk name, as c.g() hands it out:
 * wraps the platform ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayHomeAsUpEnabled */
    public void a(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setIcon */
    public void a(int resId) {
        actionBar.setIcon(resId);
    }

    /** setDisplayShowHomeEnabled */
    public void b(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }
}
