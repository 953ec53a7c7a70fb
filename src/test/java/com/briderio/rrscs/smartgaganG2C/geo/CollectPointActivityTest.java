/*
 * Covers point collection end to end under Robolectric. A fix is faked through the static
 * GpsStatus fields, and the point is taken, confirmed through dialogs found by fragment tag, given
 * attributes and saved. The resulting KML and its encrypted copy are then read back from external
 * storage. Other tests cover photos via PhotoActivity and CameraActivity, refused fixes, the
 * differential average, FileEncryptor and AppNumberParser, re-export with KmlExporter, the poller
 * ending and rotation. The helpers idle the main looper after each action so posted work has run
 * before the next assertion.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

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
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.camera.CameraActivity;
import com.briderio.rrscs.smartgaganG2C.camera.PhotoActivity;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.model.PointList;
import com.briderio.rrscs.smartgaganG2C.model.Polygon;
import com.briderio.rrscs.smartgaganG2C.model.PolygonList;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.AppNumberParser;
import com.briderio.rrscs.smartgaganG2C.utils.KmlExporter;
import com.briderio.rrscs.smartgaganG2C.utils.crypto.FileEncryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CollectPointActivityTest {
    /**
     * Runs before each test: GpsStatus and the signed-in user are static, so every test starts
     * from the same app number and a fresh, accurate INTERNALGPS fix.
     */
    @Before
    public void signedInWithAFreshFix() {
        User.setUserAppNo("APP1001");
        fix("INTERNALGPS", 8);
    }

    /**
     * Sets a complete fix with the given mode and accuracy. The date and time appear in the KML as
     * 18-12-2026 and 10:30:05, and lastFixTime is now so the fix counts as fresh.
     */
    static void fix(String mode, float accuracy) {
        GpsStatus.mode = mode;
        GpsStatus.accuracy = accuracy;
        GpsStatus.latitude = 17.385044;
        GpsStatus.longitude = 78.486671;
        GpsStatus.altitude = 510;
        GpsStatus.date = 181226;
        GpsStatus.time = 103005;
        GpsStatus.lastFixTime = System.currentTimeMillis();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pending transactions run first so a dialog just shown can be found by its tag; the result is
     * null when no fragment has that tag.
     */
    static DialogFragment dialog(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Yes/no questions share the tag CONFIRM, so this answers whichever question is showing under
     * it.
     */
    static void answer(Activity activity, int button) {
        press((AlertDialog) dialog(activity, "CONFIRM").getDialog(), button);
    }

    static void fillAndSubmit(DialogFragment dialog, String description, String others) {
        ((EditText) dialog.getView().findViewById(R.id.evdesc)).setText(description);
        ((EditText) dialog.getView().findViewById(R.id.evOtherInfo)).setText(others);
        dialog.getView().findViewById(R.id.submit).performClick();
        idle();
    }

    /**
     * Types the name, presses the dismiss button and expects exactly one entry in the folder whose
     * name starts with name plus an underscore. That entry is the saved folder, and the files
     * inside it are named after it.
     */
    static File saveAs(Activity activity, String tag, String name, String folder) {
        DialogFragment save = dialog(activity, tag);
        ((EditText) save.getView().findViewById(R.id.file_name)).setText(name);
        save.getView().findViewById(R.id.dismiss).performClick();
        idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "smaracg2c/" + folder).listFiles((dir, file) -> file.startsWith(name + "_"));
        assertEquals(1, saved.length);
        return saved[0];
    }

    /** Decodes and decrypts an encrypted copy with FileEncryptor's own key. */
    static String decrypt(File encrypted) throws Exception {
        // The key is private, so reflection fetches the same bytes the encryptor used.
        Field key = FileEncryptor.class.getDeclaredField("KEY");
        key.setAccessible(true);
        // DEFAULT decoding also accepts the single-line NO_WRAP text that encode writes.
        byte[] data = android.util.Base64.decode(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.US_ASCII),
                android.util.Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mirrors the layout encrypt writes: the first 16 bytes are the IV and the rest is cipher
        // text.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((byte[]) key.get(null), "AES"), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void pointIsCollectedResumedAndSavedAsKml() throws Exception {
        // This first screen takes a point but never accepts it, leaving an unsaved session for the
        // next screen to offer.
        CollectPointActivity first = Robolectric.buildActivity(CollectPointActivity.class).setup().get();
        first.findViewById(R.id.add_vertex_button).performClick();
        // The screen rounds to five decimals: 17.385044 shows as 17.38504 and 78.486671 as
        // 78.48667.
        assertEquals("Latitude:17.38504, Longitude:78.48667",
                ((TextView) first.findViewById(R.id.tv_point)).getText().toString());

        // the unsaved point is offered again on the next visit
        CollectPointActivity activity = Robolectric.buildActivity(CollectPointActivity.class).setup().get();
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to continue last session?", shadowOf(resume).getMessage().toString());
        press(resume, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Latitude:17.38504, Longitude:78.48667",
                ((TextView) activity.findViewById(R.id.tv_point)).getText().toString());

        // Accepting asks about photos first, then about attributes, which is the order the two
        // answers below follow.
        activity.findViewById(R.id.accept_button).performClick();
        answer(activity, DialogInterface.BUTTON_NEGATIVE);   // no photos
        answer(activity, DialogInterface.BUTTON_POSITIVE);   // add attributes
        fillAndSubmit(dialog(activity, "Attribute"), "Well", "near the school");
        File folder = saveAs(activity, "Enter the file name and Save", "well", "points");

        String kml = new String(Files.readAllBytes(new File(folder, folder.getName() + ".kml").toPath()), StandardCharsets.UTF_8);
        assertTrue(kml.contains("<Data name=\"appno\"><value>APP1001</value></Data>"));
        assertTrue(kml.contains("<Data name=\"date\"><value>18-12-2026</value></Data>"));
        assertTrue(kml.contains("<Data name=\"time\"><value>10:30:05</value></Data>"));
        assertTrue(kml.contains("<Data name=\"featuretype\"><value>point</value></Data>"));
        assertTrue(kml.contains("<Data name=\"others\"><value>near the school</value></Data>"));
        // The KML keeps full precision and orders the values longitude, latitude, altitude.
        assertTrue(kml.contains("<coordinates>78.486671,17.385044,510.0 </coordinates>"));
        // The encrypted copy must decrypt to exactly the plain KML.
        assertEquals(kml, decrypt(new File(folder, folder.getName() + "_encrypted.txt")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photosAreTakenShownLimitedDeletedAndSavedWithThePoint() throws Exception {
        CollectPointActivity activity = Robolectric.buildActivity(CollectPointActivity.class).setup().get();
        activity.findViewById(R.id.add_vertex_button).performClick();
        activity.findViewById(R.id.accept_button).performClick();
        answer(activity, DialogInterface.BUTTON_POSITIVE);   // add photos
        // Answering yes to photos must open PhotoActivity; its intent is replayed below to build
        // that screen.
        Intent photosIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photosIntent.getComponent().getClassName());

        ActivityController<PhotoActivity> photos = Robolectric.buildActivity(PhotoActivity.class, photosIntent).setup();
        ViewFlipper flipper = photos.get().findViewById(R.id.main_flipper);
        // Each pass runs the whole chain. The add button starts CameraActivity, which asks for
        // ACTION_IMAGE_CAPTURE, and a 40 by 30 bitmap is handed back as its result.
        // CameraActivity's own result is then fed to the photo screen, which adds one page to the
        // flipper.
        for (int taken = 1; taken <= 2; taken++) {
            photos.get().findViewById(R.id.fab).performClick();
            Intent cameraIntent = shadowOf(photos.get()).getNextStartedActivity();
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
            Intent capture = shadowOf(camera).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
            assertTrue(camera.isFinishing());
            shadowOf(photos.get()).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            assertEquals(taken, flipper.getChildCount());
        }
        // The photos were asked for by a point, so CameraActivity writes them under temp/points
        // rather than temp/polygons.
        File[] taken = new File(Environment.getExternalStorageDirectory(), "smaracg2c/temp/points").listFiles();
        assertEquals(2, taken.length);

        // A third photo is refused with a dialog, and no camera screen is started.
        photos.get().findViewById(R.id.fab).performClick();
        assertEquals("Only two images can be added. Please delete existing image to add a new image",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(photos.get()).getNextStartedActivity());

        // Deleting, once confirmed, removes both the flipper page and its file in the temp folder.
        photos.get().findViewById(R.id.fab3).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, flipper.getChildCount());
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "smaracg2c/temp/points").listFiles().length);

        photos.get().findViewById(R.id.fab2).performClick();
        // The photo screen's result is handed back to the collect screen by hand, and its badge
        // then counts the one photo left.
        shadowOf(activity).receiveResult(photosIntent, shadowOf(photos.get()).getResultCode(), shadowOf(photos.get()).getResultIntent());
        assertEquals("1", activity.imageBadge.getText().toString());

        activity.findViewById(R.id.accept_button).performClick();
        answer(activity, DialogInterface.BUTTON_NEGATIVE);   // no attributes
        File folder = saveAs(activity, "Enter the file name and Save", "tree", "points");
        // Saving moves the kept photo into a photos folder inside the saved folder, prefixes it
        // with the folder name, lists it in the KML and removes the temp folder.
        File[] moved = new File(folder, "photos").listFiles();
        assertEquals(1, moved.length);
        assertTrue(moved[0].getName().startsWith(folder.getName() + "-IMG_"));
        String kml = new String(Files.readAllBytes(new File(folder, folder.getName() + ".kml").toPath()), StandardCharsets.UTF_8);
        assertTrue(kml.contains("<Data name=\"images\"><value>" + moved[0].getName() + "</value></Data>"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "smaracg2c/temp/points").exists());
    }

    @Test
    public void refusedFixesAndTheDifferentialAverage() throws Exception {
        CollectPointActivity activity = Robolectric.buildActivity(CollectPointActivity.class).setup().get();
        // Accuracy 35 is refused, while the 8 set before each test is accepted.
        fix("INTERNALGPS", 35);
        activity.findViewById(R.id.add_vertex_button).performClick();
        assertEquals("Poor GPS accuracy. Please try again.", ShadowToast.getTextOfLatestToast());
        fix("INTERNALGPS", 8);
        // A fix 4001 ms old is treated as lost, and nothing is collected.
        GpsStatus.lastFixTime = System.currentTimeMillis() - 4001;
        activity.findViewById(R.id.add_vertex_button).performClick();
        assertEquals("No Connection. Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.currentPoint);

        CollectPointActivity gagan = Robolectric.buildActivity(CollectPointActivity.class).setup().get();
        // Differential mode takes the point as an average over time instead of a single reading.
        fix("GAGAN_DIFFERENTIAL", 0);
        gagan.findViewById(R.id.add_vertex_button).performClick();
        // Lets the collecting thread sample the first latitude before it changes to 17.5.
        Thread.sleep(1500);
        GpsStatus.latitude = 17.5;
        // Shifting startTime ten seconds into the past makes the elapsed time ten seconds longer,
        // letting the collection finish without a real wait.
        gagan.startTime -= 10000;
        // The point is published before its screen update is posted: wait for the update itself.
        TextView status = gagan.findViewById(R.id.point_action);
        for (int tries = 0; tries < 100 && !"Accept Point?".equals(status.getText().toString()); tries++) {
            Thread.sleep(50);
            idle();
        }
        double average = Double.parseDouble(gagan.currentPoint.getLat());
        // An average strictly between 17.385044 and 17.5 shows that readings from both latitudes
        // were counted.
        assertTrue(average > 17.385044 && average < 17.5);
        assertEquals("Accept Point?", status.getText().toString());

        // A second collection starts, and the mode leaves differential while it runs; the button
        // is enabled again once it stops with the toast below.
        gagan.findViewById(R.id.add_vertex_button).performClick();
        GpsStatus.mode = "GAGAN_ACTIVE";
        for (int tries = 0; tries < 100 && !gagan.findViewById(R.id.add_vertex_button).isEnabled(); tries++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Gagan out of differential! Try Again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void encryptedCopyAndAppNumberReadBack() throws Exception {
        FileEncryptor encryptor = new FileEncryptor();
        File plain = new File(Environment.getExternalStorageDirectory(), "plain.kml");
        encryptor.writeFile(plain.getPath(), "<kml><Document><Placemark><ExtendedData>"
                + "<Data name=\"appno\"><value>APP1001</value></Data></ExtendedData></Placemark></Document></kml>");
        String text = encryptor.readFile(plain.getPath());
        File encrypted = new File(Environment.getExternalStorageDirectory(), "plain_encrypted.txt");
        encryptor.writeFile(encrypted.getPath(), FileEncryptor.encode(encryptor.encrypt(text)));
        assertEquals(text, decrypt(encrypted));
        // The IV is random for each call, so two encryptions of the same text differ.
        assertFalse(Arrays.equals(encryptor.encrypt(text), encryptor.encrypt(text)));

        AppNumberParser parser = new AppNumberParser();
        assertEquals("APP1001", parser.parseAppNumber(parser.openFile(plain)));
        // readAppNumber on the encrypted copy returns an empty string, not the number.
        assertEquals("", parser.readAppNumber(parser.openFile(encrypted)));
    }

    @Test
    public void exportingAgainUnderTheSameNameLeavesOneDocument() throws Exception {
        // A plain Activity is enough as the exporter's context.
        KmlExporter exporter = new KmlExporter(Robolectric.buildActivity(Activity.class).setup().get());
        Point point = new Point(0);
        point.setLon("78.48");
        point.setLat("17.38");
        point.setSource("510");
        PointList points = new PointList("well", new ArrayList<>(Arrays.asList(point)));
        PolygonList polygons = new PolygonList("plot", new ArrayList<>(Arrays.asList(
                new Polygon(0, new ArrayList<>(Arrays.asList(point, point, point))))));
        // Exporting twice under the same names must replace the files: each KML keeps a single kml
        // root and still matches its encrypted copy.
        for (int export = 0; export < 2; export++) {
            exporter.exportPoints(points, "point", "well");
            exporter.exportPolygons(polygons, "poly", "plot");
        }
        for (String name : new String[] {"points/well/well", "polygons/plot/plot"}) {
            File root = new File(Environment.getExternalStorageDirectory(), "smaracg2c");
            String kml = new String(Files.readAllBytes(new File(root, name + ".kml").toPath()), StandardCharsets.UTF_8);
            assertEquals(kml.indexOf("<kml"), kml.lastIndexOf("<kml"));
            assertEquals(kml, decrypt(new File(root, name + "_encrypted.txt")));
        }
    }

    @Test
    public void appNumberIsReadFromAnIndentedKml() throws Exception {
        File kml = new File(Environment.getExternalStorageDirectory(), "indented.kml");
        // Newlines and indentation between tags must not stop either reader from finding the
        // number.
        new FileEncryptor().writeFile(kml.getPath(), "<kml>\n  <Placemark>\n    <ExtendedData>\n"
                + "      <Data name=\"appno\">\n        <value>APP1001</value>\n      </Data>\n"
                + "    </ExtendedData>\n  </Placemark>\n</kml>\n");
        AppNumberParser parser = new AppNumberParser();
        assertEquals("APP1001", parser.parseAppNumber(parser.openFile(kml)));
        assertEquals("APP1001", parser.readAppNumber(parser.openFile(kml)));
    }

    @Test
    public void deletingBeforeAnyPhotoIsTakenSaysThereIsNone() {
        // Built straight from an intent with no photo taken, so the delete button has nothing to
        // remove.
        Intent intent = new Intent().putExtra("pid", 1).putExtra("flag", 0);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        photos.findViewById(R.id.fab3).performClick();
        assertEquals("No images exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accuracyPollerEndsWithTheScreen() throws Exception {
        ActivityController<CollectPointActivity> controller = Robolectric.buildActivity(CollectPointActivity.class).setup();
        controller.pause().stop().destroy();
        // collectThread is private, so reflection fetches it; after destroy the thread must end
        // within ten seconds.
        Field poller = CollectPointActivity.class.getDeclaredField("collectThread");
        poller.setAccessible(true);
        Thread thread = (Thread) poller.get(controller.get());
        thread.join(10_000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void attributeDialogOpenOnRotationStillWorks() {
        ActivityController<CollectPointActivity> controller = Robolectric.buildActivity(CollectPointActivity.class).setup();
        controller.get().findViewById(R.id.add_vertex_button).performClick();
        controller.get().findViewById(R.id.attribute_button).performClick();
        dialog(controller.get(), "Attribute");

        // recreate rebuilds the activity with the attribute dialog still open, and the new screen
        // first asks to resume the unsaved point.
        controller.recreate();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);   // resume
        // The dialog restored after recreation must still work: submitting it marks the current
        // point as selected.
        fillAndSubmit(dialog(controller.get(), "Attribute"), "Well", "near the school");
        assertTrue(controller.get().currentPoint.isSelected());
    }
}
