/*
 * Checks under Robolectric that the app's launcher intent resolves to UserActivity and that
 * starting it shows the sign-in form: e-mail, password, mobile and application number fields and a
 * button labelled Submit.
 */
package com.briderio.rrscs.smartgaganG2C.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.briderio.rrscs.smartgaganG2C.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void launcherOpensTheLoginForm() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared as the launcher, and
        // the next line then fails with a NullPointerException instead of an assertion message.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(UserActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, postCreate, resume and visible, so the layout is inflated
        // before the views are looked up.
        UserActivity activity = Robolectric.buildActivity(UserActivity.class, launch).setup().get();
        assertNotNull(activity.findViewById(R.id.user_email));
        assertNotNull(activity.findViewById(R.id.passwordtxt));
        assertNotNull(activity.findViewById(R.id.user_mob_no));
        assertNotNull(activity.findViewById(R.id.user_app_no));
        // The label is compared as literal text, so renaming the button's string breaks this test.
        assertEquals("Submit", ((Button) activity.findViewById(R.id.user_submit)).getText().toString());
    }
}
