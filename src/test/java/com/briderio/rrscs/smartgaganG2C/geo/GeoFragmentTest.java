/*
 * Exercises the saved-file screens of MainActivity: listing, deleting and sending polygons and
 * points for the signed-in applicant, against a stub server on a local port. Setup starts the
 * server, opens the activity and exports KML folders for two applicants, with one photo in
 * field_1's folder. Listing is filtered by the current user's application number. The send tests
 * watch the NetworkManager receiver's enabled setting switch on for an upload and back off
 * afterwards. A successful send moves the folder under senddata, and the server's upload folder
 * holds its photo and encrypted file.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.answer;
import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;

import com.briderio.rrscs.smartgaganG2C.MainActivity;
import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.model.PointList;
import com.briderio.rrscs.smartgaganG2C.model.Polygon;
import com.briderio.rrscs.smartgaganG2C.model.PolygonList;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.KmlExporter;
import com.briderio.rrscs.smartgaganG2C.utils.network.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import server.ApplicantServer;

@RunWith(RobolectricTestRunner.class)
public class GeoFragmentTest {
    /**
     * Started before each test and stopped after it; its address reaches the app through a system
     * property.
     */
    private ApplicantServer server;
    /**
     * Folder where the stub server stores received files, which the send test lists afterwards.
     */
    private File uploads;
    private MainActivity activity;

    @Before
    public void savedPolygonsAndServer() throws Exception {
        uploads = new File(Environment.getExternalStorageDirectory(), "uploads");
        server = new ApplicantServer(new File("stubs/server/applicants.txt"), uploads);
        // Starting on port 0 takes any free port; the port start returns is what goes into the
        // address.
        System.setProperty("smaracg2c.server", "http://127.0.0.1:" + server.start(0));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // field_1 and field_2 belong to APP1001 and plot_1 to APP1002, since save switches the
        // user before exporting.
        save("APP1001", "field_1", "field_2");
        save("APP1002", "plot_1");
        new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons/field_1/photos").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons/field_1/photos/field_1-IMG_1.jpg").createNewFile();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("smaracg2c.server");
    }

    /**
     * Exports one KML folder per name with a closed four-point ring under the given application
     * number, leaving User set to that number.
     */
    private void save(String appNo, String... names) {
        User.setUserAppNo(appNo);
        for (String name : names) {
            ArrayList<Point> ring = new ArrayList<>();
            for (String[] c : new String[][]{{"17.1", "78.1"}, {"17.2", "78.1"}, {"17.2", "78.2"}, {"17.1", "78.1"}}) {
                Point vertex = new Point(ring.size());
                vertex.setLat(c[0]);
                vertex.setLon(c[1]);
                ring.add(vertex);
            }
            new KmlExporter(activity).exportPolygons(
                    new PolygonList(name, new ArrayList<>(Arrays.asList(new Polygon(1, ring)))), "poly", name);
        }
    }

    /**
     * Sets the applicant, then opens the polygon section and its saved list, so the list is
     * rebuilt for that applicant.
     */
    private ListView showPolygons(String appNo) {
        User.setUserAppNo(appNo);
        activity.findViewById(R.id.buttonpolygon).performClick();
        activity.findViewById(R.id.editpolybutton).performClick();
        return activity.findViewById(R.id.listSavedPolyItems);
    }

    private static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks every item whose text equals the name; no match clicks nothing.
     */
    private static void choose(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(list, i, i);
        }
    }

    /**
     * Retries up to 200 times with 50 ms sleeps, about ten seconds, until the latest alert shows
     * the message, then asserts it.
     */
    private void awaitAlert(String message) throws InterruptedException {
        for (int tries = 0; tries < 200 && (ShadowAlertDialog.getLatestAlertDialog() == null || !latestAlert().equals(message)); tries++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(message, latestAlert());
    }

    /**
     * Reads the enabled setting of the NetworkManager component, which the sends switch on and
     * off.
     */
    private int receiverState() {
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, NetworkManager.class));
    }

    @Test
    public void sentPolygonGoesToTheServerAndMovesToSentData() throws Exception {
        ListView list = showPolygons("APP1001");
        activity.findViewById(R.id.polsend).performClick();
        // Send with nothing chosen only asks the user to select a file.
        assertEquals("Please select the file", latestAlert());

        choose(list, "field_1");
        // The upload waits until the receiver has been seen on: it runs, and switches it off, after that.
        ArrayList<Runnable> held = new ArrayList<>();
        // Upload tasks are captured instead of run, so the receiver can be checked while the
        // upload is still pending.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity.findViewById(R.id.polsend).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        // The held tasks now run on the real thread pool, and the upload reaches the stub server.
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        awaitAlert("Your GPS coordinates are successfully sent...We will intimate you after further processing.Thank you");

        File root = new File(Environment.getExternalStorageDirectory(), "smaracg2c");
        // After a successful send the folder leaves polygons and reappears under senddata, leaving
        // field_2 as the one list entry.
        assertFalse(new File(root, "polygons/field_1").exists());
        assertTrue(new File(root, "senddata/polygons/field_1/field_1.kml").isFile());
        assertEquals(1, list.getCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        // The server is expected to have made one folder, holding the renamed photo and the
        // encrypted file but not the KML.
        File[] stored = uploads.listFiles()[0].listFiles();
        Arrays.sort(stored);
        assertEquals("[field_1-IMG_1.jpg, field_1_encrypted.txt]",
                Arrays.toString(Arrays.stream(stored).map(File::getName).toArray()));
    }

    @Test
    public void listsOnlyTheApplicantsFilesDeletesAndRefusedSends() throws Exception {
        ListView list = showPolygons("APP1001");
        // Only APP1001's two polygons are listed; plot_1 belongs to APP1002.
        assertEquals(2, list.getCount());
        assertTrue(Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)).containsAll(Arrays.asList("field_1", "field_2")));

        for (String appNo : new String[]{"APP1002", "APP1001"}) {
            User.setUserAppNo(appNo);
            Point well = new Point(1);
            well.setLat("17.3");
            well.setLon("78.4");
            // A point is exported for each applicant, so the point list must filter out
            // well_APP1002.
            new KmlExporter(activity).exportPoints(new PointList("well_" + appNo, new ArrayList<>(Arrays.asList(well))), "point", "well_" + appNo);
        }
        activity.findViewById(R.id.buttonpoint).performClick();
        activity.findViewById(R.id.editpointbutton).performClick();
        ListView points = activity.findViewById(R.id.listsavedpointitems);
        assertEquals(1, points.getCount());
        assertEquals("well_APP1001", points.getItemAtPosition(0));

        choose(list, "field_2");
        activity.findViewById(R.id.delsavedpolybutton).performClick();
        answer(activity, DialogInterface.BUTTON_POSITIVE);
        // Deleting with a yes answer removes the whole folder from disk and from the list.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons/field_2").exists());
        assertEquals(1, list.getCount());
        choose(points, "well_APP1001");
        activity.findViewById(R.id.delsavedpointbutton).performClick();
        answer(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, points.getCount());

        list = showPolygons("APP1002");
        assertEquals(1, list.getCount());
        choose(list, "plot_1");
        activity.findViewById(R.id.polsend).performClick();
        // The stub server refuses APP1002's send, and its folder stays where it was.
        awaitAlert("Your GPS coordinates could not be uploaded since you have already submitted the application");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons/plot_1").exists());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi NetworkInfo, sent below as the broadcast's extra.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Marking every network disconnected makes the send stop at its connection check with a
        // toast, leaving the receiver off.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        list = showPolygons("APP1001");
        choose(list, "field_1");
        activity.findViewById(R.id.polsend).performClick();
        assertEquals("Please check the internet connection!!!", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
        // Robolectric delivers the broadcast whatever the receiver's enabled state.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        idle();
        // The broadcast about the lost network produces this toast.
        assertEquals("Network connection lost", ShadowToast.getTextOfLatestToast());

        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.CONNECTED);
        }
        choose(list, "field_1");
        activity.findViewById(R.id.polsend).performClick();
        // With networks back, field_1 sends; field_2 was deleted earlier, so the list ends empty.
        awaitAlert("Your GPS coordinates are successfully sent...We will intimate you after further processing.Thank you");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "smaracg2c/senddata/polygons/field_1/field_1.kml").isFile());
        assertEquals(0, list.getCount());
    }

    @Test
    public void failedSendSwitchesTheReceiverBackOff() throws Exception {
        // Without the encrypted file the send ends in "Connection Error", and the receiver must
        // still end disabled.
        new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons/field_1/field_1_encrypted.txt").delete();
        choose(showPolygons("APP1001"), "field_1");
        activity.findViewById(R.id.polsend).performClick();
        awaitAlert("Connection Error");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    @Test
    public void aFolderWithoutKmlIsSkippedAndMissingFoldersListNothing() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "smaracg2c");
        new File(root, "polygons/broken").mkdirs();
        // A folder with no KML is skipped, so the count stays at two.
        assertEquals(2, showPolygons("APP1001").getCount());

        // Deletes the whole tree deepest entries first, since reverse order puts children before
        // their folders and each folder is empty when deleted.
        Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        assertEquals(0, showPolygons("APP1001").getCount());
        activity.findViewById(R.id.buttonpoint).performClick();
        activity.findViewById(R.id.editpointbutton).performClick();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listsavedpointitems)).getCount());
    }
}
