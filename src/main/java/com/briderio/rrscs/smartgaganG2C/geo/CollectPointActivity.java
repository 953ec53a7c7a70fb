/*
 * Collects one geographic point from the device's GPS feed, lets the user attach photos and
 * descriptive attributes, and saves the point as a named file. Pressing the add button either
 * takes an immediate internal-GPS reading or starts a background thread that averages differential
 * readings for ten seconds. Both paths fill currentPoint and enable the accept, reject, attribute
 * and camera buttons. Accepting chains confirm dialogs: optional photos through PhotoActivity,
 * then optional attributes, then the save dialog, which exports through KmlExporter, moves the
 * photos into the save folder, clears temporary state and finishes. currentPoint and its photos
 * are serialized to a private temp file after each change, so an interrupted session can be
 * resumed on the next launch.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import android.widget.ArrayAdapter;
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
import com.briderio.rrscs.smartgaganG2C.model.PointList;
import com.briderio.rrscs.smartgaganG2C.utils.KmlExporter;
import com.briderio.rrscs.smartgaganG2C.utils.storage.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all collection state in fields shared by the UI thread, the accuracy poller thread and the
 * differential collector thread; the nested dialog classes cast to CollectPointActivity and read
 * or change these fields directly.
 */
public class CollectPointActivity extends AppCompatActivity {

    TextView coordinatesText;
    FloatingActionButton acceptButton;
    FloatingActionButton rejectButton;
    Context context;
    Point currentPoint;
    boolean pendingPhotos;
    ArrayList<Point> points = new ArrayList<>();
    /**
     * Cleared by openCamera; while true, the photo viewer button refuses to open the popup.
     */
    public boolean cameraBusy;
    /**
     * Stays -1 until the camera is first opened, then 0; it is passed to PhotoActivity under the
     * "flag" key.
     */
    public int cameraFlag = -1;
    public KmlExporter fileStore;
    Button cameraButton;
    /**
     * Set by the first successful add press: 1 after an internal GPS point, 3 once a differential
     * collection starts. Once it is 3, internal GPS readings are refused for the rest of this
     * activity instance.
     */
    int gpsMode;
    /**
     * 1 once a point exists; while it is 0, openCamera refuses to start and the photo viewer stays
     * closed.
     */
    int pointReady;
    Button addVertexButton;
    Button attributeButton;
    /**
     * Sent to PhotoActivity as "counter_p" and reset to 1 on accept and on delete.
     */
    int counterPoint = 1;
    /**
     * Running state of a differential collection, reset by the add button on the UI thread and
     * updated once per second by DifferentialCollector; avgLatitude and avgLongitude are running
     * means over sampleCount samples.
     */
    public long startTime = 0;
    public long sampleCount = 0;
    public double avgLatitude = 0;
    public double avgLongitude = 0;
    public float altitude = 0;
    long elapsedMillis;
    Animation previousInAnimation;
    Animation previousOutAnimation;
    Animation nextInAnimation;
    Animation nextOutAnimation;
    ViewFlipper photoFlipper;
    /**
     * Photos returned by PhotoActivity for the current point; the same list is written to the temp
     * file, shown in the viewer and attached to the point when saving.
     */
    ArrayList<CameraPhoto> photos;
    int photoTotal;
    /**
     * Set when a new position is taken while photos exist and cleared by openCamera, so the viewer
     * stays closed for the new point until the camera has been opened again.
     */
    boolean photosChanged;
    FloatingActionButton imagesPointButton;
    BadgeView imageBadge;
    ImageButton imagesButton;
    int imageCount;
    TextView accuracyText;
    TextView statusText;
    /**
     * Gate read by DifferentialCollector on every pass: samples are taken only while it is true,
     * and it is cleared once the averaged point has been built.
     */
    Boolean collecting = false;
    private AccuracyPoller accuracyPoller = null;
    private int pointType;
    /**
     * Holds the accuracy poller thread first and is then reassigned to each differential collector
     * thread; the poller is stopped through accuracyPoller when the activity is destroyed.
     */
    private Thread collectThread = null;
    private DifferentialCollector differentialCollector = null;
    /**
     * Set by ConfirmDialog when the user agrees to add photos.
     */
    public boolean photosRequested = false;

