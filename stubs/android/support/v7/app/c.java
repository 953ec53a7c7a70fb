/*
 * Stand-in for the support library's AppCompatActivity under the shrunk name the app calls: maps
 * each short name to the platform Activity call.
 */
package android.support.v7.app;

import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

public class c extends AppCompatActivity {

    /** getSupportFragmentManager */
    public m f() {
        return new m(getFragmentManager());
    }

    /** setSupportActionBar */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public a g() {
        return new a(getActionBar());
    }
}
