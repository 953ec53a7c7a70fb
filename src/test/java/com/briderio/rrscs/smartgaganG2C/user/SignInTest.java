/*
 * Runs the sign-in screen against a local ApplicantServer started fresh for each test on a free
 * port. The app reaches it through the smaracg2c.server system property. open builds UserActivity,
 * submit fills the four fields and clicks submit, and await idles the main looper while the
 * request completes. The tests cover a successful sign-in, a non-Latin password, each server error
 * toast, and the checks made before sending: field validation, no network and a denied camera
 * permission. stopServer stops the server and clears the property after every test.
 */
package com.briderio.rrscs.smartgaganG2C.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.briderio.rrscs.smartgaganG2C.MainActivity;
import com.briderio.rrscs.smartgaganG2C.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ApplicantServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private ApplicantServer server;
    private Application application;

    @Before
    public void startServer() throws Exception {
        // Applicants are read from the text file, and uploads go under target/uploads. start(0)
        // returns the port it bound, which becomes the base URL the app uses.
        server = new ApplicantServer(new File("stubs/server/applicants.txt"), new File("target/uploads"));
        System.setProperty("smaracg2c.server", "http://127.0.0.1:" + server.start(0));
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so no later test reaches a server that has stopped.
        System.clearProperty("smaracg2c.server");
    }

    private static UserActivity open() {
        // setup runs create, start and resume, so the form is ready to fill.
        return Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    private static UserActivity submit(UserActivity activity, String appNo, String email, String mobile, String password) {
        ((EditText) activity.findViewById(R.id.user_app_no)).setText(appNo);
        ((EditText) activity.findViewById(R.id.user_email)).setText(email);
        ((EditText) activity.findViewById(R.id.user_mob_no)).setText(mobile);
        ((EditText) activity.findViewById(R.id.passwordtxt)).setText(password);
        activity.findViewById(R.id.user_submit).performClick();
        return activity;
    }

    /** Idles the main looper until the condition holds, for about ten seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the first idle. 200 tries of 50 ms each gives about 10
        // s.
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 200);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signedInApplicantReachesTheMainScreen() throws Exception {
        UserActivity activity = submit(open(), "APP1001", "ravi@example.org", "9876543210", "ravi123");
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // After sign-in, User holds the applicant number and the status "0" for this applicant.
        assertEquals("APP1001", User.getUserAppNo());
        assertEquals("0", User.getStatus());
    }

    @Test
    public void nonLatinPasswordIsSentAsUtf8() throws Exception {
        File data = new File("target/applicants-utf8.txt");
        // One record in the server's comma-separated layout, with a Devanagari password written as
        // UTF-8. The server is then restarted on this file and the property points at the new
        // port.
        Files.write(data.toPath(), "APP1003, asha@example.org, 9000000001, आशा123, 0\n".getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = new ApplicantServer(data, new File("target/uploads"));
        System.setProperty("smaracg2c.server", "http://127.0.0.1:" + server.start(0));
        UserActivity activity = submit(open(), "APP1003", "asha@example.org", "9000000001", "आशा123");
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void serverCodesShowTheirToasts() throws Exception {
        // Each row is an applicant number, email, mobile, password and the toast expected.
        String[][] cases = {
                {"APP1002", "meena@example.org", "9123456780", "meena123",
                        "You have submitted your final application.You cannot submit the data again"},
                {"APP1001", "someone@example.org", "9876543210", "ravi123", "Your email id is wrong"},
                {"APP1001", "ravi@example.org", "9876543210", "wrong", "Your password is wrong"},
                {"APP9999", "ravi@example.org", "9876543210", "ravi123", "Your application id is wrong"},
                {"APP1001", "ravi@example.org", "1111111111", "ravi123", "Your mobile no is wrong"},
        };
        for (String[] c : cases) {
            // Reset so an earlier case's toast cannot end this case's wait.
            ShadowToast.reset();
            UserActivity activity = submit(open(), c[0], c[1], c[2], c[3]);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // Only APP1002, whose application is already final, still opens the next activity
            // after its toast.
            assertEquals(c[0].equals("APP1002"), shadowOf(activity).getNextStartedActivity() != null);
        }
    }

    @Test
    public void refusedBeforeSending() throws Exception {
        // An empty number, an email without "@" and empty mobile and password each get their own
        // field error.
        UserActivity activity = submit(open(), "", "ravi.example.org", "", "");
        assertEquals(activity.getString(R.string.invalid_appno), ((EditText) activity.findViewById(R.id.user_app_no)).getError());
        assertEquals(activity.getString(R.string.invalid_email), ((EditText) activity.findViewById(R.id.user_email)).getError());
        assertEquals(activity.getString(R.string.invalid_mobile), ((EditText) activity.findViewById(R.id.user_mob_no)).getError());
        assertEquals(activity.getString(R.string.invalid_password), ((EditText) activity.findViewById(R.id.passwordtxt)).getError());

        UserActivity offline = open();
        // With every network marked disconnected, submit shows the connectivity toast instead.
        for (NetworkInfo network : offline.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        submit(offline, "APP1001", "ravi@example.org", "9876543210", "ravi123");
        assertEquals("Please check the internet connection!!!", ShadowToast.getTextOfLatestToast());

        // Once camera is denied, a new activity shows the "error_dialog" fragment and asks for the
        // permission with request code 1.
        shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        UserActivity withoutCamera = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertNotNull(withoutCamera.getFragmentManager().findFragmentByTag("error_dialog"));
        assertEquals(1, shadowOf(withoutCamera).getLastRequestedPermission().requestCode);
    }
}