    /**
     * <p>
     * Method to read the rotation in degrees from the EXIF orientation of an image.
     * </p>
     * @param context : {@link Context}
     * @param filePath : {@link String}
     * @return int
     */
    public static int getExifRotation(Context context, String filePath) {
        // Starts at 0 so an image without orientation data, or one that cannot be opened, is shown
        // exactly as decoded.
        int rotate = 0;
        try {
            File imageFile = new File(filePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.d("Orientation",Integer.toString(orientation));
            // Maps EXIF orientation codes to clockwise degrees for Matrix.postRotate: 3 gives 180,
            // 5 (transpose, its quarter turn only) gives 270, 6 gives 90 and 8 gives 270; unmatched
            // codes, including the normal orientation, keep 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * <p>
     * Method to view the photos captured for a specific point
     * </p>
     * @param photosPoint : {@link ArrayList}&lt;{@link CameraPhoto}&gt;
     */
    private void showPhotoPopup(final ArrayList<CameraPhoto> photosPoint,final Context context) {
        int i;
        int total = photosPoint.size();
        // A fresh dialog is built on each call, and photoFlipper is reassigned to this dialog's
        // flipper, so the arrow listeners below always act on the newest popup.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_images);
        photoFlipper  = (ViewFlipper) dialog.findViewById(R.id.flipper);

        final ImageButton nextButton =  (ImageButton) dialog.findViewById(R.id.next1);
        final ImageButton previousButton =  (ImageButton) dialog.findViewById(R.id.previous1);

        // The next arrow hides itself when stepping onto the last child: with four photos,
        // pressing it while child 2 shows moves to child 3 and hides the arrow. Arrow visibility
        // is what keeps the user inside the range; the bounds check below only stops flipping.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int displayed = photoFlipper.getDisplayedChild();
                int childTotal = photoFlipper.getChildCount();
                previousButton.setVisibility(View.VISIBLE);


                // childTotal-2 is the child before the last, so this press lands on the final
                // photo.
                if(displayed == childTotal-2)
                    nextButton.setVisibility(View.INVISIBLE);

                displayed++;
                if(displayed > childTotal-1)
                {
                    photoFlipper.stopFlipping();
                    Log.d("Stop", "Animation");
                }
                else {

                    // The forward slide pair is reloaded and set before every step, because a
                    // backward step may have left the mirror-image pair on the flipper.
                    nextInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
                    nextOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);

                    photoFlipper.setInAnimation(nextInAnimation);
                    photoFlipper.setOutAnimation(nextOutAnimation);

                    photoFlipper.showNext();
                }

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final int childDisplayed = photoFlipper.getDisplayedChild();
                nextButton.setVisibility(View.VISIBLE);


                // Stepping back from child 1 reaches the first photo, so the previous arrow is
                // hidden.
                if(childDisplayed == 1)
                    previousButton.setVisibility(View.INVISIBLE);

                if(childDisplayed == 0){
                    /* First child - Stop animation   */
                    photoFlipper.stopFlipping();
                    Log.d("Stop", "Animation");
                }
                else{

                    // Backward steps get the mirror-image slide pair, replacing the forward pair
                    // the next arrow may have set.
                    previousInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_left);
                    previousOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_right);
                    /*   Set In and Out Animations to the ViewFlipper  */
                    photoFlipper.setInAnimation(previousInAnimation);
                    photoFlipper.setOutAnimation(previousOutAnimation);


                    photoFlipper.showPrevious();
                }

            }
        });
        // Decodes every photo at full size and rotates it by its EXIF orientation before adding it
        // as a flipper child, so each child index matches the photo's index in photosPoint.
        for (i = 0; i < total; i++) {
            ImageView image = new ImageView(context);
            String path = photosPoint.get(i).getPath();
            Bitmap myBitmap = BitmapFactory.decodeFile(path);

            int rotate = getExifRotation(context,path);

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);

            // createBitmap with the rotation matrix returns a new bitmap whose width and height
            // are swapped for 90 or 270 degrees; the true argument filters the resampling.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
            image.setImageBitmap(myBitmap);

            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photoFlipper.addView(image);
        }

        // Sets the starting arrow state: a single photo needs neither arrow; otherwise the flipper
        // starts on child 0, so only the next arrow shows.
        int childCount = photoFlipper.getChildCount();
        int childDisplayed = photoFlipper.getDisplayedChild();

        if(childCount == 1)
        {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            Log.d("Image", " Deleted Only one image");
        }
        else if(childDisplayed == 0)
        {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            Log.d("Image", "Deleted first image");
        }
        else if(childDisplayed == childCount - 1)
        {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            Log.d("Image", "Deleted Last image");
        }
        ImageButton dialogButton = (ImageButton) dialog.findViewById(R.id.dialogButton);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Anchors the dialog in the bottom-right corner of the screen.
        wlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        window.setAttributes(wlp);

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Sizes the dialog to two thirds of the display width and half its height, e.g. 720 by 960
        // on a 1080 by 1920 display.
        window.setLayout(2*width/3, height/2);

        dialog.getWindow().setTitleColor(getResources().getColor(R.color.blue_color));
        // A transparent window background lets only the layout's own drawing show around the
        // images.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * <p>
     *     Method to decide a proceed when the geo point is captured.
     * </p>
     */
    private void offerAttributesOrSave() {
        // A point without attributes first gets the add-attributes prompt, whose yes opens the
        // attribute editor and whose no opens the save dialog; a point that already has attributes
        // goes straight to saving.
        if (!currentPoint.isSelected()) {
            ConfirmDialog attributeMessage = new ConfirmDialog(
                    "addattr", "point", "Do you want to add attributes for this point?");
            attributeMessage.show(getFragmentManager(), "CONFIRM");
            Log.d("TEST", "DID THIS COME BEFORE OR AFTER DIALOGUE?");
        } else {
            Toast.makeText(context, "point added", Toast.LENGTH_SHORT).show();
            SaveFileDialog save = new SaveFileDialog();
            save.show(getFragmentManager(), "Enter the file name and Save");
        }
        // Marks the point ready whichever branch ran, which keeps the camera and the viewer
        // usable.
        pointReady = 1;
    }

    /**
     * <p>
     *     Saves a temporary point object with current point details.
     * </p>
     */
    private void saveTempPoint(){
        Log.d("TEMPFILE", "SAVING");
        // Writes into the app's private files directory, the same place hasTempPoint and
        // deleteTempPoint look; MODE_PRIVATE replaces any earlier content of the file. Both
        // streams are closed whether or not the writes succeed.
        try (FileOutputStream fos = context.openFileOutput("tempPoint", Context.MODE_PRIVATE);
             ObjectOutputStream os = new ObjectOutputStream(fos)) {
            // The point is written first and the photo list second; loadTempPoint reads them back
            // in that same order and expects the list only when the point is marked as having
            // images.
            os.writeObject(currentPoint);


            if (currentPoint.isActive()) {
				os.writeObject(photos);
			}
        }catch(Exception e){
            Log.d("TEMPFILE", "ERROR SAVING");
            e.printStackTrace();
        }
        // Called for its log output only; the returned value is not used.
        hasTempPoint();
    }


    /**
     * <p>
     *     Loads a temporary point object with current point details which is previously saved.
     * </p>
     */
    private void loadTempPoint(){
        Log.d("TEMPFILE", "LOADING");
        try {
            FileInputStream fis = context.openFileInput("tempPoint");
            ObjectInputStream is = new ObjectInputStream(fis);
            // Readback mirrors saveTempPoint: the point first, then the photo list only when the
            // point says it has images.
            currentPoint = (Point) is.readObject();

            if (currentPoint.isActive()) {
				// Restores the viewer button and the badge count from the reloaded photo list.
				imagesPointButton.setEnabled(true);
				photos = (ArrayList<CameraPhoto>) is.readObject();
				photoTotal = photos.size();
				updateImageBadge(imageBadge,photoTotal);

			}

            is.close();
            fis.close();
        }catch(Exception e){
            Log.d("TEMPFILE", "LOADING ERROR");
            e.printStackTrace();
        }
        // Accept and reject are enabled only when a point was actually restored.
        if(currentPoint!=null){
            acceptButton.setEnabled(true);
            rejectButton.setEnabled(true);
        }
    }


    /**
     * <p>
     *     Deletes a temporary point object with the current point details.
     * </p>
     */
    private void deleteTempPoint(){
        // Builds the same path that openFileOutput("tempPoint") writes, so after this the next
        // launch no longer offers to resume.
        File file = new File(context.getFilesDir()+"/tempPoint");
        file.delete();
    }


    /**
     * <p>
     *     A centralized method to check if a temporary point object exists.
     * </p>
     * @return {@link Boolean}
     */
    private Boolean hasTempPoint(){
        Log.d("TEMPFILE", "CHECKING");
        // Drives the resume prompt in onCreate and is also called after every temp save for its
        // log output.
        File file = new File(context.getFilesDir()+"/tempPoint");
        Log.d("TEMPFILE", file.getPath()+"");
        if(file.exists()){
            Log.d("TEMPFILE", "EXISSSTSSS");
        }
        return file.exists();
    }

	public void updateImageBadge(BadgeView imageBadge , int imageCount) {
		 // Writes the count as the badge text; callers pass 0 to reset it after a new position or
		 // a delete, and the photo count after the camera returns.
		 Log.d("Images num geo :",Integer.toString(imageCount));
		 imageBadge.setText(Integer.toString(imageCount));
		 imageBadge.setBadgePosition(BadgeView.POSITION_CENTER);
		 imageBadge.show();
	}

    public void addPhotosToPoint(String mode){

        // Attaches the activity's photo list to currentPoint so the exporter and the photo-moving
        // loop in SaveFileDialog see it; nothing is attached when the point has no images.
        if(currentPoint.isActive() && mode == "point")
        {
            if (currentPoint.isActive()) {
                currentPoint.setCameras(photos);
                Log.d("photos added to point", Integer.toString(photos.size()));
            }
        }

    }

    public void deleteLocalFile(String fileType, String fileName) {
        // Maps the target kind to a path under /smaracg2c/ and lets StorageHelper delete that
        // file; an unrecognised kind leaves the path empty.
        String filePath = "";
        if(fileType.equalsIgnoreCase("poly"))

            filePath = "/smaracg2c/polygons/"+fileName;
        else if(fileType.equalsIgnoreCase("point"))
            filePath = "/smaracg2c/points/" + fileName;
        else if(fileType.equalsIgnoreCase("photopoint"))
            filePath = "/smaracg2c/temp/points/" + fileName;
        else if(fileType.equalsIgnoreCase("photopolygon"))
            filePath = "/smaracg2c/temp/polygons/" + fileName;

        // StorageHelper's status string selects the log line and the toast: success, nofile and
        // protected each show a message, and any other status shows nothing.
        String status = StorageHelper.deleteFile(filePath);
        if(status.equalsIgnoreCase("success") & fileType.equalsIgnoreCase("photopoint"))
            Log.d("photos deletion :", "Point success");
        else if(status.equalsIgnoreCase("success") & fileType.equalsIgnoreCase("photopolygon"))
            Log.d("photos deletion :", "Polygon success");

        if(status.equalsIgnoreCase("nofile"))
        {
            Toast.makeText(context, "No such file exists!!!", Toast.LENGTH_SHORT).show();
        }
        else if(status.equalsIgnoreCase("protected"))
        {
            Toast.makeText(context, "Cannot delete the file as it is protected!!!", Toast.LENGTH_SHORT).show();
        }
        else if(status.equalsIgnoreCase("success"))
        {
            Toast.makeText(context, "File is deleted successfully!!!", Toast.LENGTH_SHORT).show();
        }

    }

    public void movePhotosToFolder(String mode,ArrayList<CameraPhoto> photos,String fileName) {
        File targetDirectory;
        File source;
        // Moves each photo into the saved file's photo folder and rewrites the photo's path to the
        // new location, so photo objects already attached to the point refer to the moved files.
        int i,total = photos.size();

        for(i=0;i<total;i++)
        {
            CameraPhoto photo = photos.get(i);
            String photoFile = photo.getPath();
            source = new File(photoFile);
            // poly sends photos under smaracg2c/polygons and any other mode under
            // smaracg2c/points, each in a folder named after the saved file.
            if(mode == "poly" )
                targetDirectory = new File(Environment.getExternalStorageDirectory(), "smaracg2c/polygons/"+fileName+"/photos");
            else
                targetDirectory = new File(Environment.getExternalStorageDirectory(), "smaracg2c/points/"+fileName+"/photos");

            // If the folder neither exists nor can be created, the loop stops; photos handled on
            // earlier passes have already moved.
            if(!targetDirectory.exists() && !targetDirectory.mkdirs()) {
                Toast.makeText(context,"Can't create a directory", Toast.LENGTH_SHORT).show();
                break;
            }
            // Prefixing the saved name keeps photos from different saves distinct, e.g. file
            // trees_1 and photo img.jpg become trees_1-img.jpg.
            String targetName = fileName + "-" + source.getName();
            String targetFilePath = targetDirectory.getAbsolutePath()+ "/" + targetName;
            source.renameTo(new File(targetFilePath));
            photo.setPath(targetFilePath);
        }

    }

    public void showAlert(String message) {
        // Used by AttributeDialog to report empty fields; the single OK button only closes the
        // alert.
        AlertDialog.Builder gpsError = new AlertDialog.Builder(this);
        gpsError.setTitle("ALERT");
        gpsError.setMessage(message);
        gpsError.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        gpsError.show();


    }

    public void openCamera(){
        // Clearing photosChanged here lets the viewer open again once the camera returns with the
        // current list.
        photosChanged = false;
        cameraBusy = false;
        // pointReady 0 means no point has been taken yet, so the camera is refused with a toast.
        if (pointReady==0)
            Toast.makeText(context, "Get Point to enable camera option", Toast.LENGTH_SHORT).show();
        else {

            cameraFlag = 0;
            Intent i = new Intent(this, PhotoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pid", currentPoint.getIndex());
            // Existing photos travel under p_obj so PhotoActivity receives the current list; with
            // no photos yet the key is left out.
            if (photos != null) {
                bundle.putSerializable("p_obj", photos);
                Log.d("Set Images", "camera polygon" + photos.size());
            }
            bundle.putInt("flag", cameraFlag);
            bundle.putInt("counter_p",counterPoint);
            i.putExtras(bundle);
            // Request code 3 is the value onActivityResult checks before reading the returned
            // photos.
            startActivityForResult(i, 3);
        }
    }

    public void deleteTempDirectory()
    {
        // Clears the shared-storage folder holding photos taken for an unsaved point. Only plain
        // files one level deep are deleted, and the final delete removes the folder only when it
        // is then empty, since File.delete does not remove non-empty directories.
        File tempDirectory = new File(Environment.getExternalStorageDirectory(), "smaracg2c/temp/points");
        if(tempDirectory.isDirectory() & tempDirectory.exists())
        {
            File[] files = tempDirectory.listFiles();
            if(files != null)
            {
                for(int i=0;i<files.length;i++)
                {
                    files[i].delete();
                    Log.d("Deleted temp", files[i].getAbsolutePath());
                }
            }
        }
        tempDirectory.delete();
    }

    /**
     * Refreshes the GPS accuracy label every half second.
     */
    public class AccuracyPoller implements Runnable{
        /**
         * volatile so a change made on one thread is seen by the loop on another; onDestroy and the
         * catch below clear it.
         */
        private volatile boolean running = true;

        public void run(){
            while (running){
                try {
                    Thread.sleep(500);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            accuracyText.setText(String.valueOf(GpsStatus.getAccuracy()));
                        }
                    });
                }catch (Exception e){
                    // Any exception, including an interrupt during the sleep, ends the loop and so
                    // the polling.
                    running = false;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 3 matches the request code sent by openCamera; other codes are ignored, and a non-OK
        // result leaves the point and photos untouched.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {

                // A count above zero marks the point as having images; a zero count never clears
                // an earlier mark.
                imageCount = data.getIntExtra("num_images_point", 0);
                if(imageCount > 0)
                    currentPoint.setActive(true);
                Log.d("On activity result", "collectpoint "+Integer.toString(imageCount));
				    // Replaces the activity's photo list with the one PhotoActivity returned,
				    // which is then what the viewer, the temp file and the save use.
				    photos = (ArrayList<CameraPhoto>) data
                            .getSerializableExtra("photos_point");
                    Log.d("photos added", "" + photos.size());
                pointReady = 1;
                updateImageBadge(imageBadge, imageCount);
	                statusText.setText("Accept Point?");
	                acceptButton.setEnabled(true);
	                rejectButton.setEnabled(true);
	                attributeButton.setEnabled(true);
	                cameraButton.setEnabled(true);
                // Persists the point together with the new photo list so a restart can resume with
                // both.
                saveTempPoint();

            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_point);

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);

        // Set up the action bar.
        try {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.mipmap.ic_launcher);
            getActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // gpsMode starts unset every time the activity is created, so the mode lock lasts only for
        // this instance.
        gpsMode = 0;
        context = this;

        fileStore = new KmlExporter(context);

        coordinatesText = (TextView) findViewById(R.id.tv_point);
        addVertexButton = (Button) findViewById(R.id.add_vertex_button);
        rejectButton = (FloatingActionButton) findViewById(R.id.reject_button);
        accuracyText = (TextView) findViewById(R.id.txtgpsaccuracy);
        // Until a point exists only the add button is usable; accept, reject, attributes and
        // camera are enabled by whichever path produces a point.
        rejectButton.setEnabled(false);
        statusText =(TextView)findViewById(R.id.point_action);
        acceptButton = (FloatingActionButton) findViewById(R.id.accept_button);
        statusText.setText("First add a point");
        acceptButton.setEnabled(false);
        attributeButton = (Button) findViewById(R.id.attribute_button);
        attributeButton.setEnabled(false);
        cameraButton = (Button) findViewById(R.id.point_camera);
        cameraButton.setEnabled(false);
        imagesPointButton = (FloatingActionButton) findViewById(R.id.num_images_point);
        imagesButton = (ImageButton) findViewById(R.id.num_images);
        imageBadge = new BadgeView(context, imagesButton);
        // imageCount is read from the launching intent, but the badge still starts at 0 for this
        // session.
        imageCount = getIntent().getIntExtra("num_images",0);
        updateImageBadge(imageBadge, 0);

        if (!points.isEmpty()){
            points.clear();
        }

        pointReady = 0;
        pointType = 1;

        // A leftover temp file means an earlier session ended without saving; the user either
        // resumes it or discards it together with its temp photos.
        if(hasTempPoint()){
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //YES
                                    loadTempPoint();

                                    // loadTempPoint leaves currentPoint null when reading fails,
                                    // so the buttons stay disabled in that case.
                                    if(currentPoint!=null){
                                        statusText.setText("Save Point?");
                                        acceptButton.setEnabled(true);
                                        rejectButton.setEnabled(true);
                                        attributeButton.setEnabled(true);
                                        cameraButton.setEnabled(true);
                                        pointReady = 1;
                                        // The stored coordinates are strings; they are parsed as
                                        // float only for the five-decimal display.
                                        coordinatesText.setText("Latitude:"+new DecimalFormat("#0.00000").format(Float.valueOf(currentPoint.getLat()))+", Longitude:"+new DecimalFormat("#0.00000").format(Float.valueOf(currentPoint.getLon())));
                                        saveTempPoint();
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    //NO
                                    deleteTempPoint();
                                    // Declining also deletes the photo files captured for the
                                    // abandoned point.
                                    deleteTempDirectory();
                                    break;
                            }
                        }
                    };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you want to continue last session?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        }

        attributeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Presses are ignored until a point exists.
                if(currentPoint != null)
                {
                    if(!currentPoint.isSelected())
                    {
                        FragmentManager manager = getFragmentManager();
                        // direct mode stores the attributes without opening the save dialog
                        // afterwards.
                        new AttributeDialog("point", "direct").show(manager, "Attribute");
                        // The temp file is written as soon as the dialog is shown, before the user
                        // submits, so attributes entered now reach it only on a later temp save.
                        saveTempPoint();

                    }
                    else
                    {
                        // The overwrite prompt reuses the addattr action, whose yes opens the
                        // editor in indirect mode and so leads on to the save dialog.
                        ConfirmDialog attributeAlertMessage = new ConfirmDialog(
                                "addattr", "point", "Attributes already exist. Do you want to overwrite them?");
                        attributeAlertMessage.show(getFragmentManager(), "CONFIRM");
                    }

                }
            }
        });

        addVertexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingPhotos = false;
                updateImageBadge(imageBadge,0);
                if (photos != null)
                    photosChanged = true;
                // A reading older than four seconds counts as no signal: with the last reading at
                // time T, a press at T+5000 ms is rejected.
                if (GpsStatus.getLastFixTime() < (System.currentTimeMillis() - 4000L)) {
                    Toast.makeText(context, "No Connection. Please try again.", Toast.LENGTH_SHORT).show();
                }
                else if (GpsStatus.getMode().equals("INTERNALGPS")) {
                    // gpsMode 3 means a differential collection was already used in this activity,
                    // so internal GPS points are refused.
                    if(gpsMode==3)
                        Toast.makeText(context, "Please use Gagan in Differential Mode.", Toast.LENGTH_SHORT).show();
                    else if(gpsMode==2)
                        Toast.makeText(context, "Please use Gagan.", Toast.LENGTH_SHORT).show();

                    else {
                        // The first internal point sets the mode to 1; later presses keep whatever
                        // mode is already set.
                        if(gpsMode==0)
                        gpsMode = 1;
                        // Only readings whose reported accuracy is 20 or lower are accepted;
                        // higher values are logged and rejected.
                        if (GpsStatus.getAccuracy()<=20) {
                            Toast.makeText(context, "Point from Internal GPS", Toast.LENGTH_SHORT).show();
                            currentPoint = new Point(pointType);
                            pointReady = 1;
                            // Each point gets a random UUID as its identifier.
                            String pid = UUID.randomUUID().toString();
                            currentPoint.setLabel(pid);
                            currentPoint.setLat(String.valueOf(GpsStatus.getLatitude()));
                            currentPoint.setLon(String.valueOf(GpsStatus.getLongitude()));
                            currentPoint.setSource(String.valueOf(GpsStatus.getAltitude()));
                            // Time and date arrive from GpsStatus as packed decimal numbers that
                            // are split two digits at a time.
                            long pointTime = GpsStatus.getTime();
                            long pointDate = GpsStatus.getDate();

                            // The first field is the value divided by 10000, the second the middle
                            // two digits, the third the last two digits after a literal 20; none
                            // of the fields are zero-padded.
                            String dateString = "" + pointDate/10000 + "-" + pointDate/100%100 + "-" + "20" + pointDate%100;
                            currentPoint.setDateFormat(dateString);
                            // Hours stay unpadded while minutes and seconds get a leading zero
                            // below 10: 93005 gives 9:30:05 and 120507 gives 12:05:07.
                            String timeString = "" + pointTime/10000+":";
                            if(pointTime/100%100<10)
                                timeString += "0";
                            timeString += pointTime/100%100 + ":";
                            if(pointTime%100<10)
                                timeString += "0";
                            timeString += pointTime%100;
                            currentPoint.setTimeFormat(timeString);
                            coordinatesText.setText("Latitude:"+new DecimalFormat("#0.00000").format(Float.valueOf(currentPoint.getLat()))+", Longitude:"+new DecimalFormat("#0.00000").format(Float.valueOf(currentPoint.getLon())));
                            Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(800);
                            Toast.makeText(context, "Point Added!", Toast.LENGTH_SHORT).show();
                            // The temp file is rewritten with the new point so it survives a
                            // restart before saving.
                            saveTempPoint();
                            statusText.setText("Save Point?");
                            acceptButton.setEnabled(true);
                            rejectButton.setEnabled(true);
                            attributeButton.setEnabled(true);
                            cameraButton.setEnabled(true);
                        }
                        else
                        {
                            Log.d("accuracy if", String.valueOf(GpsStatus.getAccuracy()));
                            Toast.makeText(context, "Poor GPS accuracy. Please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                else if(GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL"))
                {
                    // Differential mode sets gpsMode to 3 on first use.
                    if(gpsMode == 0)
                        gpsMode = 3;
                    // The add button stays disabled until the collector finishes or gives up; both
                    // paths re-enable it on the UI thread.
                    addVertexButton.setEnabled(false);
                    // Resets the averaging state before the new thread starts, so samples from an
                    // earlier collection are not mixed in.
                    Calendar c = Calendar.getInstance();
                    startTime = c.getTimeInMillis();
                    sampleCount = 0;
                    avgLatitude = 0;
                    avgLongitude = 0;
                    collecting = true;
                    // A previous collector is stopped and joined before a new one is created, so
                    // two collectors never update the shared averages at once.
                    if(collectThread != null && differentialCollector != null){
                        differentialCollector.stop();
                        try{
                            collectThread.join();
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                        Log.d("thread stopped","thread stopped");
                    }
                    differentialCollector = new DifferentialCollector("GAGAN_DIFFERENTIAL");
                    collectThread = new Thread(differentialCollector);
                    Toast.makeText(context,"Please wait for 10 seconds to lock the coordinate",Toast.LENGTH_SHORT).show();
                    Toast.makeText(context,"Point from Gagan Differential",Toast.LENGTH_LONG).show();
                    collectThread.start();


                }
                else
                    Toast.makeText(context, "Please use Gagan in Differential Mode.", Toast.LENGTH_SHORT).show();
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletion is confirmed first; ConfirmDialog's delpoint branch does the actual
                // cleanup.
                ConfirmDialog deleteAlertMessage = new ConfirmDialog("delpoint",
                        "na", "Do you want to delete the point you created?");
                deleteAlertMessage.show(getFragmentManager(), "CONFIRM");
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentPoint!= null)
                {
                    counterPoint = 1;
                    // A point without images first gets the add-photos prompt, where yes opens the
                    // camera and no moves on to attributes or saving; a point with images skips
                    // straight there.
                    if(!currentPoint.isActive())
                    {
                        ConfirmDialog addPhotosMessage = new ConfirmDialog(
                                "addImages", "point", "Do you want to add photos for point added?");
                        addPhotosMessage.show(getFragmentManager(), "CONFIRM");
                        pendingPhotos = true;
                    }
                    else
                    {
                        offerAttributesOrSave();
                    }
                }
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCamera();

            }
        });


        imagesPointButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean noPhotos, pointNotReady;

                // The viewer opens only for a non-empty list, a ready point, photos not made stale
                // by a newer position and an idle camera; every other case shows Empty.
                if(currentPoint!=null)
                {
                    if(photos != null)
                    {
                        noPhotos = photos.size()==0;
                        pointNotReady = pointReady==0;

                        if(noPhotos|pointNotReady|photosChanged|cameraBusy)
                            Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                        else
                        {
                            showPhotoPopup(photos, context);
                        }
                    }
                    else
                        Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(context, "Add point", Toast.LENGTH_SHORT).show();
            }
        });

        // The accuracy poller starts last, after the label it updates has been found.
        accuracyPoller = new AccuracyPoller();
        collectThread = new Thread(accuracyPoller);
        collectThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back; every item is reported as handled.
            case android.R.id.home:
                onBackPressed();

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The accuracy poller ends with the screen.
        accuracyPoller.running = false;
        super.onDestroy();
    }

    /**
     * One yes/no dialog serves three flows chosen by action and target: addImages and addattr for
     * a point, and delpoint; it casts to CollectPointActivity and changes that activity's fields
     * directly.
     */
    public static class ConfirmDialog extends DialogFragment{

        public String action;
        AttributeDialog attributeDialog;
        String message;
        String target;
        public ConfirmDialog(){}

        public ConfirmDialog(String action, String target, String message)
        {
            this.action = action;
            this.target = target;
            this.message = message;
            // Kept in the arguments, which survive the dialog being rebuilt, e.g. on rotation.
            Bundle arguments = new Bundle();
            arguments.putString("action", action);
            arguments.putString("target", target);
            arguments.putString("message", message);
            setArguments(arguments);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            action = getArguments().getString("action");
            target = getArguments().getString("target");
            message = getArguments().getString("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(target.equalsIgnoreCase("point"))
                            {
                                // Yes to photos opens the camera; the flow continues once the
                                // camera returns and the user presses accept again.
                                if(action.equalsIgnoreCase("addImages"))
                                {((CollectPointActivity) getActivity()).openCamera();
                                    ((CollectPointActivity) getActivity()).photosRequested = true;
                                }

                                attributeDialog = new AttributeDialog("point", "direct");
                                // Yes to attributes opens the editor in indirect mode, so
                                // submitting it leads on to the save dialog.
                                if(action.equalsIgnoreCase("addattr"))
                                {
                                    attributeDialog = new AttributeDialog("point", "indirect");
                                    attributeDialog.show(getFragmentManager(), "Attribute");
                                }

                            }
                            // delpoint is checked regardless of target; its caller passes na.
                            if(action.equalsIgnoreCase("delpoint"))
                            {
                            	((CollectPointActivity) getActivity()).coordinatesText.setText("");
                                // Photo files of the point are deleted from the temp points folder
                                // by file name before the list is cleared and the badge reset to
                                // 0. A dialog rebuilt with a new activity finds no point until the
                                // session is resumed.
                                if(((CollectPointActivity) getActivity()).currentPoint != null
                                        && ((CollectPointActivity) getActivity()).currentPoint.isActive())
                                {
                                	boolean hasPhotoList = ((CollectPointActivity) getActivity()).photos != null;
                                	boolean hasPhotos = ((CollectPointActivity) getActivity()).photos.size()!=0;
                                	if(hasPhotoList | hasPhotos)
                                	{
                                		int count = ((CollectPointActivity) getActivity()).photos.size();
                                		int i;
                                		for (i=0;i<count;i++){
                                			CameraPhoto photo = ((CollectPointActivity) getActivity()).photos.get(i);
                                			String photoFile = photo.getPath();
                                			String photoFileName = (new File(photoFile)).getName();
                                			((CollectPointActivity) getActivity()).deleteLocalFile("photopoint", photoFileName);
                                			Log.d("Name file :", photoFileName);
                                			Log.d("Delete :", photoFile);
                                			
                                		}
                                        ((CollectPointActivity) getActivity()).updateImageBadge(((CollectPointActivity) getActivity()).imageBadge, 0);
                                		((CollectPointActivity) getActivity()).photos.clear();
                                	}
                                	
                                }
                                ((CollectPointActivity) getActivity()).counterPoint = 1;
                                ((CollectPointActivity) getActivity()).currentPoint = null;
	                            ((CollectPointActivity) getActivity()).rejectButton.setEnabled(false);
	                            ((CollectPointActivity) getActivity()).attributeButton.setEnabled(false);
	                            ((CollectPointActivity) getActivity()).cameraButton.setEnabled(false);
	                            ((CollectPointActivity) getActivity()).statusText.setText("First add a point");
	                            ((CollectPointActivity) getActivity()).acceptButton.setEnabled(false);
                                // With the point gone its temp file goes too, so no empty session
                                // is offered on the next launch.
                                ((CollectPointActivity) getActivity()).deleteTempPoint();
                            }

                        }
                    }).setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No to attributes goes straight to the save dialog; no to photos goes on to
                    // offerAttributesOrSave, which may still ask about attributes.
                    if(target.equalsIgnoreCase("point"))
                    {
                        if(action.equalsIgnoreCase("addattr"))
                            new SaveFileDialog().show(getActivity().getFragmentManager(), "Enter the file name and Save");
                        else if(action.equalsIgnoreCase("addImages")
                                && ((CollectPointActivity) getActivity()).currentPoint != null)
                        {
                            ((CollectPointActivity) getActivity()).offerAttributesOrSave();
                        }
                    }
                }
            }).setTitle(R.string.confirm_dialog_title);
            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    /**
     * Edits the desc and otherinfo attributes of currentPoint; in direct mode submitting only
     * updates the point, while in indirect mode it then opens the save dialog.
     */
    public static class AttributeDialog extends DialogFragment {
        Button submitButton;
        EditText descriptionField;
        EditText otherInfoField;
        String saveMode,pointKind;


        public AttributeDialog(){}

        public AttributeDialog(String pointKind, String saveMode)
        {
            this.pointKind = pointKind;
            this.saveMode = saveMode;
            // Kept in the arguments, which survive the dialog being rebuilt, e.g. on rotation.
            Bundle arguments = new Bundle();
            arguments.putString("pointKind", pointKind);
            arguments.putString("saveMode", saveMode);
            setArguments(arguments);
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            pointKind = getArguments().getString("pointKind");
            saveMode = getArguments().getString("saveMode");

            // Inflate the layout for this fragment
            final View view = inflater.inflate(R.layout.fragment_poly_attr_dialog,
                    container, false);
            // Taps outside do not close the dialog, so it ends only through submit.
            getDialog().setCanceledOnTouchOutside(false);
            submitButton = (Button) view.findViewById(R.id.submit);
            descriptionField = (EditText) view.findViewById(R.id.evdesc);
            otherInfoField = (EditText) view.findViewById(R.id.evOtherInfo);
            getDialog().setTitle("Attributes");

            // Get previous point attributes; a dialog rebuilt with a new activity finds no point
            // until the session is resumed.
            if ((pointKind.equalsIgnoreCase("point")) && ((CollectPointActivity) getActivity()).currentPoint != null
                    && (((CollectPointActivity) getActivity()).currentPoint.isSelected()))
            {
                try{
                    JSONObject tempJSON = ((CollectPointActivity) getActivity()).currentPoint.getJson();
                    descriptionField.setText(tempJSON.getString("desc"));
                    otherInfoField.setText(tempJSON.getString("otherinfo"));
                }catch(JSONException je) {
                    je.printStackTrace();
                }
            }
            // Watch for button clicks.
            submitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ((pointKind.equalsIgnoreCase("point")) && ((CollectPointActivity) getActivity()).currentPoint != null) {
                        try {

                            // Each empty field triggers its own alert, so both alerts can appear
                            // for one submit.
                            JSONObject attributes = new JSONObject();
                            if(!String.valueOf(descriptionField.getText()).equalsIgnoreCase(""))
                                attributes.put("desc", descriptionField.getText().toString());
                            else
                                ((CollectPointActivity) getActivity()).showAlert("Please Enter the description");
                            if(!String.valueOf(otherInfoField.getText()).equalsIgnoreCase(""))
                                attributes.put("otherinfo", otherInfoField.getText().toString());
                            else
                                ((CollectPointActivity) getActivity()).showAlert("Please enter other information");
                            boolean hasDescription = !String.valueOf(descriptionField.getText()).equalsIgnoreCase("");
                            boolean hasOtherInfo = !String.valueOf(otherInfoField.getText()).equalsIgnoreCase("");
                            // Attributes are stored only when both fields are non-empty; otherwise
                            // the point keeps whatever attributes it had.
                            if(hasDescription & hasOtherInfo)
                            {
                                ((CollectPointActivity) getActivity()).currentPoint.setJson(attributes);
                                ((CollectPointActivity) getActivity()).currentPoint.setSelected(true);
                            }
                            
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        // indirect mode opens the save dialog even when the attributes were not
                        // stored.
                        if (saveMode.equalsIgnoreCase("indirect")) {
                            SaveFileDialog save = new SaveFileDialog();
                            save.show(getActivity().getFragmentManager(), "Enter the file name and Save");
                        } 
                        
                    }
                    // The dialog closes on every submit, including one rejected for empty fields.
                    getDialog().dismiss();
                }
            });

            return view;
        }

    }

    /**
     * Asks for a file name and, through saveFile, exports the current point, moves its photos,
     * clears the temporary copies and closes the activity; the item-selection callbacks do
     * nothing.
     */
    public static class SaveFileDialog extends DialogFragment implements AdapterView.OnItemSelectedListener{

        EditText fileNameField;
        Button dismissButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            final View view = inflater.inflate(R.layout.fragment_single_button_dialog, container, false);
            getDialog().setCanceledOnTouchOutside(false);
            fileNameField = (EditText) view.findViewById(R.id.file_name);
            ArrayAdapter.createFromResource(getActivity(), R.array.circles_array, android.R.layout.simple_spinner_item)
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dismissButton = (Button) view.findViewById(R.id.dismiss);
            dismissButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is closed here only when saveFile returns true, which happens
                    // when there is no point; the success path dismisses it itself and finishes
                    // the activity, and an empty name leaves it open for another try.
                    if (saveFile())
                        getDialog().dismiss();

                }
            });
            return view;
        }

        private boolean saveFile() {

            if (!String.valueOf(fileNameField.getText()).equalsIgnoreCase("")) {

                // points is cleared and refilled with just the current point, so each save exports
                // exactly one point.
                if (((CollectPointActivity) getActivity()).currentPoint != null){
                    ((CollectPointActivity) getActivity()).points.clear();

                    ((CollectPointActivity) getActivity()).points.add(((CollectPointActivity) getActivity()).currentPoint);
                    ((CollectPointActivity) getActivity()).addPhotosToPoint("point");
                    final Calendar calendar = Calendar.getInstance();
                    final int currentMonth = calendar.get(Calendar.MONTH)+1;
                    // The timestamp suffix joins day, month, year, hour, minute and second without
                    // separators or zero padding.
                    String fileDate = "" + calendar.get(Calendar.DATE) + currentMonth + calendar.get(Calendar.YEAR)+calendar.get(Calendar.HOUR_OF_DAY)+calendar.get(Calendar.MINUTE)+calendar.get(Calendar.SECOND);
                    // The user's name plus that suffix is used both as the export name and as the
                    // photo folder name.
                    String fileName = fileNameField.getText().toString()+"_"+fileDate;
                    // The one-point list is wrapped in a PointList under the final name and handed
                    // to KmlExporter as a point export, and that name is then set as its label.
                    PointList pointList = new PointList(
                            fileName, ((CollectPointActivity) getActivity()).points);

                    ((CollectPointActivity) getActivity()).fileStore.exportPoints(
                            pointList, "point", fileName);
                    ((CollectPointActivity) getActivity()).fileStore.setLabel(fileName);

                    //copying to respective folder
                    int i,total;
                    // Photos are moved after the export, into the saved file's points folder, and
                    // their stored paths are updated.
                    total = ((CollectPointActivity) getActivity()).points.size();
                    for(i=0;i<total;i++)
                    {
                        Point point = ((CollectPointActivity) getActivity()).points.get(i);
                        ArrayList<CameraPhoto> photosPoint;
                        if(point.isActive())
                        {
                            photosPoint = point.getCameras();
                            if(photosPoint.size() != 0)
                                ((CollectPointActivity) getActivity()).movePhotosToFolder("point", photosPoint, fileName);
                        }
                    }



                    // After the toast the temp file and the temp photo folder are removed, so the
                    // next launch offers no resume.
                    Toast.makeText(((CollectPointActivity) getActivity()).context,
                            "File saved", Toast.LENGTH_LONG).show();
                    ((CollectPointActivity) getActivity()).deleteTempPoint();
                    ((CollectPointActivity) getActivity()).deleteTempDirectory();
                    getDialog().dismiss();
                    ((CollectPointActivity) getActivity()).finish();
                    return false;
                }
                else{
                    Toast.makeText(((CollectPointActivity) getActivity()).context,"No data to save. Please collect some data before saving",Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                Toast.makeText(((CollectPointActivity) getActivity()).context,"Enter the file name and save again",Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                   long arg3) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }

    /**
     * Averages the GAGAN differential fixes for ten seconds and then creates the point.
     */
    public class DifferentialCollector implements Runnable{
        /**
         * volatile because stop() may be called from the UI thread before a join as well as from
         * this thread itself.
         */
        private volatile boolean running = true;
        /**
         * Only GAGAN_DIFFERENTIAL is passed here; with that mode the loop aborts as soon as
         * GpsStatus reports a different mode.
         */
        String mode;

        DifferentialCollector(String mode){this.mode = mode;}
        public void stop(){
            running = false;
        }

        /**
         * Each pass while collecting takes one sample and then sleeps a second; once at least ten
         * seconds have passed since startTime the averaged point is built, roughly eleven samples
         * in all.
         */
        public void run(){
            while (running){
                try{
                    // Before collecting is set, or after it is cleared, the loop skips sampling;
                    // continue also bypasses the sleep.
                    if(!collecting) continue;
                    Calendar c = Calendar.getInstance();
                    // If the receiver leaves differential mode mid-collection, the averages are
                    // discarded, the user is warned, the add button is re-enabled and the loop
                    // ends without a point.
                    if(mode.equals("GAGAN_DIFFERENTIAL") && !GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL")){
                        // stop() is reached through the field, which holds this collector while it
                        // is the current one.
                        differentialCollector.stop();
                        avgLatitude = 0;
                        avgLongitude = 0;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vib.vibrate(800);
                                Toast.makeText(context,"Gagan out of differential! Try Again.",Toast.LENGTH_LONG).show();
                                addVertexButton.setEnabled(true);
                            }
                        });
                        break;
                    }
                    // Incremental mean: the old mean times the old count, plus the new sample,
                    // over the new count. The pre-increment inside this line is why the longitude
                    // line uses sampleCount-1 as its old count; e.g. a mean of 10.0 over 2 samples
                    // plus 13.0 gives (20+13)/3 = 11.0.
                    avgLatitude = (avgLatitude * sampleCount + GpsStatus.getLatitude())/(++sampleCount);
                    avgLongitude = (avgLongitude * (sampleCount-1) + GpsStatus.getLongitude())/(sampleCount);
                    // Altitude is not averaged; the latest sample's value is kept.
                    altitude = GpsStatus.getAltitude();
                    elapsedMillis = c.getTimeInMillis() - startTime;
                    if (elapsedMillis >= 10000 )
                    {
                        // Built in a local and published once filled, so a delete on the UI
                        // thread cannot null it between the setters.
                        Point currentPoint = new Point(pointType);
                        String pid = UUID.randomUUID().toString();
                        currentPoint.setLabel(pid);
                        currentPoint.setLat(String.valueOf(avgLatitude));
                        currentPoint.setLon(String.valueOf(avgLongitude));
                        currentPoint.setSource(String.valueOf(altitude));
                        pointReady = 1;
                        long pointTime = GpsStatus.getTime();
                        long pointDate = GpsStatus.getDate();

                        // Same two-digit splitting of date and time as the internal GPS branch.
                        String dateString = "" + pointDate/10000 + "-" + pointDate/100%100 + "-" + "20" + pointDate%100;
                        currentPoint.setDateFormat(dateString);
                        String timeString = "" + pointTime/10000+":";
                        if(pointTime/100%100<10)
                            timeString += "0";
                        timeString += pointTime/100%100 + ":";
                        if(pointTime%100<10)
                            timeString += "0";
                        timeString += pointTime%100;
                        currentPoint.setTimeFormat(timeString);
                        CollectPointActivity.this.currentPoint = currentPoint;
                        // Clearing collecting and stopping end the loop after this pass's sleep.
                        collecting = false;
                        differentialCollector.stop();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                statusText.setText("Accept Point?");
                                acceptButton.setEnabled(true);
                                rejectButton.setEnabled(true);
                                attributeButton.setEnabled(true);
                                cameraButton.setEnabled(true);
                                addVertexButton.setEnabled(true);
                                coordinatesText.setText("Latitude:"+new DecimalFormat("#0.00000").format(avgLatitude)+", Longitude:"+new DecimalFormat("#0.00000").format(avgLongitude));
                                Vibrator vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                vib.vibrate(800);
                                Toast.makeText(context, "Point Added!", Toast.LENGTH_SHORT).show();
                                saveTempPoint();
                                avgLatitude = 0;
                                avgLongitude = 0;
                            }
                        });


                    }
                    // The one-second sleep sets the spacing between samples.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends collection without building a point.
                    running = false;
                }
            }
        }
    }

}
