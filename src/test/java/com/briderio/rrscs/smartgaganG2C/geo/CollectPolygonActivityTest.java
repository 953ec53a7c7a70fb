/*
 * Drives the polygon-collection screen under Robolectric with GPS fixes written straight into
 * GpsStatus, checking what the user sees, hears and ends up with on disk. Each test builds the
 * activity. It sets a fix, clicks Add, and pulls startMillis back by the collection window so a
 * vertex finishes without real waiting. waitFor then polls until the collector thread has posted
 * its result. The long test follows one polygon from an interrupted session through resume,
 * photos, attributes and save, then reads the saved KML and its encrypted copy. The others pin
 * down accuracy filtering, button locking, thread shutdown and dialogs that survive recreation.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.answer;
import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.decrypt;
import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.dialog;
import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.fillAndSubmit;
import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.idle;
import static com.briderio.rrscs.smartgaganG2C.geo.CollectPointActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.camera.CameraPhoto;
import com.briderio.rrscs.smartgaganG2C.camera.PhotoActivity;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.AppNumberParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectPolygonActivityTest {

    /**
     * Runs before each test so the user fields are set before any screen opens; the application
     * number set here is the one read back out of the saved KML later.
     */
    @Before
    public void signIn() {
        User.setUserAppNo("APP1001");
        User.setUserEmailId("ravi@example.org");
        User.setUserMobNo("9876543210");
        User.setUserPwd("ravi123");
    }

    @Test
    public void polygonIsCollectedResumedAndSavedAsKml() throws Exception {
        // setup() takes the activity through create, start and resume, so its background loops are
        // already running when the first fix is set.
        ActivityController<CollectPolygonActivity> first = Robolectric.buildActivity(CollectPolygonActivity.class).setup();
        CollectPolygonActivity activity = first.get();

        // Internal GPS at 4 m accuracy is under both the 15 m refusal limit and the 20 m averaging
        // limit, so each two-minute window keeps the reading as the vertex.
        fix("INTERNALGPS", 17.1, 78.1, 4);
        addVertex(activity, 120_000);
        fix("INTERNALGPS", 17.2, 78.1, 4);
        addVertex(activity, 120_000);
        awaitCollectorEnd(activity, "internalThread");
        // Destroying the screen with two vertices and no saved polygon is what makes the next
        // launch offer to continue.
        first.pause().stop().destroy();

        // Reopening offers the unsaved polygon; Yes lists its vertices to go on with.
        CollectPolygonActivity reopened = Robolectric.buildActivity(CollectPolygonActivity.class).setup().get();
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to continue last session?", shadowOf(resume).getMessage().toString());
        press(resume, DialogInterface.BUTTON_POSITIVE);
        assertEquals("(17.10000, 78.10000)\n(17.20000, 78.10000)\n", reopened.verticesText.getText().toString());

        // A third vertex is added and at once undone, so only the two resumed vertices remain.
        fix("INTERNALGPS", 17.9, 78.9, 4);
        addVertex(reopened, 120_000);
        reopened.undoVertexButton.performClick();
        assertEquals(2, reopened.verticesText.getText().toString().split("\n").length);
        // A differential fix only needs a ten-second window, hence the smaller shift passed to
        // addVertex.
        fix("GAGAN_DIFFERENTIAL", 17.2, 78.2, 1);
        addVertex(reopened, 10_000);
        assertEquals("(17.10000, 78.10000)\n(17.20000, 78.10000)\n(17.20000, 78.20000)\n",
                reopened.verticesText.getText().toString());
        // Both collector threads must have finished before End, so neither is still writing temp
        // state while the polygon is built.
        awaitCollectorEnd(reopened, "internalThread");
        awaitCollectorEnd(reopened, "differentialThread");

        reopened.endPolyButton.performClick();
        assertEquals("polygon created", ShadowToast.getTextOfLatestToast());
        assertEquals("Save Polygon?", reopened.polyActionText.getText().toString());

        // The camera is PhotoActivity with flag 1; it hands back two photos from temp/polygons.
        reopened.cameraButton.performClick();
        // The camera is expected under request code 1, the same code the result below is delivered
        // with.
        ShadowActivity.IntentForResult started = shadowOf(reopened).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("flag", -1));
        File temp = new File(Environment.getExternalStorageDirectory(), "smaracg2c/temp/polygons");
        ArrayList<CameraPhoto> photos = new ArrayList<CameraPhoto>();
        photos.add(photo(temp, "IMG_1.jpg", 1));
        photos.add(photo(temp, "IMG_2.jpg", 2));
        // The result carries the photo list, an image count of 2, which becomes the badge text,
        // and a counter.
        Intent result = new Intent().putExtra("photos_obj", photos).putExtra("num_images", 2).putExtra("counter", 3);
        // The result is handed back as if the camera screen had returned, and idle() then lets the
        // screen handle it.
        shadowOf(reopened).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals("2", reopened.photoBadge.getText().toString());

        // Accept asks for attributes first, then the file name.
        reopened.acceptButton.performClick();
        idle();
        // A yes answer is given to the first question Accept raises, before the attribute dialog
        // is looked up.
        answer(reopened, DialogInterface.BUTTON_POSITIVE);
        DialogFragment attributes = dialog(reopened, "Attribute");
        ((EditText) attributes.getDialog().findViewById(R.id.evdesc)).setText("Village pond");
        ((EditText) attributes.getDialog().findViewById(R.id.evOtherInfo)).setText("Survey 12/3");
        attributes.getDialog().findViewById(R.id.submit).performClick();
        idle();
        DialogFragment save = dialog(reopened, "Enter the file name and save again");
        ((EditText) save.getDialog().findViewById(R.id.file_name)).setText("pond");
        // Pressing this button in the file-name dialog is what writes the files, shows the toast
        // and finishes the screen.
        save.getDialog().findViewById(R.id.dismiss).performClick();
        idle();
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        assertTrue(reopened.isFinishing());

        // Exactly one folder is expected under the polygons directory, named after the entered
        // file name plus a run of digits.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons").listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("pond_\\d+"));
        File kmlFile = new File(saved[0], name + ".kml");
        String kml = new String(Files.readAllBytes(kmlFile.toPath()), StandardCharsets.UTF_8);
        assertEquals("APP1001", new AppNumberParser().parseAppNumber(new AppNumberParser().openFile(kmlFile)));
        // KML writes each vertex as longitude,latitude,altitude and closes the ring by repeating
        // the first vertex. So the three vertices give four tuples that start and end with
        // 78.1,17.1.
        assertTrue(kml, kml.contains("<outerBoundaryIs><LinearRing><coordinates>"
                + "78.1,17.1,0.0 78.1,17.2,0.0 78.2,17.2,0.0 78.1,17.1,0.0 </coordinates>"));
        assertTrue(kml.contains("<Data name=\"date\"><value>17-3-2026</value></Data>"));
        // GpsStatus.time was set to 90507 in fix, which the KML is expected to show as hours,
        // minutes and seconds, 9:05:07.
        assertTrue(kml.contains("<Data name=\"time\"><value>9:05:07</value></Data>"));
        assertTrue(kml.contains("<Data name=\"description\"><value>Village pond</value></Data>"));
        assertTrue(kml.contains("<Data name=\"others\"><value>Survey 12/3</value></Data>"));
        // Each photo is renamed with the polygon folder name as a prefix, and that prefixed name
        // is what the images field lists.
        assertTrue(kml.contains("<Data name=\"images\"><value>" + name + "-IMG_1.jpg</value><value>"
                + name + "-IMG_2.jpg</value></Data>"));
        // The encrypted text file must decrypt to exactly the same text as the plain KML.
        assertEquals(kml, decrypt(new File(saved[0], name + "_encrypted.txt")));
        assertTrue(new File(saved[0], "photos/" + name + "-IMG_1.jpg").exists());
        assertTrue(new File(saved[0], "photos/" + name + "-IMG_2.jpg").exists());
        // After saving, the temporary photo folder and the tempPoly file in app storage are both
        // gone, so a later launch has nothing to resume.
        assertFalse(temp.exists());
        assertFalse(new File(reopened.getFilesDir(), "tempPoly").exists());
    }

    @Test
    public void internalGpsVertexIsTheWeightedMeanOfReadingsWithinTwenty() throws Exception {
        final CollectPolygonActivity activity = Robolectric.buildActivity(CollectPolygonActivity.class).setup().get();
        fix("INTERNALGPS", 10, 20, 2);
        activity.addVertexButton.performClick();
        assertEquals("Please stay here for two minutes", shadowOf(activity.tts).getLastSpokenText());
        // Waits until the first reading has been taken before the fix changes, so the 10,20
        // reading is not lost.
        waitFor(() -> activity.longitudes.size() == 1);
        fix("INTERNALGPS", 50, 60, 25);
        // Holds the 25 m fix for at least a second so the collector sees it; its accuracy is over
        // 20, so it is left out of the mean.
        waitFor(() -> activity.elapsedMillis >= 1000);
        fix("INTERNALGPS", 13, 23, 4);
        // Moving the start back by the full two minutes makes the window end on the collector's
        // next check.
        activity.startMillis -= 120_000;
        waitFor(() -> activity.addVertexButton.isEnabled());

        assertEquals(1, activity.points.size());
        // With the 25 m reading dropped, the expected 11 and 21 match weights of one over
        // accuracy: (10/2 + 13/4) / (1/2 + 1/4) = 8.25 / 0.75 = 11, and in the same way 21 for
        // longitude.
        assertEquals(11.0, Double.parseDouble(activity.points.get(0).getLat()), 1e-9);
        assertEquals(21.0, Double.parseDouble(activity.points.get(0).getLon()), 1e-9);
        assertEquals("Point added. You can proceed to the next point", shadowOf(activity.tts).getLastSpokenText());

        activity.endPolyButton.performClick();
        // One vertex is short of the three needed, so End only shows a toast and builds no
        // polygon.
        assertEquals("The polygon must contain minimum 3 vertices", ShadowToast.getTextOfLatestToast());
        assertNull(activity.currentPolygon);
        // The first undo removes the only vertex; the second finds none and shows the "no points
        // left" toast.
        activity.undoVertexButton.performClick();
        activity.undoVertexButton.performClick();
        assertEquals("No points left in current polygon", ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.verticesText.getText().toString());
    }

    @Test
    public void internalGpsAccuracyAboveFifteenIsRefusedAloud() {
        CollectPolygonActivity activity = Robolectric.buildActivity(CollectPolygonActivity.class).setup().get();
        // A 16 m reading is just past the 15 m limit checked when Add is clicked, so no collection
        // starts.
        fix("INTERNALGPS", 10, 20, 16);
        activity.addVertexButton.performClick();
        assertEquals("Poor GPS accuracy. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Poor GPS accuracy.Please click when GPS accuracy is better than fifteen meter",
                shadowOf(activity.tts).getLastSpokenText());
        assertTrue(activity.addVertexButton.isEnabled());
        assertFalse(activity.collecting);
        final CollectPolygonActivity shown = activity;
        // The accuracy display keeps updating after the refusal and shows the refused reading as
        // 16.0.
        waitFor(() -> "16.0".equals(shown.accuracyText.getText().toString()));
    }

    @Test
    public void zeroAccuracyIsSkippedAndAWindowWithoutAKeptReadingAddsNoVertex() {
        final CollectPolygonActivity activity = Robolectric.buildActivity(CollectPolygonActivity.class).setup().get();
        // A reading with accuracy 0 is skipped by the collector, so this window ends with no kept
        // reading.
        fix("INTERNALGPS", 10, 20, 0);
        activity.addVertexButton.performClick();
        waitFor(() -> activity.elapsedMillis >= 1000);
        activity.startMillis -= 120_000;
        waitFor(() -> activity.addVertexButton.isEnabled());
        assertTrue(activity.points.isEmpty());
        assertEquals("Poor GPS accuracy. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Poor GPS accuracy.Please click when GPS accuracy is better than fifteen meter",
                shadowOf(activity.tts).getLastSpokenText());

        // Resets the elapsed counter so the next wait really waits for the new window, not the old
        // one's value.
        activity.elapsedMillis = 0;
        activity.addVertexButton.performClick();
        waitFor(() -> activity.elapsedMillis >= 1000);
        // The good fix arrives only after the second window has run for a second, and its 13
        // becomes the vertex on its own.
        fix("INTERNALGPS", 13, 23, 4);
        activity.startMillis -= 120_000;
        waitFor(() -> activity.addVertexButton.isEnabled());
        assertEquals(13.0, Double.parseDouble(activity.points.get(0).getLat()), 1e-9);
    }

    @Test
    public void undoAndEndStayClosedWhileADifferentialVertexIsCollected() {
        final CollectPolygonActivity activity = Robolectric.buildActivity(CollectPolygonActivity.class).setup().get();
        fix("GAGAN_DIFFERENTIAL", 17.1, 78.1, 1);
        activity.addVertexButton.performClick();
        // While a vertex is being collected, Undo and End are both disabled.
        assertFalse(activity.undoVertexButton.isEnabled() || activity.endPolyButton.isEnabled());
        activity.startMillis -= 10_000;
        waitFor(() -> activity.addVertexButton.isEnabled());
        assertTrue(activity.undoVertexButton.isEnabled() && activity.endPolyButton.isEnabled());

        activity.addVertexButton.performClick();
        // Dropping out of differential mode mid-window aborts the vertex with a toast, and Undo
        // and End are enabled again.
        GpsStatus.mode = "GAGAN_ACTIVE";
        waitFor(() -> activity.addVertexButton.isEnabled());
        assertEquals("Gagan out of differential! Try Again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.undoVertexButton.isEnabled() && activity.endPolyButton.isEnabled());
    }

    @Test
    public void accuracyLoopEndsWithTheScreen() throws Exception {
        ActivityController<CollectPolygonActivity> controller = Robolectric.buildActivity(CollectPolygonActivity.class).setup();
        controller.pause().stop().destroy();
        // The accuracy loop's thread has to end once the screen is destroyed, or the join times
        // out and the assert fails.
        awaitCollectorEnd(controller.get(), "accuracyThread");
    }

    @Test
    public void attributesDialogOpenOnRotationStillWorks() {
        ActivityController<CollectPolygonActivity> controller = Robolectric.buildActivity(CollectPolygonActivity.class).setup();
        // Three vertices are put straight into the points list, enough for End to build a polygon
        // without running any collection.
        for (String[] c : new String[][]{{"17.1", "78.1"}, {"17.2", "78.1"}, {"17.2", "78.2"}}) {
            Point vertex = new Point(controller.get().points.size() + 1);
            vertex.setLat(c[0]);
            vertex.setLon(c[1]);
            controller.get().points.add(vertex);
        }
        controller.get().endPolyButton.performClick();
        controller.get().attributeButton.performClick();
        dialog(controller.get(), "Attribute");

        // Recreating the activity while the attribute dialog is open; the resume prompt appears
        // first and is answered yes.
        controller.recreate();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);   // resume
        // The restored attribute dialog must still submit into the polygon, which is then marked
        // selected.
        fillAndSubmit(dialog(controller.get(), "Attribute"), "Village pond", "Survey 12/3");
        assertTrue(controller.get().currentPolygon.isSelected());

        // The delete question keeps its message too; answered before resuming, it finds no polygon.
        controller.get().rejectButton.performClick();
        dialog(controller.get(), "CONFIRM");
        controller.recreate();
        // The confirm dialog brought back by recreation is checked for its message and answered
        // yes.
        AlertDialog delete = (AlertDialog) dialog(controller.get(), "CONFIRM").getDialog();
        assertEquals("Do you want to delete the polygon you created?", shadowOf(delete).getMessage().toString());
        press(delete, DialogInterface.BUTTON_POSITIVE);
        // After the delete the action label returns to "Finish Polygon".
        assertEquals("Finish Polygon", controller.get().polyActionText.getText().toString());
    }

    /**
     * Sets every GpsStatus field the screen reads as one fix. Time and date are packed numbers,
     * and lastFixTime is stamped with the current clock.
     */
    private static void fix(String mode, double latitude, double longitude, float accuracy) {
        GpsStatus.mode = mode;
        GpsStatus.latitude = latitude;
        GpsStatus.longitude = longitude;
        GpsStatus.accuracy = accuracy;
        GpsStatus.altitude = 0;
        // 90507 is hours, minutes and seconds packed as 9*10000 + 5*100 + 7.
        GpsStatus.time = 90507;
        GpsStatus.date = 170326;
        GpsStatus.lastFixTime = System.currentTimeMillis();
    }

    /** Clicks Add, moves the collection's start back by its window and waits for the vertex. */
    private static void addVertex(final CollectPolygonActivity activity, long window) {
        final int before = activity.points.size();
        activity.addVertexButton.performClick();
        activity.startMillis -= window;
        // Both conditions are needed: the vertex count rises before the button comes back on, and
        // the toast assert below needs the whole result posted.
        waitFor(() -> activity.points.size() == before + 1 && activity.addVertexButton.isEnabled());
        assertEquals("Point Added!", ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the collector thread to write its closing temp state before the test goes on. */
    private static void awaitCollectorEnd(CollectPolygonActivity activity, String threadField) throws Exception {
        // The collector thread is a private field, so it is read by reflection using the name the
        // caller gives.
        Field field = CollectPolygonActivity.class.getDeclaredField(threadField);
        field.setAccessible(true);
        Thread thread = (Thread) field.get(activity);
        // Waits up to ten seconds; the next line fails the test if the thread is still running.
        thread.join(10_000);
        assertFalse(thread.isAlive());
    }

    /**
     * Polls every 20 ms for up to ten seconds, calling idle() before each check. It fails with
     * "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Writes a small file into the given folder and wraps it in a CameraPhoto with that counter
     * and the file's absolute path, as the camera result would carry.
     */
    private static CameraPhoto photo(File folder, String fileName, int counter) throws Exception {
        folder.mkdirs();
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        CameraPhoto photo = new CameraPhoto(1, counter);
        photo.setPath(file.getAbsolutePath());
        return photo;
    }
}
