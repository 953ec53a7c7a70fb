/*
 * Builds the launcher activity with the package's launch intent and fills the sign-in form with
 * the sample applicant. It then waits, using SignInTest.await, until the login activity starts its
 * next activity, and builds MainActivity from that intent. Each of the four tabs is clicked in
 * turn. collectTexts walks the matching page's view tree and prints the visible texts, or the
 * hints of empty fields. No assertions are made: the output goes to standard out.
 */
package com.briderio.rrscs.smartgaganG2C.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.MainActivity;
import com.briderio.rrscs.smartgaganG2C.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part (README): launches the app from its launcher activity, signs in as the
 * sample applicant against the running applicant server (-Dsmaracg2c.server) and prints what
 * each tab of the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void signInAndShowTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The permissions are granted up front, so no permission dialog interrupts the login
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The intent the package manager would use to launch the app is handed to UserActivity as
        // the launcher would hand it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity login = Robolectric.buildActivity(UserActivity.class, launch).setup().get();
        StringBuilder form = new StringBuilder();
        // Prints the form as first shown, before any field is filled.
        collectTexts(login.findViewById(R.id.login_form), form);
        System.out.println("Login:" + form);
        ((EditText) login.findViewById(R.id.user_app_no)).setText("APP1001");
        ((EditText) login.findViewById(R.id.user_email)).setText("ravi@example.org");
        ((EditText) login.findViewById(R.id.user_mob_no)).setText("9876543210");
        ((EditText) login.findViewById(R.id.passwordtxt)).setText("ravi123");
        login.findViewById(R.id.user_submit).performClick();
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda hand the started intent back out. The wait ends once
        // the login has started its next activity.
        SignInTest.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);

        // MainActivity is built from the intent the login started, so whatever that intent carries
        // reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // Each tab id is paired by index with the id of the page it shows.
        int[] tabs = {R.id.tab_geo, R.id.tab_gps, R.id.tab_map, R.id.tab_help};
        int[] pages = {R.id.geo_tab, R.id.gps_tab, R.id.map_tab, R.id.help_tab};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.findViewById(tabs[i]);
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder shown = new StringBuilder();
            collectTexts(main.findViewById(pages[i]), shown);
            System.out.println(tab.getText() + ":" + shown);
        }
    }

    private static void collectTexts(View view, StringBuilder shown) {
        // A hidden view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead. EditText is a TextView, so form fields are
            // caught here too.
            shown.append(" [").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
