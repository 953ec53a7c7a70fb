/*
 * Runs a field screen for surveying one polygon at a time. Each tap of the add-vertex button
 * starts a background collector that averages GpsStatus readings for a fixed time, appends one
 * Point to the shared points list, and hands the on-screen vertex list back to the UI thread.
 * Ending the polygon closes the ring into a Polygon. The camera activity then attaches photos,
 * AttributesDialog stores JSON attributes, and SaveFileDialog exports the polygon as KML through
 * KmlExporter and moves its photos beside it. Work in progress is serialized to the private file
 * tempPoly after each change, and onCreate offers to restore it; ConfirmDialog routes yes/no
 * answers back into these steps by action string.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.readystatesoftware.viewbadger.BadgeView;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.camera.CameraPhoto;
import com.briderio.rrscs.smartgaganG2C.camera.PhotoActivity;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.model.Polygon;
import com.briderio.rrscs.smartgaganG2C.model.PolygonList;
import com.briderio.rrscs.smartgaganG2C.utils.ErrorDialogFragment;
import com.briderio.rrscs.smartgaganG2C.utils.KmlExporter;
import com.briderio.rrscs.smartgaganG2C.utils.storage.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectPolygonActivity extends AppCompatActivity {

    /**
     * Point being built by a collector thread before it is appended to points.
     */
    private Point currentPoint;
    Context context;
    /**
     * If either this flag or collecting is true, the collector loops take a reading on each pass;
     * if both are false, they take none.
     */
    public boolean awaitingFix = false;
    public boolean collecting = false;
    /**
     * Number of readings already folded into DifferentialCollector's running mean. The add-vertex
     * handler resets it to 0 before each differential collection so the mean restarts.
     */
    public long sampleCount = 0;
    /**
     * Accumulators for the vertex being measured. Both collectors build on the current value, so
     * they must be 0 when a collection starts. The UI-thread callback after each added point
     * restores that, and so does the differential-loss path.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;
    /**
     * Holds GpsStatus.getAltitude() from the latest kept reading; it is later stored on the point
     * through setSource.
     */
    public float altitude = 0.0f;
    /**
     * Per-reading samples for PointCollector's weighted mean, kept index-aligned across the three
     * lists. The add-vertex handler clears them before each new internal-GPS collection.
     */
    ArrayList<Float> weights = new ArrayList<Float>();
    ArrayList<Double> latitudes = new ArrayList<Double>();
    ArrayList<Double> longitudes = new ArrayList<Double>();
    /**
     * Index given to each new Polygon; onCreate sets it to 1, and the delete action uses it to
     * pick an earlier polygon from polygons.
     */
    public int polyIndex;
    /**
     * Running vertex number handed to each new Point. Undo decrements it, so the next point reuses
     * the removed number.
     */
    public int pointNumber = 0;
    public boolean polyCreated = false;
    public KmlExporter fileStore;
    /**
     * Vertices of the polygon under construction. Collector threads append to it, while the UI
     * thread and saveTempState read it.
     */
    ArrayList<Point> points = new ArrayList<Point>();
    /**
     * Polygons handed to the exporter; SaveFileDialog empties it and puts only currentPolygon in
     * before each export.
     */
    ArrayList<Polygon> polygons = new ArrayList<Polygon>();
    /**
     * Start time of the current collection; the collectors compare the time elapsed since then
     * with 10 s or 120 s.
     */
    long startMillis = 0;
    long elapsedMillis;
    private Thread differentialThread = null;
    private Thread internalThread = null;
    private DifferentialCollector differentialCollector = null;
    PointCollector pointCollector = null;

    TextView verticesText;
    Button addVertexButton;
    Button undoVertexButton;
    Button endPolyButton;
    FloatingActionButton acceptButton;
    FloatingActionButton rejectButton;
    TextView polyActionText;
    Button attributeButton;
    Button cameraButton;
    ImageButton numImagesButton;
    FloatingActionButton numImagesPointButton;
    /**
     * Sent to PhotoActivity under the key flag; openCamera sets it to 1 before launching.
     */
    public int photoFlag = -1;
    /**
     * True once End Polygon has built currentPolygon. It is the first value written to tempPoly
     * and decides how a restored session is shown.
     */
    boolean polyFinished;
    public Polygon currentPolygon;
    BadgeView photoBadge;
    /**
     * Photo count reported by PhotoActivity. It is read from the launching intent in onCreate and
     * again from each camera result.
     */
    int imageCount;
    /**
     * Photos taken for the current polygon. Each camera result replaces the whole list, and it is
     * persisted only while the polygon is active.
     */
    ArrayList<CameraPhoto> photos;
    ViewFlipper imageFlipper;
    int photoCount;
    /**
     * Sent to PhotoActivity as counter_p and updated from its result; both accept and reject reset
     * it to 1.
     */
    int photoCounter = 1;
    /**
     * 0 while vertices are being added. It becomes 1 once a polygon is ended, after a camera
     * result, after a restore, or after a delete. The camera and the photo-list button refuse to
     * act while it is 0.
     */
    int polyState;
    private AccuracyUpdater accuracyUpdater = null;
    private Thread accuracyThread = null;
    TextView accuracyText;
    /**
     * Source lock for the current vertex set: 0 before the first vertex, 1 after an internal-GPS
     * vertex, 3 after a differential one. The internal-GPS path refuses to add a vertex when it is
     * 2 or 3. Undo returns it to 0 once points is empty.
     */
    int gpsState;
    boolean pendingAction;
    TextToSpeech tts;
    /**
     * Static, so one switch governs speech for every instance; speak checks it on each call.
     */
    public static boolean ttsEnabled = true;
    /**
     * Filled on each tap of the popup's next and previous buttons, then handed to the flipper for
     * that move.
     */
    Animation slideInLeft,slideOutLeft,slideInRight,slideOutRight;




    /**
     * Builds a bottom-right dialog holding a ViewFlipper with one image per photo, each rotated to
     * match its EXIF orientation. Next and previous buttons step through the images, and their
     * visibility tracks the flipper position so neither can run past the ends.
     */
    private void showPhotoPopup(final ArrayList<CameraPhoto> photos1, final Context con) {
        int ccount = photos1.size();
        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_images);
        imageFlipper = (ViewFlipper) dialog.findViewById(R.id.flipper);
        final ImageButton next = (ImageButton) dialog.findViewById(R.id.next1);
        final ImageButton previous = (ImageButton) dialog.findViewById(R.id.previous1);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility decision uses the position before the move. From the
                // second-to-last child the move lands on the last one, so next is hidden now. With
                // 3 images, a tap at position 1 hides next and shows child 2.
                int pos = imageFlipper.getDisplayedChild();
                int count = imageFlipper.getChildCount();
                previous.setVisibility(View.VISIBLE);
                if (pos == count -2)
                {
                    next.setVisibility(View.INVISIBLE);
                }
                // Already on the last child, so nothing moves; the flipper is only told to stop
                // any automatic flipping.
                if (pos == count - 1) {
						imageFlipper.stopFlipping();
                        Log.d("Stop", "Animation");
                    } else {
                    // The right-moving animations are set before every showNext, so the slide
                    // direction is correct even after a previous tap changed them.
                    slideInRight = AnimationUtils.loadAnimation( con,R.anim.slide_in_right);
                    slideOutLeft = AnimationUtils.loadAnimation( con, R.anim.slide_out_left);
                    imageFlipper.setInAnimation(slideInRight);
                    imageFlipper.setOutAnimation(slideOutLeft);
                        imageFlipper.showNext();
                    }
              }
            });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = imageFlipper.getDisplayedChild();
                next.setVisibility(View.VISIBLE);
                // Mirror of the next button: leaving child 1 lands on child 0, so previous is
                // hidden before the move.
                if (pos == 1)
                {
                    previous.setVisibility(View.INVISIBLE);
                }
                if (pos == 0) {
						imageFlipper.stopFlipping();
						Log.d("Stop", "Animation");
                    } else {
                    slideInLeft = AnimationUtils.loadAnimation( con, R.anim.slide_in_left);
                    slideOutRight = AnimationUtils.loadAnimation( con,R.anim.slide_out_right);
                    imageFlipper.setInAnimation(slideInLeft);
                    imageFlipper.setOutAnimation(slideOutRight);
                        imageFlipper.showPrevious();
                    }
              }
            });
        // Each photo is decoded at full size and rotated by a Matrix before being added as a
        // child, so the child order follows photos1.
        for (int i = 0; i < ccount; i++) {
            ImageView image = new ImageView(con);
            String imgPath = photos1.get(i).getPath();
            Bitmap myBitmap = BitmapFactory.decodeFile(imgPath);
            int rotation = getImageRotation(con, imgPath);
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // createBitmap with the matrix returns a rotated copy; with rotation 0 the picture
            // keeps its orientation.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
            image.setImageBitmap(myBitmap);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageFlipper.addView(image);
        }
        // A freshly filled flipper shows child 0, so this sets the starting buttons: with a single
        // image both are hidden, otherwise only next is shown.
        int childCount = imageFlipper.getChildCount();
        int pos = imageFlipper.getDisplayedChild();
        if(childCount==1)
        {
            previous.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
            Log.d("Image"," Deleted Only one image");
        }
        else if(pos==0)
        {
            previous.setVisibility(View.INVISIBLE);
            next.setVisibility(View.VISIBLE);
            Log.d("Image","Deleted first image");
        }
        else if(pos==childCount-1)
        {
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.INVISIBLE);
            Log.d("Image","Deleted Last image");
        }
        ImageButton imagecloseButton = (ImageButton) dialog.findViewById(R.id.dialogButton);
        imagecloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog is anchored to the bottom-right corner and sized to two thirds of the display
        // width and half its height. For a 1080 by 1920 display that gives 720 by 960.
        wlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        window.setAttributes(wlp);
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        dialog.getWindow().setLayout(2*width/3,height/2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setTitleColor(getResources().getColor(R.color.blue_color));
        dialog.show();
    }

    /**
     * Starts the save flow. A polygon without attributes first triggers a question under action
     * indirectaddattr, and both answers end at SaveFileDialog. A polygon with attributes persists
     * the session and opens the file-name dialog directly.
     */
    private void requestSave() {
        if (!currentPolygon.isSelected()) {
            ConfirmDialog confirmDialog = new ConfirmDialog("indirectaddattr", "poly", "Do you want to add attributes for this polygon?");
            confirmDialog.show(getFragmentManager(), "CONFIRM");
        } else {
            saveTempState();
            SaveFileDialog saveFileDialog = new SaveFileDialog();
            saveFileDialog.show(getFragmentManager(), "Enter the file name and save again");
        }
    }

    /**
     * Writes the session to the private file tempPoly in a fixed order: polyFinished, points,
     * currentPolygon when present, then photos only if that polygon is active. loadTempState reads
     * in the same order, so any change here must be mirrored there.
     * Synchronized, as a collector thread saves when it ends while the UI thread may save too.
     */
    private synchronized void saveTempState() {
        Log.d("TEMPFILE", "SAVING");
        try {
            // MODE_PRIVATE replaces the whole file each time, so the file holds only the latest
            // state.
            FileOutputStream fos = context.openFileOutput("tempPoly", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeBoolean(polyFinished);
            os.writeObject(points);
            if (currentPolygon != null) {
                os.writeObject(currentPolygon);
                if (currentPolygon.isActive()) {
                    os.writeObject(photos);
                }
            }
            os.close();
            fos.close();
        } catch (Exception e) {
            Log.d("TEMPFILE", "ERROR SAVING");
            e.printStackTrace();
        }
        // Called only for its log output; the returned value is discarded.
        hasTempState();
    }

    @SuppressWarnings("unchecked")
    private void loadTempState() {
        Log.d("TEMPFILE", "LOADING");
        // Both streams are closed however the reading ends, e.g. at the end of the stream when no
        // polygon was written.
        try (FileInputStream fis = context.openFileInput("tempPoly");
             ObjectInputStream is = new ObjectInputStream(fis)) {

            // Read back in the order written by saveTempState
            polyFinished = is.readBoolean();
            points = (ArrayList<Point>) is.readObject();
            // New vertices are numbered on from the restored ones.
            pointNumber = points.size();
            currentPolygon = (Polygon) is.readObject();

            if (currentPolygon != null) {
                Log.d("Testingattr", "2 " +String.valueOf(currentPolygon.isSelected()));
                // Photos are in the stream only when the polygon was active at save time, matching
                // the write condition. Restoring them re-enables the photo-list button and sets
                // the badge to the list size.
                if (currentPolygon.isActive()) {
                    numImagesPointButton.setEnabled(true);
                    photos = (ArrayList<CameraPhoto>) is.readObject();
                    photoCount = photos.size();
                    updateBadge(photoBadge, photoCount);
                }
                // A finished polygon locks vertex editing and enables accept, reject, attributes
                // and camera, the same state that End Polygon leaves behind.
                if (polyFinished) {
                    addVertexButton.setEnabled(false);
                    undoVertexButton.setEnabled(false);
                    endPolyButton.setEnabled(false);
                    acceptButton.setEnabled(true);
                    rejectButton.setEnabled(true);
                    attributeButton.setEnabled(true);
                    cameraButton.setEnabled(true);
                    polyActionText.setText("Save Polygon?");
                    String t = "";
                    // The vertex list is rebuilt from the polygon, because points was emptied when
                    // the polygon was ended.
                    for (Point p : currentPolygon.getPoints()) {
                        t += p.getCoordinateText() + "\n";
                    }
                    verticesText.setText(t);
                    Log.d("ENDPOLY",t);
                }
            }
        } catch (Exception e) {
            Log.d("TEMPFILE", "LOADING ERROR");
            e.printStackTrace();
        }
    }

    /**
     * Builds the same path that openFileOutput used, since private files live under getFilesDir();
     * a failed delete is ignored.
     */
    private void deleteTempFile() {
        File file = new File(context.getFilesDir() + "/" + "tempPoly");
        file.delete();
    }

    /**
     * Returns whether tempPoly exists. onCreate uses it to decide whether to offer a resume, and
     * saveTempState calls it only to log.
     */
    private Boolean hasTempState() {
        Log.d("TEMPFILE", "CHECKING");
        File file = new File(context.getFilesDir() + "/" + "tempPoly");
        Log.d("TEMPFILE", file.getPath() + "");
        if (file.exists())
            Log.d("TEMPFILE", "EXISSSTSSS");
        return file.exists();
    }

    /**
     * Reads the EXIF orientation tag and returns the clockwise rotation in degrees that
     * showPhotoPopup applies through a Matrix. Tag values not listed, a missing tag, and any
     * failure to read the file all give 0.
     */
    public static int getImageRotation(Context context, String imagePath) {
        int rotate = 0;
        try {
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("Orientation", Integer.toString(orientation));
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotate = 270;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Shows counter as the text of the given badge, centred, then shows the badge.
     * The activity reuses one badge object for every update.
     */
    public void updateBadge(BadgeView badge, int counter) {
        Log.d("Images num geo :", Integer.toString(counter));
        badge.setText(Integer.toString(counter));
        badge.setBadgePosition(BadgeView.POSITION_CENTER);
        badge.show();
    }

    /**
     * Hands the current photos list to currentPolygon through setCameras, but only when a polygon
     * exists and is active. The save paths call it with the literal poly right before export, so
     * the exported polygon carries its photos.
     */
    public void attachPhotosToPolygon(final String target) {
        if (currentPolygon != null) {
            if (currentPolygon.isActive()) {
                if (target == "poly" && ((photos != null) | (photos.size() != 0))) {
                    if (currentPolygon.isActive()) {
                        currentPolygon.setCameras(photos);
                        Log.d("photos added to poly", Integer.toString(photos.size()));
                    }
                }
            }
        }
    }

    /**
     * Maps the target kind to a folder path, asks StorageHelper.deleteFile to remove fileName
     * there, and reports the returned status string as a toast. An unrecognised target leaves the
     * path empty. Statuses other than nofile, protected and success produce no toast.
     */
    public void deleteLocalFile(String target, String fileName) {
        String filePath = "";
        if (target.equalsIgnoreCase("poly")) {
            filePath = "/smaracg2c/polygons/" + fileName;
        } else if (target.equalsIgnoreCase("point")) {
            filePath = "/smaracg2c/points/" + fileName;
        } else if (target.equalsIgnoreCase("photopolygon")) {
            filePath = "/smaracg2c/temp/polygons/" + fileName;
        } else if (target.equalsIgnoreCase("photopoint")) {
            filePath = "/smaracg2c/temp/points/" + fileName;
        }

        String status = StorageHelper.deleteFile(filePath);
        // The non-short-circuit & evaluates both tests, but the outcome matches && here: a log
        // line only for a successful photo delete.
        if (status.equalsIgnoreCase("success") & target.equalsIgnoreCase("photopoint")) {
            Log.d("photos deletion :", "Point success");
        } else if (status.equalsIgnoreCase("success") & target.equalsIgnoreCase("photopolygon")) {
            Log.d("photos deletion :", "Polygon success");
        }

        if (status.equalsIgnoreCase("nofile"))
            Toast.makeText(context, "No such file exists!!!", Toast.LENGTH_SHORT).show();
        else if (status.equalsIgnoreCase("protected"))
            Toast.makeText(context, "Cannot delete the file as it is protected!!!", Toast.LENGTH_SHORT).show();
        else if (status.equalsIgnoreCase("success"))
            Toast.makeText(context, "File is deleted successfully!!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves each photo into a photos folder named after the saved file: under polygons for target
     * poly, and under points otherwise. Each file is renamed to label-originalName, and the
     * photo's stored path is updated to match. For example, label site_1 and photo a.jpg give
     * smaracg2c/polygons/site_1/photos/site_1-a.jpg on external storage.
     */
    public void movePhotosToPolygonFolder(String target, ArrayList<CameraPhoto> photos, String polygonLabel) {
        int size = photos.size();
        for (int j = 0; j < size; j++) {

            CameraPhoto p = photos.get(j);
            String sourcePath = p.getPath();
            File f = new File(sourcePath);
            File file;
            if (target == "poly") {
                file = new File(Environment.getExternalStorageDirectory(),
                        "smaracg2c/polygons/" + polygonLabel + "/photos");
            } else {
                file = new File(Environment.getExternalStorageDirectory(),
                        "smaracg2c/points/" + polygonLabel + "/photos");
            }
            // The folder is created on first need. If mkdirs fails the loop stops, so this photo
            // and all later ones stay where they were with their old paths.
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Toast.makeText(context, "Can't create a directory", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            String destFileName = polygonLabel + "-" + f.getName();
            String destPath = file.getAbsolutePath() + "/" + destFileName;
            // renameTo moves the file in one step; its boolean result is not checked before the
            // path is rewritten.
            f.renameTo(new File(destPath));
            p.setPath(destPath);
        }
    }

    /**
     * Shows a simple titled alert whose only button closes it; AttributesDialog uses it to report
     * empty fields.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ALERT");
        builder.setMessage(message);
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * QUEUE_FLUSH drops any utterance still playing or queued, so the newest prompt always
     * replaces older ones.
     */
    public void speak(String text) {
        if(ttsEnabled) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Launches PhotoActivity for the current polygon with request code 1. It passes the existing
     * photos, the running photo counter, the polygon index and flag 1. The camera is refused until
     * a polygon exists and polyState is no longer 0.
     */
    public void openCamera() {
        if ((currentPolygon == null) | (polyState == 0)) {
            Toast.makeText(context, "End Polygon to enable camera option", Toast.LENGTH_SHORT).show();
        } else {
            photoFlag = 1;
            Intent polyCamera = new Intent(CollectPolygonActivity.this, PhotoActivity.class);
            Bundle b = new Bundle();
            // Without earlier photos the p_obj key is simply left out of the bundle.
            if (photos != null) {
                b.putSerializable("p_obj", photos);
                Log.d("Set Images", "camera polygon" + photos.size());
            }
            b.putInt("counter_p", photoCounter);
            b.putInt("pid", currentPolygon.getIndex());
            b.putInt("flag", photoFlag);
            polyCamera.putExtras(b);
            // Request code 1 is the only code onActivityResult acts on.
            startActivityForResult(polyCamera, 1);
        }
    }

    /**
     * Deletes every file directly inside the temporary polygon photo folder, then the folder
     * itself. File.delete removes a folder only when it is empty.
     */
    public void deleteTempPhotos() {
        File tempPhotoDir = new File(Environment.getExternalStorageDirectory(),
                "smaracg2c/temp/polygons");
        if (tempPhotoDir.isDirectory() & tempPhotoDir.exists()) {
            File[] files = tempPhotoDir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                    Log.d("Deleted temp", files[i].getAbsolutePath());

                }
            }
        }
        tempPhotoDir.delete();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                updateBadge(photoBadge, imageCount);
                imageCount = intent.getIntExtra("num_images", 0);
                photoCounter = intent.getIntExtra("counter", 0);
                // The active flag is what accept, saveTempState and the save path check to decide
                // whether photos belong to the polygon.
                if (imageCount > 0) {
                    currentPolygon.setActive(true);
                }
                updateBadge(photoBadge, imageCount);
                Log.d("On activity result", "624 " + Integer.toString(imageCount));
                photos = (ArrayList<CameraPhoto>) intent.getSerializableExtra("photos_obj");
                Log.d("Set images", "Collect polygon" + photos.size());
                polyState = 1;
                polyActionText.setText("Save Polygon?");
                acceptButton.setEnabled(true);
                rejectButton.setEnabled(true);
                attributeButton.setEnabled(true);
                cameraButton.setEnabled(true);
                numImagesPointButton.setEnabled(true);
                saveTempState();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_polygon);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.mipmap.ic_launcher);
            getActionBar().setDisplayShowHomeEnabled(true);


        } catch (Exception e) {
            e.printStackTrace();
        }

        //Increase volume of TTS
        AudioManager amanager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to its maximum with flags 0, so no volume UI appears. The setting
        // is device-wide and stays after this screen closes.
        int amStreamMusicMaxVol = amanager.getStreamMaxVolume(amanager.STREAM_MUSIC);
        amanager.setStreamVolume(amanager.STREAM_MUSIC, amStreamMusicMaxVol, 0);
        gpsState = 0;
        polyFinished = false;
        Intent intent = getIntent();
        imageCount = intent.getIntExtra("num_images", 0);
        context = CollectPolygonActivity.this;
        fileStore = new KmlExporter(context);
        // Polygons are numbered from 1; the delete action reads polyIndex - 2 only when this is
        // greater than 1.
        polyIndex = 1;
        verticesText = (TextView) findViewById(R.id.tv_vertices);
        verticesText.setMovementMethod(new ScrollingMovementMethod());
        addVertexButton = (Button) findViewById(R.id.add_vertex_button);
        undoVertexButton = (Button) findViewById(R.id.undoAdd_vertex_button);
        endPolyButton = (Button) findViewById(R.id.end_poly_button);

        polyActionText = (TextView) findViewById(R.id.poly_action);
        acceptButton = (FloatingActionButton) findViewById(R.id.accept_button);
        rejectButton = (FloatingActionButton) findViewById(R.id.reject_button);

        accuracyText = (TextView) findViewById(R.id.txtgpsaccuracy);
        // Initial state is vertex collection. Save, reject, attributes, camera and photo-list
        // controls stay disabled until a polygon is ended.
        polyActionText.setText("Finish Polygon");
        acceptButton.setEnabled(false);
        rejectButton.setEnabled(false);

        attributeButton = (Button) findViewById(R.id.attribute_button);
        attributeButton.setEnabled(false);

        cameraButton = (Button) findViewById(R.id.pol_camera);
        numImagesButton = (ImageButton) findViewById(R.id.num_images);
        numImagesPointButton = (FloatingActionButton) findViewById(R.id.num_images_point);
        cameraButton.setEnabled(false);
        numImagesPointButton.setEnabled(false);

        photoBadge = new BadgeView(context, numImagesButton);
        polyState = 0;
        updateBadge(photoBadge, 0);
        // The resume question is asynchronous, so the listeners below are wired first and the
        // state is replaced only after the user answers.
        if (hasTempState()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            loadTempState();
                            // A restored session always counts as past the vertex stage for the
                            // camera and photo checks.
                            polyState = 1;
                            // An unfinished polygon's vertices are listed here, while
                            // loadTempState lists a finished one itself.
                            if (!polyFinished) {
                                String t = "";
                                for (Point p : points) {
                                    t += p.getCoordinateText() + "\n";
                                }
                                verticesText.setText(t);
                            }
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Declining discards both the saved state and the temporary polygon
                            // photos.
                            deleteTempFile();
                            deleteTempPhotos();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you want to continue last session?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }
        // Undo removes the last vertex, steps pointNumber back, persists, and redraws the list. An
        // empty list only shows a toast.
        undoVertexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!points.isEmpty()) {
                    points.remove(points.size() - 1);
                    pointNumber--;
                    saveTempState();
                    String t = "";
                    for (Point p : points) {
                        t += p.getCoordinateText() + "\n";
                    }
                    verticesText.setText(t);
                } else {
                    Toast.makeText(context, "No points left in current polygon", Toast.LENGTH_SHORT).show();
                }
                // Once no vertex remains the GPS source lock is released, so the next vertex may
                // come from either source.
                if (points.isEmpty()) {
                    gpsState = 0;
                }
            }
        });

        addVertexButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding a vertex returns to the vertex stage and shows zero on the badge.
                polyState = 0;
                updateBadge(photoBadge, 0);
                // A fix older than 4000 ms counts as no connection. For example, a last fix at
                // 10,000 ms is rejected from 14,001 ms onward.
                if (GpsStatus.getLastFixTime() < System.currentTimeMillis() - 4000) {
                    Toast.makeText(context, "No Connection. Please try again.", Toast.LENGTH_SHORT).show();
                } else if (GpsStatus.getMode().equals("INTERNALGPS")) {
                    if (gpsState == 3) {
                        Toast.makeText(context, "Please use Gagan in Differential Mode.", Toast.LENGTH_SHORT).show();
                    } else if (gpsState == 2) {
                        Toast.makeText(context, "Please use Gagan.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (gpsState == 0) {
                            gpsState = 1;
                        }
                        // GpsStatus.getAccuracy() is the same value the accuracy label shows. Above
                        // 15, the collection is refused and the user is told aloud to wait.
                        if (GpsStatus.getAccuracy() > 15) {
                            Log.d("accuracy if", String.valueOf(GpsStatus.getAccuracy()));
                            speak("Poor GPS accuracy.Please click when GPS accuracy is better than fifteen meter");
                            Toast.makeText(context, "Poor GPS accuracy. Please try again.", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("accuracy else", String.valueOf(GpsStatus.getAccuracy()));
                            Toast.makeText(context, "Point from Internal GPS", Toast.LENGTH_SHORT).show();
                            collecting = true;
                            Calendar time = Calendar.getInstance();
                            startMillis = time.getTimeInMillis();
                            // Any earlier collector is stopped and joined before the sample lists
                            // are cleared, so an old thread cannot write into the new collection.
                            // The join holds the UI thread until that thread finishes its current
                            // pass and its closing saveTempState.
                            if (internalThread != null) {
                                pointCollector.stop();
                                try {
                                    internalThread.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.d("Thread ", " successfully stopped. thread stopped");
                            }
                            weights.clear();
                            latitudes.clear();
                            longitudes.clear();
                            pointCollector = new PointCollector("INTERNALGPS");
                            internalThread = new Thread(pointCollector);
                            Toast.makeText(context, "Please wait for 2 minutes to lock the coordinate", Toast.LENGTH_SHORT).show();
                            internalThread.start();
                            // All three vertex controls stay disabled until PointCollector
                            // re-enables them after its 120 s window.
                            addVertexButton.setEnabled(false);
                            undoVertexButton.setEnabled(false);
                            endPolyButton.setEnabled(false);
                            speak("Please stay here for two minutes");
                        }
                    }
                } else if (GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL")) {
                    // The differential path does not check gpsState; it only claims the lock when
                    // none is held yet.
                    if (gpsState == 0) {
                        gpsState = 3;
                    }
                    // As for internal GPS, all three vertex controls stay disabled until
                    // DifferentialCollector re-enables them after about 10 s, so the UI thread does
                    // not change points while the collector appends to it.
                    addVertexButton.setEnabled(false);
                    undoVertexButton.setEnabled(false);
                    endPolyButton.setEnabled(false);
                    Calendar time = Calendar.getInstance();
                    startMillis = time.getTimeInMillis();
                    // sampleCount must be 0 before the thread starts, because the running mean
                    // weighs the stored average by it.
                    sampleCount = 0;
                    collecting = true;
                    // The previous differential thread is stopped and joined so that two loops
                    // never feed the same accumulators.
                    if (differentialThread != null) {
                        differentialCollector.stop();
                        try {
                            differentialThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d("Thread ", " successfully stopped. thread stopped");
                    }
                    differentialCollector = new DifferentialCollector("GAGAN_DIFFERENTIAL");
                    differentialThread = new Thread(differentialCollector);
                    Toast.makeText(context, "Please wait for 10 seconds to lock the coordinate", Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, "Point from Gagan Differential", Toast.LENGTH_LONG).show();

                    differentialThread.start();
                } else {
                    // Any other GpsStatus mode cannot add vertices.
                    Toast.makeText(context, "Please use Gagan in Differential Mode.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        endPolyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least three vertices are required. The first vertex is then appended again to
                // close the ring, so three vertices become four points.
                if (points.size() < 3) {
                    Toast.makeText(context, "The polygon must contain minimum 3 vertices", Toast.LENGTH_SHORT).show();
                } else {
                    pendingAction = false;
                    addVertexButton.setEnabled(false);
                    undoVertexButton.setEnabled(false);
                    endPolyButton.setEnabled(false);
                    points.add(points.get(0));
                    currentPolygon = new Polygon(polyIndex, points);
                    // A random UUID labels the polygon, independent of the file name chosen later.
                    String label = UUID.randomUUID().toString();
                    currentPolygon.setLabel(label);
                    long savedtime = GpsStatus.getTime();
                    long saveddate = GpsStatus.getDate();
                    // GpsStatus.getDate() is split into three two-digit fields. 123456 gives 12,
                    // 34 and 56, written as 12-34-2056.
                    String datestr = (saveddate / 10000) + "-" + ((saveddate / 100) % 100) + "-20" + (saveddate % 100);
                    currentPolygon.setDateFormat(datestr);
                    // The time is split the same way, with minutes and seconds padded to two
                    // digits: 90507 gives 9:05:07.
                    String timestr = "" + (savedtime / 10000) + ":";
                    if (((savedtime / 100) % 100) < 10)
                        timestr += "0";
                    timestr += "" + ((savedtime / 100) % 100) + ":";
                    if ((savedtime % 100) < 10)
                        timestr += "0";
                    timestr += "" + (savedtime % 100);
                    currentPolygon.setTimeFormat(timestr);
                    // The attribute and camera buttons open only now, and the badge is raised
                    // above other views so it stays visible.
                    if (!attributeButton.isEnabled()) {
                        attributeButton.setEnabled(true);
                        cameraButton.setEnabled(true);
                        photoBadge.bringToFront();
                    }
                    // points is emptied for the next polygon after the Polygon has been built from
                    // it.
                    points.clear();
                    polyFinished = true;
                    polyCreated = true;
                    polyState = 1;
                    if (!acceptButton.isEnabled()) {
                        acceptButton.setEnabled(true);
                    }
                    if (!rejectButton.isEnabled()) {
                        rejectButton.setEnabled(true);
                    }
                    polyActionText.setText("Save Polygon?");
                    Toast.makeText(context, "polygon created", Toast.LENGTH_SHORT).show();
                    // Persisting here lets a restart resume straight into the save stage.
                    saveTempState();
                }
            }
        });
        // Saving requires an active polygon, meaning at least one photo has come back from the
        // camera. Otherwise the camera is enabled and an error dialog asks for photos.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPolygon != null) {
                    if (!currentPolygon.isActive()) {
                        if (!cameraButton.isEnabled()) {
                            cameraButton.setEnabled(true);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Message");
                        bundle.putString("message", "Please capture photo(s) before accepting.");
                        ErrorDialogFragment fragment = new ErrorDialogFragment();
                        fragment.setArguments(bundle);
                        fragment.show(getFragmentManager(), "error_dialog");
                    } else {
                        photoCounter = 1;
                        // Reject is disabled once saving starts, so the polygon cannot be deleted
                        // mid-save.
                        rejectButton.setEnabled(false);
                        requestSave();
                    }
                }
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPolygon != null) {
                    pendingAction = false;
                    photoCounter = 1;
                    // Action delpoly with target na makes the dialog's positive handler skip the
                    // poly and point branches and run only the delete block.
                    ConfirmDialog deleteConfirmDialog = new ConfirmDialog("delpoly", "na", "Do you want to delete the polygon you created?");
                    deleteConfirmDialog.show(getFragmentManager(), "CONFIRM");
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        // Opens the photo popup only when a polygon exists, photos is non-empty, and the vertex
        // stage is over; otherwise a toast says Empty or asks for a polygon.
        numImagesPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentPolygon != null)) {
                    if (photos != null) {
                        if ((photos.size() == 0) | (polyState == 0)) {
                            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                        } else {
                            showPhotoPopup(photos, context);
                        }
                    } else {
                        Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Add polygon", Toast.LENGTH_SHORT).show();
                }
            }
        });
        attributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPolygon != null) {
                    Log.d("Testingattr", String.valueOf(currentPolygon.isSelected()));
                    // Without attributes the editor opens directly. Otherwise the user must first
                    // confirm overwriting, under action addattr.
                    if (!currentPolygon.isSelected()) {
                        AttributesDialog attributesDialog;
                        FragmentManager manager = getFragmentManager();
                        attributesDialog = new AttributesDialog("poly", "direct");
                        attributesDialog.show(manager, "Attribute");
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog("addattr", "poly", "Attributes already exist. Do you want to overwrite them?");
                        confirmDialog.show(getFragmentManager(), "CONFIRM");
                    }
                }
            }
        });
        // The accuracy label keeps updating on its own thread until onDestroy stops it.
        accuracyUpdater = new AccuracyUpdater();
        accuracyThread = new Thread(accuracyUpdater);
        accuracyThread.start();

        // The en-IN locale is used when the country is available. When only the language is
        // available, or data is missing or unsupported, US English is used instead.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    Locale locale = new Locale("en", "IN");
                    int result = tts.isLanguageAvailable(locale);
                    switch (result) {
                        case TextToSpeech.LANG_AVAILABLE:
                            tts.setLanguage(Locale.US);
                            break;
                        case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                            tts.setLanguage(locale);
                            break;
                        case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                            tts.setLanguage(locale);
                            break;
                        case TextToSpeech.LANG_MISSING_DATA:
                            tts.setLanguage(Locale.US);
                            break;
                        case TextToSpeech.LANG_NOT_SUPPORTED:
                            tts.setLanguage(Locale.US);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    @Override
    public void onPause() {
        // Stops any speech whenever the activity leaves the foreground; the engine is released in
        // onDestroy, so prompts are spoken again after a return.
        if(tts != null){
            tts.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The accuracy loop and the speech engine end with the screen.
        accuracyUpdater.running = false;
        if (tts != null)
            tts.shutdown();
        super.onDestroy();
    }

    /**
     * Background loop that, once a second, folds a differential GPS reading into latitude and
     * longitude; after 10 s it appends a Point to points and hands the display update to the UI
     * thread. stop() clears the volatile flag, so the loop ends after its current pass. A normal
     * exit persists the session, while losing differential mode returns early without saving.
     */
    public class DifferentialCollector implements Runnable {
        private volatile boolean running = true;
        String mode;

        DifferentialCollector(String mode) {
            this.mode = mode;
        }

        public void stop() {
            running = false;
        }

        public void run() {
            while (running) {
                try {
                    if (collecting || awaitingFix) {
                        Calendar time = Calendar.getInstance();
                        // If GpsStatus leaves differential mode mid-collection, the reading is
                        // abandoned, the accumulators are zeroed, and the add button comes back
                        // with a vibration and a toast.
                        if (mode.equals("GAGAN_DIFFERENTIAL") && !GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL")) {
                            differentialCollector.stop();
                            latitude = 0;
                            longitude = 0;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
                                    Toast.makeText(context, "Gagan out of differential! Try Again.", Toast.LENGTH_LONG).show();
                                    addVertexButton.setEnabled(true);
                                    undoVertexButton.setEnabled(true);
                                    endPolyButton.setEnabled(true);

                                }
                            });
                            // Differential fix lost: leave without saving the session
                            return;

                        } else {
                            // Running mean. With a stored 10.0 from one sample and a new reading
                            // of 10.2, this gives (10.0 * 1 + 10.2) / 2 = 10.1, so every reading
                            // counts equally.
                            latitude = (latitude * sampleCount
                                    + GpsStatus.getLatitude())
                                    / (sampleCount + 1);
                            longitude = (longitude * sampleCount
                                    + GpsStatus.getLongitude())
                                    / (sampleCount + 1);


                            altitude = GpsStatus.getAltitude();
                            sampleCount++;
                            elapsedMillis = time.getTimeInMillis() - startMillis;
                            // About ten one-second passes fit before this fires. The vertex is
                            // then stamped with the GpsStatus date and time in the same format End
                            // Polygon uses.
                            if (elapsedMillis >= 10 * 1000) {
                                pointNumber++;
                                currentPoint = new Point(pointNumber);
                                currentPoint.setLat(String.valueOf(latitude));
                                currentPoint.setLon(String.valueOf(longitude));

                                currentPoint.setSource(String.valueOf(altitude));
                                long tim = GpsStatus.getTime();
                                long date = GpsStatus.getDate();
                                String datestr = (date / 10000) + "-" + ((date / 100) % 100) + "-20" + (date % 100);
                                currentPoint.setDateFormat(datestr);
                                String timestr = "" + (tim / 10000) + ":";
                                if (((tim / 100) % 100) < 10)
                                    timestr += "0";
                                timestr += "" + ((tim / 100) % 100) + ":";
                                if ((tim % 100) < 10)
                                    timestr += "0";
                                timestr += "" + (tim % 100);
                                currentPoint.setTimeFormat(timestr);
                                points.add(currentPoint);
                                // Stopping through the activity field reaches this instance,
                                // because the add handler always replaces the collector and its
                                // thread together.
                                differentialCollector.stop();
                                // Clearing collecting halts sampling for any other loop still
                                // running.
                                collecting = false;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // All three vertex controls come back, as the add handler
                                        // disabled all three.
                                        addVertexButton.setEnabled(true);
                                        undoVertexButton.setEnabled(true);
                                        endPolyButton.setEnabled(true);
                                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
                                        Toast.makeText(context, "Point Added!", Toast.LENGTH_SHORT).show();
                                        String t = "";
                                        for (Point p : points) {
                                            t += p.getCoordinateText() + "\n";
                                        }
                                        verticesText.setText(t);
                                        // Zeroing on the UI thread resets the accumulators for the
                                        // next vertex.
                                        latitude = 0;
                                        longitude = 0;

                                    }
                                });
                            }
                            // One-second pacing sets the sample rate and how many samples fit in
                            // the 10 s window.
                            Thread.sleep(1000);
                        }
                    }
                } catch (InterruptedException ie) {
                    running = false;
                }
            }
            // Runs on this background thread after the loop ends, so the new vertex is written to
            // tempPoly.
            saveTempState();
        }
    }

    /**
     * Internal-GPS counterpart with a 120 s window. Each second it keeps readings whose
     * GpsStatus.getAccuracy() value is above 0 and at most 20, each weighted by the reciprocal of
     * that value. At the end it forms a weighted mean of the kept positions and appends it as a
     * Point, or, with none kept, reports poor accuracy and appends nothing.
     */
    public class PointCollector implements Runnable {
        private volatile boolean running = true;
        private double weightSum = 0.0;
        String mode;

        PointCollector(String mode) {
            this.mode = mode;
        }

        public void stop() {
            running = false;
        }

        public void run() {
            while (running) {
                try {
                    if (collecting || awaitingFix) {
                        Calendar time = Calendar.getInstance();
                        if (mode.equals("GAGAN_DIFFERENTIAL") && !GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL")) {
                            pointCollector.stop();
                            latitude = 0;
                            longitude = 0;
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
                                    Toast.makeText(context, "Gagan out of differential! Try Again.", Toast.LENGTH_LONG).show();
                                    addVertexButton.setEnabled(true);

                                }
                            });
                            // Differential fix lost: leave without saving the session
                            return;

                        } else {

                            // Readings above 20, or with no accuracy (0), are skipped, but the
                            // 120 s clock keeps running.
                            if (GpsStatus.getAccuracy() > 0 && GpsStatus.getAccuracy() <= 20) {
                                // Smaller getAccuracy() values carry more weight. weightSum belongs
                                // to this instance, and a new instance is created for each
                                // collection.
                                weights.add(1f / GpsStatus.getAccuracy());
                                weightSum = weightSum + 1.0 / GpsStatus.getAccuracy();
                                latitudes.add(GpsStatus.getLatitude());
                                longitudes.add(GpsStatus.getLongitude());
                                altitude = GpsStatus.getAltitude();
                            }
                            elapsedMillis = time.getTimeInMillis() - startMillis;
                            // With no reading kept in the window no vertex is made; the user is
                            // told, as for a poor reading at the start, and may try again.
                            if (elapsedMillis >= 120 * 1000 && weights.isEmpty()) {
                                pointCollector.stop();
                                collecting = false;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addVertexButton.setEnabled(true);
                                        undoVertexButton.setEnabled(true);
                                        endPolyButton.setEnabled(true);
                                        speak("Poor GPS accuracy.Please click when GPS accuracy is better than fifteen meter");
                                        Toast.makeText(context, "Poor GPS accuracy. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (elapsedMillis >= 120 * 1000) {
                                pointNumber++;
                                // Each kept position counts in proportion to its weight. Values 2
                                // and 4 give weights 0.5 and 0.25, so latitudes 10 and 13 yield
                                // (0.5 / 0.75) * 10 + (0.25 / 0.75) * 13 = 11.0. latitude must
                                // start at 0 because the sum builds on it.
                                for (int i = 0; i < weights.size(); i++) {
                                    latitude = latitude + ((weights.get(i) / weightSum) * latitudes.get(i));
                                    longitude = longitude + ((weights.get(i) / weightSum) * longitudes.get(i));
                                }
                                currentPoint = new Point(pointNumber);
                                currentPoint.setLat(String.valueOf(latitude));
                                currentPoint.setLon(String.valueOf(longitude));
                                currentPoint.setSource(String.valueOf(altitude));
                                long tim = GpsStatus.getTime();
                                long date = GpsStatus.getDate();
                                String datestr = (date / 10000) + "-" + ((date / 100) % 100) + "-20" + (date % 100);
                                currentPoint.setDateFormat(datestr);
                                String timestr = "" + (tim / 10000) + ":";
                                if (((tim / 100) % 100) < 10)
                                    timestr += "0";
                                timestr += "" + ((tim / 100) % 100) + ":";
                                if ((tim % 100) < 10)
                                    timestr += "0";
                                timestr += "" + (tim % 100);
                                currentPoint.setTimeFormat(timestr);
                                points.add(currentPoint);
                                // Stops itself through the activity field, which the add handler
                                // set to this instance.
                                pointCollector.stop();
                                collecting = false;
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike the differential path, all three vertex controls
                                        // come back, since all three were disabled at the start.
                                        addVertexButton.setEnabled(true);
                                        undoVertexButton.setEnabled(true);
                                        endPolyButton.setEnabled(true);
                                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(800);
                                        Toast.makeText(context, "Point Added!", Toast.LENGTH_SHORT).show();
                                        speak("Point added. You can proceed to the next point");
                                        String t = "";
                                        for (Point p : points) {
                                            t += p.getCoordinateText() + "\n";
                                        }
                                        verticesText.setText(t);
                                        latitude = 0;
                                        longitude = 0;

                                    }
                                });
                            }
                            // Sampling runs once per second, so at most about 120 readings enter
                            // the mean.
                            Thread.sleep(1000);
                        }
                    }
                } catch (InterruptedException ie) {
                    running = false;
                }
            }
            // Persists the new vertex from this background thread once the loop has ended.
            saveTempState();
        }
    }

    /**
     * Every 500 ms, posts the current GpsStatus.getAccuracy() value to the accuracy label on the UI
     * thread. onDestroy, an interrupt or any other exception ends the loop.
     */
    public class AccuracyUpdater implements Runnable {

        private volatile boolean running = true;

        public void run() {
            while (running) {
                try {
                    Thread.sleep(500);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            accuracyText.setText(String.valueOf(GpsStatus.getAccuracy()));

                        }
                    });
                } catch (Exception e) {
                    running = false;
                }
            }
        }
    }


    /**
     * Dialog for editing a description and an other-info attribute, stored as a JSON object on
     * currentPolygon. kind selects the target, and mode indirect chains into SaveFileDialog after
     * submitting.
     */
    public static class AttributesDialog extends DialogFragment {

        Button submitButton;
        EditText descriptionInput, otherInfoInput;
        String mode;
        String kind;

        /**
         * No-argument constructor for the fragment framework; kind and mode then come back from
         * the arguments in onCreateView.
         */
        public AttributesDialog() {
        }

        public AttributesDialog(String kind, String mode) {
            this.kind = kind;
            this.mode = mode;
            // Kept in the arguments, which survive the dialog being rebuilt, e.g. on rotation.
            Bundle arguments = new Bundle();
            arguments.putString("kind", kind);
            arguments.putString("mode", mode);
            setArguments(arguments);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            kind = getArguments().getString("kind");
            mode = getArguments().getString("mode");
            View view = inflater.inflate(R.layout.fragment_poly_attr_dialog, container, false);
            getDialog().setCanceledOnTouchOutside(false);

            submitButton = (Button) view.findViewById(R.id.submit);

            descriptionInput = (EditText) view.findViewById(R.id.evdesc);
            otherInfoInput = (EditText) view.findViewById(R.id.evOtherInfo);

            getDialog().setTitle("Attributes");
            // When the polygon already has attributes, both fields are filled from its JSON so the
            // user edits rather than retypes. A dialog rebuilt with a new activity finds no polygon
            // until the user resumes the session.
            if (kind.equalsIgnoreCase("poly")) {
                if (((CollectPolygonActivity) getActivity()).currentPolygon != null
                        && (((CollectPolygonActivity) getActivity()).currentPolygon).isSelected()) {
                    try {
                        JSONObject attributes = (((CollectPolygonActivity) getActivity()).currentPolygon).getJson();
                        // getString throws when a key is absent; the exception is only logged, and
                        // the fields after it stay empty.
                        descriptionInput.setText(attributes.getString("desc"));
                        otherInfoInput.setText(attributes.getString("otherinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (kind.equalsIgnoreCase("poly")) {
                        if (((CollectPolygonActivity) getActivity()).currentPolygon != null) {
                            try {
                                JSONObject attributes = new JSONObject();
                                // Each empty field triggers its own alert, so both fields are
                                // required.
                                if (!String.valueOf(descriptionInput.getText()).equalsIgnoreCase("")) {
                                    attributes.put("desc", descriptionInput.getText().toString());
                                } else {
                                    ((CollectPolygonActivity) getActivity()).showAlert("Please Enter the description");
                                }
                                if (!String.valueOf(otherInfoInput.getText()).equalsIgnoreCase("")) {
                                    attributes.put("otherinfo", otherInfoInput.getText().toString());
                                } else {
                                    ((CollectPolygonActivity) getActivity()).showAlert("Please enter other information");
                                }
                                boolean hasDescription = (!String.valueOf(descriptionInput.getText()).equalsIgnoreCase(""));
                                boolean hasOtherInfo = (!String.valueOf(otherInfoInput.getText()).equalsIgnoreCase(""));
                                // The attributes and the selected flag are stored only when both
                                // fields are non-empty. Otherwise the polygon keeps what it had,
                                // yet the session is still saved and, in indirect mode, the file
                                // dialog still opens.
                                if (hasDescription & hasOtherInfo) {
                                    (((CollectPolygonActivity) getActivity()).currentPolygon).setJson(attributes);
                                    (((CollectPolygonActivity) getActivity()).currentPolygon).setSelected(true);
                                    Log.d("Testingattr", "3 " + String.valueOf((((CollectPolygonActivity) getActivity()).currentPolygon).isSelected()));
                                }
                                ((CollectPolygonActivity) getActivity()).saveTempState();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (mode.equalsIgnoreCase("indirect")) {
                                SaveFileDialog saveFileDialog = new SaveFileDialog();
                                saveFileDialog.show(getActivity().getFragmentManager(), "Enter the file name and save again");
                            }
                        }
                    }
                    // The dialog closes after every submit, whether or not the attributes were
                    // stored.
                    getDialog().dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Dialog that cannot be cancelled and asks for a file name. Its single button runs
     * saveFileWithName, which exports the current polygon as KML, moves its photos, and closes the
     * activity.
     */
    public static class SaveFileDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {

        EditText fileNameInput;
        Button dismissButton;


        /**
         * Returns false for an empty name, so the dialog stays open. Returns true only when no
         * polygon exists, so the caller dismisses it. On a successful save it dismisses itself and
         * finishes the activity, which is why save_flag stays false there.
         */
        private boolean saveFileWithName() {
            boolean save_flag = false;
            boolean image_flag = false;
            if (!String.valueOf(fileNameInput.getText()).equalsIgnoreCase("")) {
                if (((CollectPolygonActivity) getActivity()).currentPolygon != null) {
                    // Marks that there was data to save, suppressing the nothing-to-save branch
                    // below.
                    image_flag = true;
                    ((CollectPolygonActivity) getActivity()).polygons.clear();
                    ((CollectPolygonActivity) getActivity()).polygons.add(((CollectPolygonActivity) getActivity()).currentPolygon);
                    ((CollectPolygonActivity) getActivity()).attachPhotosToPolygon("poly");
                    // Day, month, year, hour, minute and second are joined without separators or
                    // padding. The chosen name plus an underscore is put in front of these digits.
                    Calendar times = Calendar.getInstance();
                    int month = times.get(Calendar.MONTH) + 1;
                    String filenametime = "" + times.get(Calendar.DATE) + month +
                            times.get(Calendar.YEAR) + times.get(Calendar.HOUR_OF_DAY) +
                            times.get(Calendar.MINUTE) + times.get(Calendar.SECOND);
                    String filename = fileNameInput.getText().toString() + "_" + filenametime;
                    Log.d("FILENAME", filename);
                    Log.d("FILENAME", ((CollectPolygonActivity) getActivity()).polygons.toString());
                    PolygonList poly = new PolygonList(filename, ((CollectPolygonActivity) getActivity()).polygons);
                    // Next, the list is exported under this name, and the same name is kept as the
                    // exporter label, which the delsavedpoly action later turns into name.kml.
                    Log.d("FILENAME", poly.getName());
                    ((CollectPolygonActivity) getActivity()).fileStore.exportPolygons(poly, "poly", filename);
                    ((CollectPolygonActivity) getActivity()).fileStore.setLabel(filename);
                    // Photos are moved into the folder named after the file only after the export
                    // call.
                    int size = ((CollectPolygonActivity) getActivity()).polygons.size();
                    for (int i = 0; i < size; i++) {
                        Polygon currentPolygon = ((CollectPolygonActivity) getActivity()).polygons.get(i);
                        Log.d("Save", "Photos poly 421 ");
                        if (currentPolygon.isActive()) {
                            Log.d("Save", "Photos poly 423 ");
                            ArrayList<CameraPhoto> p = currentPolygon.getCameras();
                            if ((p != null) | (p.size() != 0)) {
                                Log.d("Save", "Photos poly 426");
                                ((CollectPolygonActivity) getActivity()).movePhotosToPolygonFolder("poly", p, filename);
                            }
                        }
                    }
                    // The temporary state and photo folder are removed after saving, so the next
                    // launch does not offer to resume this polygon.
                    Toast.makeText(((CollectPolygonActivity) getActivity()).context, "File saved", Toast.LENGTH_LONG).show();
                    (((CollectPolygonActivity) getActivity())).deleteTempFile();
                    (((CollectPolygonActivity) getActivity())).deleteTempPhotos();
                    getDialog().dismiss();
                    (((CollectPolygonActivity) getActivity())).finish();
                }
                if (!image_flag) {
                    Toast.makeText(((CollectPolygonActivity) getActivity()).context, "No data to save. Please collect some data before saving", Toast.LENGTH_SHORT).show();
                    save_flag = true;
                }
            } else {
                Toast.makeText(((CollectPolygonActivity) getActivity()).context, "Enter the file name and save again", Toast.LENGTH_SHORT).show();
            }
            return save_flag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_single_button_dialog, container, false);
            getDialog().setCanceledOnTouchOutside(false);
            // Together with the outside-touch setting, this leaves the button as the only way out
            // of the dialog.
            getDialog().setCancelable(false);

            fileNameInput = (EditText) view.findViewById(R.id.file_name);
            dismissButton = (Button) view.findViewById(R.id.dismiss);

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (saveFileWithName()) {
                        getDialog().dismiss();
                    }
                }
            });
            return view;
        }

        /**
         * Listener methods required by AdapterView.OnItemSelectedListener; both do nothing here.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Yes/no dialog whose buttons dispatch on the targetType and action strings back into the
     * hosting CollectPolygonActivity.
     */
    public static class ConfirmDialog extends DialogFragment {
        public String action;
        String targetType;
        String message;
        AttributesDialog attributesDialog;

        /**
         * No-argument constructor for the fragment framework; the action, target and message
         * fields then come back from the arguments in onCreateDialog.
         */
        public ConfirmDialog() {
        }

        public ConfirmDialog(String action, String targetType, String message) {
            this.action = action;
            this.targetType = targetType;
            this.message = message;
            // Kept in the arguments, which survive the dialog being rebuilt, e.g. on rotation.
            Bundle arguments = new Bundle();
            arguments.putString("action", action);
            arguments.putString("targetType", targetType);
            arguments.putString("message", message);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            action = getArguments().getString("action");
            targetType = getArguments().getString("targetType");
            message = getArguments().getString("message");
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(
                    R.string.confirm_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // For poly targets, addImages opens the camera, while addattr and
                            // indirectaddattr open the attribute editor in direct or indirect
                            // mode.
                            if (targetType.equalsIgnoreCase("poly")) {
                                if (action.equalsIgnoreCase("addImages")) {
                                    ((CollectPolygonActivity) getActivity()).openCamera();
                                }
                                if (action.equalsIgnoreCase("addattr")) {
                                    attributesDialog = new AttributesDialog("poly", "direct");
                                    attributesDialog.show(getFragmentManager(), "Attribute");
                                }
                                if (action.equalsIgnoreCase("indirectaddattr")) {
                                    attributesDialog = new AttributesDialog("poly", "indirect");
                                    attributesDialog.show(getFragmentManager(), "Attribute");
                                }
                            } else if (targetType.equalsIgnoreCase("point")) {
                                attributesDialog = new AttributesDialog("point", "direct");
                                if (action.equalsIgnoreCase("addattr")) {
                                    attributesDialog = new AttributesDialog("point", "indirect");
                                }
                                attributesDialog.show(getFragmentManager(), "Attribute");
                            }
                            // Deleting the polygon first removes its temporary photos by file name
                            // and resets the badge. It then drops currentPolygon and returns every
                            // control to the vertex stage before persisting.
                            if (action.equalsIgnoreCase("delpoly")) {
                                boolean tobesaved=false;
                                // Photo cleanup happens only for an active polygon, since only
                                // then are its photos recorded. A dialog rebuilt with a new
                                // activity finds no polygon until the session is resumed.
                                if (((CollectPolygonActivity) getActivity()).currentPolygon != null
                                        && ((CollectPolygonActivity) getActivity()).currentPolygon.isActive()) {
                                    tobesaved = ((((CollectPolygonActivity) getActivity()).photos != null) | (((CollectPolygonActivity) getActivity()).photos.size() != 0));

                                }
                                if (tobesaved) {
                                    int cc = ((CollectPolygonActivity) getActivity()).photos.size();
                                    for (int i = 0; i < cc; i++) {
                                        String path = ((CollectPolygonActivity) getActivity()).photos.get(i).getPath();
                                        File f = new File(path);
                                        String name = f.getName();
                                        ((CollectPolygonActivity) getActivity()).deleteLocalFile("photopolygon", name);
                                        ((CollectPolygonActivity) getActivity()).updateBadge(((CollectPolygonActivity) getActivity()).photoBadge, 0);
                                    }
                                    ((CollectPolygonActivity) getActivity()).updateBadge(((CollectPolygonActivity) getActivity()).photoBadge, 0);
                                    ((CollectPolygonActivity) getActivity()).photos.clear();
                                }
                                ((CollectPolygonActivity) getActivity()).currentPolygon = null;
                                // polyIndex - 2 indexes polygons as the polygon before the current
                                // one; with polyIndex 1 no earlier polygon is restored.
                                if (((CollectPolygonActivity) getActivity()).polyIndex > 1) {
                                    ((CollectPolygonActivity) getActivity()).currentPolygon =
                                            ((CollectPolygonActivity) getActivity()).polygons.get(
                                                    ((CollectPolygonActivity) getActivity()).polyIndex - 2
                                            );
                                }
                                ((CollectPolygonActivity) getActivity()).polyFinished = false;
                                ((CollectPolygonActivity) getActivity()).verticesText.setText("");
                                ((CollectPolygonActivity) getActivity()).addVertexButton.setEnabled(true);
                                ((CollectPolygonActivity) getActivity()).undoVertexButton.setEnabled(true);
                                ((CollectPolygonActivity) getActivity()).endPolyButton.setEnabled(true);
                                ((CollectPolygonActivity) getActivity()).attributeButton.setEnabled(false);
                                ((CollectPolygonActivity) getActivity()).cameraButton.setEnabled(false);
                                ((CollectPolygonActivity) getActivity()).numImagesPointButton.setEnabled(false);
                                ((CollectPolygonActivity) getActivity()).polyActionText.setText("Finish Polygon");
                                ((CollectPolygonActivity) getActivity()).acceptButton.setEnabled(false);
                                ((CollectPolygonActivity) getActivity()).rejectButton.setEnabled(false);
                                ((CollectPolygonActivity) getActivity()).polyState = 1;
                                ((CollectPolygonActivity) getActivity()).saveTempState();
                            }
                            // delsavedpoly and delsavedpoint delete the last exported file, built
                            // from the exporter label plus .kml, in the polygons or points folder.
                            if (action.equalsIgnoreCase("delsavedpoly")) {
                                ((CollectPolygonActivity) getActivity()).deleteLocalFile("poly",
                                        ((CollectPolygonActivity) getActivity()).fileStore.getLabel() + ".kml");
                            }
                            if (action.equalsIgnoreCase("delsavedpoint")) {
                                ((CollectPolygonActivity) getActivity()).deleteLocalFile("point",
                                        ((CollectPolygonActivity) getActivity()).fileStore.getLabel() + ".kml");
                            }
                        }
                    }
            );
            // Declining an attribute question still continues to saving, while declining more
            // photos goes back through requestSave.
            alertDialogBuilder.setNegativeButton(R.string.confirm_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (targetType.equalsIgnoreCase("poly")) {
                                // Photos are attached before the file dialog opens, because this
                                // path skips the attribute editor that would otherwise lead there.
                                if (action.equalsIgnoreCase("addattr") || action.equalsIgnoreCase("indirectaddattr")) {
                                    ((CollectPolygonActivity) getActivity()).attachPhotosToPolygon("poly");
                                    SaveFileDialog saveFileDialog = new SaveFileDialog();
                                    saveFileDialog.show(getActivity().getFragmentManager(), "Enter the file name and save again");
                                } else if (action.equalsIgnoreCase("addImages")) {
                                    ((CollectPolygonActivity) getActivity()).requestSave();
                                }
                            }
                        }
                    }
            );
            // The title and both button labels come from string resources; only the message is
            // passed in.
            alertDialogBuilder.setTitle(R.string.confirm_dialog_title);
            return alertDialogBuilder.create();
        }
    }


}
