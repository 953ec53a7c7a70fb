/*
 * Shows the photos of one record in a ViewFlipper and lets the user add photos through
 * CameraActivity, delete them, and return the result to the caller. onCreate reads the record id,
 * the mode (1 for polygon, anything else for point), any earlier photo list and the starting
 * counter from the Intent. It wires the three buttons, then calls showImages to build the flipper
 * from the list. The add button starts CameraActivity with request code 2, and onActivityResult
 * calls showImages again to add the returned photo. Delete removes the current photo from the
 * flipper, both lists and storage. Done and back return selectedPhotos, their count and the
 * counter value for the next capture.
 */
package com.briderio.rrscs.smartgaganG2C.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;

import java.io.File;
import java.util.ArrayList;

public class PhotoActivity extends AppCompatActivity {
    /**
     * pendingPhoto is built just before each camera launch. newPhoto holds the latest camera
     * result, and once it is set, showImages adds only that photo.
     */
    CameraPhoto pendingPhoto, newPhoto;
    File photoDir;
    ImageButton previousButton, nextButton;
    Animation inRightAnimation, outLeftAnimation,inLeftAnimation,outRightAnimation;
    ViewFlipper photoFlipper;
    String polygonId, pointId;
    FloatingActionButton addFab, doneFab,deleteFab;
    /**
     * photoCounter is the counter handed to the next capture and switches between 1 and 2.
     * deletedCounter keeps the counter of the most recently deleted photo so it can be reused.
     */
    int recordId, polygonRecordId, pointRecordId, imageCount, photoCounter, deletedCounter, camFlag, removedIndex;
    /**
     * photos holds every known photo and is replaced by the caller's list when one is given.
     * selectedPhotos holds, in flipper order, the photos shown for this record, and it is what the
     * activity returns.
     */
    ArrayList<CameraPhoto> photos = new ArrayList<>(), savedPhotos, selectedPhotos = new ArrayList<>();
    boolean photoDeleted = false;
    int captureMode = -1;

    /**
     * Reads the EXIF orientation tag and turns it into the clockwise rotation needed to show the
     * image upright. Any exception, such as an unreadable file, leaves degree at 0, so the image
     * is shown unrotated.
     */
    public static int getExifRotation(Context context, String imgPath) {
        int degree = 0;
        try {

            File file = new File(imgPath);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("Orientation", Integer.toString(orientation));

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                // Transpose gives 270, the same as ROTATE_270. Every other value, including the
                // remaining mirrored orientations, falls through to 0.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    degree = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    degree = 0;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Adds image views to the flipper and sets up the arrow listeners. If newPhoto is null, it
     * loads every photo in photos whose record id equals pid. Otherwise it adds only newPhoto.
     * Each image is decoded, rotated by its EXIF value and tagged with its CameraPhoto so that
     * confirmDelete can find it. The flipper then jumps to its last child. s is only logged.
     */
    private void showImages(int pid, String s) {
        Log.d("Set Images", s);
        photoFlipper = (ViewFlipper) findViewById(R.id.main_flipper);
        nextButton = (ImageButton) findViewById(R.id.next);
        previousButton = (ImageButton) findViewById(R.id.previous);

        imageCount = 0;
        int num = photos.size();
        Log.d("Image count :", Integer.toString(num));

        // setOnClickListener replaces any earlier listener, so calling this method again does not
        // stack handlers.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = photoFlipper.getDisplayedChild();
                int countChild = photoFlipper.getChildCount();
                Log.d("Set Images", "Child count" + Integer.toString(countChild));

                previousButton.setVisibility(View.VISIBLE);
                // The next arrow is hidden before the move onto the last child. For example, with
                // 2 children and current at 0, 0 equals 2-2, so next is hidden and showNext moves
                // to child 1.
                if (current == (countChild - 2)) {
                    nextButton.setVisibility(View.INVISIBLE);
                }

                // Already on the last child, so nothing moves.
                if (current == (countChild - 1)) {
                    photoFlipper.stopFlipping();
                    Log.d("Stop", "Animation");
                } else {
                    inRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
                    outLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
                    photoFlipper.setInAnimation(inRightAnimation);
                    photoFlipper.setOutAnimation(outLeftAnimation);
                    photoFlipper.showNext();
                }
            }
        });

        //add a click Listener to the button for showing the previous view. 
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = photoFlipper.getDisplayedChild();
                nextButton.setVisibility(View.VISIBLE);
                // This mirrors the next button: moving from child 1 to child 0 hides the previous
                // arrow first.
                if (current == 1) {
                    previousButton.setVisibility(View.INVISIBLE);
                }
                if (current == 0) {
                    photoFlipper.stopFlipping();
                    Log.d("Stop", "Animation");
                } else {
                    inLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                    outRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
                    photoFlipper.setInAnimation(inLeftAnimation);
                    photoFlipper.setOutAnimation(outRightAnimation);
                    photoFlipper.showPrevious();
                }
            }
        });
        // With no list, the camera opens with request code 2, and its result comes back through
        // onActivityResult.
        if (photos == null) {
            Toast.makeText(getApplicationContext(), "No photos exists, opening camera", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(getApplication(), CameraActivity.class);
            startActivityForResult(i, 2);
        } else {
            // No camera result yet in this activity, so the view is built from the whole list.
            if (newPhoto == null) {

                for (int x = 0; x < num; x++) {
                    CameraPhoto photo = photos.get(x);
                    int rid = photo.getRecordId();

                    // Filtering by record id means photos of other records stay in photos but are
                    // neither shown nor returned.
                    if (rid == pid) {
                        String imgPath = photo.getPath();
                        ImageView imageView = new ImageView(this);

                        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
                        int rotate = getExifRotation(PhotoActivity.this, imgPath);
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);
                        selectedPhotos.add(photo);
                        // The rotated copy swaps the dimensions when the rotation is 90 or 270
                        // degrees: a 4000x3000 bitmap with rotate 90 becomes 3000x4000.
                        imageView.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true));
                        imageView.setTag(photo);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        photoFlipper.addView(imageView);
                        int childCount = photoFlipper.getChildCount();
                        // Showing the last child puts the newest photo on screen, so
                        // updateNavButtons then sees current == tot-1.
                        photoFlipper.setDisplayedChild(childCount - 1);
                        Log.d("Unique id geo", "3" + Integer.toString(imageCount));

                    }

                }
                // With exactly one photo for the record, the next capture takes the other counter
                // value. A stored 2 gives 1, and any other value gives 2.
                if (selectedPhotos.size() == 1) {
                    CameraPhoto photo = selectedPhotos.get(0);
                    photoCounter = photo.getCounter();
                    Log.d("Set Images", " Path " + photo.getPath());
                    Log.d("Set Images","q.get " + Integer.toString(photoCounter));
                    if(photoCounter == 2){
                        photoCounter = 1;
                    }else{
                        photoCounter = 2;
                    }
                    Log.d("Set Images","q.set " + Integer.toString(photoCounter));
                }

            } else {
                // After a camera result the earlier photos are still children of the flipper, so
                // only the returned photo is added. It is added whatever its record id.
                String imgPath = newPhoto.getPath();
                ImageView imageView = new ImageView(this);

                Bitmap bmp = BitmapFactory.decodeFile(imgPath);
                int rotate = getExifRotation(PhotoActivity.this, imgPath);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                selectedPhotos.add(newPhoto);
                imageView.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true));
                imageView.setTag(newPhoto);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                photoFlipper.addView(imageView);
                int childCount = photoFlipper.getChildCount();
                photoFlipper.setDisplayedChild(childCount - 1);
                Log.d("Unique id geo", "327  " + Integer.toString(imageCount));

            }
            updateNavButtons();

        }
    }

    public void showAlert(String message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("ALERT");
        alertBuilder.setMessage(message);
        alertBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertBuilder.show();
    }

    /**
     * Asks for confirmation, then removes the displayed photo. It finds the photo through the
     * view's tag, and indexOf matches it by identity because CameraPhoto does not override equals.
     * Both photos and selectedPhotos must contain that same instance, which showImages and
     * onActivityResult arrange by adding one object to both lists and the tag.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Confirm");
        builder1.setMessage("Do you want to delete the current Image?");
        builder1.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // photoDeleted makes the next add reuse deletedCounter when one photo remains.
                photoDeleted = true;
                addFab.setEnabled(true);

                ImageView curr = (ImageView) photoFlipper.getCurrentView();
                CameraPhoto photo = (CameraPhoto) curr.getTag();
                CameraPhoto p;
                Log.d("Set path ", photo.getPath());
                removedIndex = photoFlipper.getDisplayedChild();
                // The index is read before the view is removed. After removal the flipper shows a
                // neighbouring child.
                photoFlipper.removeViewAt(removedIndex);
                deletedCounter = photo.getCounter();


                int ix = photos.indexOf(photo);

                p = photos.get(ix);
                Log.d("Set Photos del", p.getPath());
                photos.remove(ix);

                ix = selectedPhotos.indexOf(photo);

                p = selectedPhotos.get(ix);
                Log.d("Set Photos del", p.getPath());
                selectedPhotos.remove(ix);


                // The image file is deleted from storage. The boolean result of delete is not
                // checked.
                File pf = new File(photo.getPath());
                pf.delete();
                // Refreshes the arrows, since the removal changes both the child count and the
                // position.
                updateNavButtons();
            }
        });
        builder1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder1.show();
    }

    /**
     * Sets arrow visibility from the flipper position: both hidden for no or a single photo, only
     * "next" at the first, only "previous" at the last. At a middle position the buttons keep their
     * current state.
     */
    public void updateNavButtons() {
        int tot = photoFlipper.getChildCount();
        int current = photoFlipper.getDisplayedChild();
        if (tot <= 1) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            Log.d("Image", "Only one image");

        } else if (current == 0) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            Log.d("Image", "First image");
        } else if (current == (tot-1)) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            Log.d("Image", "Second image");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Clears the delete state so that a later add does not reuse an old
                // deletedCounter.
                photoDeleted = false;
                newPhoto = (CameraPhoto) data.getSerializableExtra("photo_cam");
                Log.d("ipath", newPhoto.getPath());
                // flag_cam chooses which record id goes to showImages: 1 means polygon, and any
                // other value, including the default -1, means point.
                camFlag = data.getIntExtra("flag_cam", -1);

                if (newPhoto != null) {
                    Log.d("Unique id geo", "196 " + newPhoto.getCounter());
                    Log.d("Set Images", "before" + Integer.toString(photos.size()));
                    photos.add(newPhoto);
                    // imageCount counts all of photos here, while the done and back handlers count
                    // only selectedPhotos.
                    imageCount = photos.size();
                    Log.d("Set Images", "after" + Integer.toString(photos.size()));

                }
                photoFlipper = (ViewFlipper) findViewById(R.id.main_flipper);
                if (camFlag == 1) {
                    showImages(polygonRecordId, "From oar - pol");
                } else {
                    showImages(pointRecordId, "From oar - point");
                }

            }
        }
    }
    @Override
    public void onBackPressed(){
        if(captureMode == 1) {
            Intent backIntent = new Intent();
            backIntent.putExtra("photos_obj", selectedPhotos);
            imageCount = selectedPhotos.size();
            Log.d("Set Images", "fab2 polygon " + selectedPhotos.size());
            backIntent.putExtra("num_images", imageCount);
            backIntent.putExtra("counter", photoCounter);
            Log.d("Images number fab2", Integer.toString(imageCount));
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        }else{
            Intent backIntent = new Intent();
            backIntent.putExtra("photos_point", selectedPhotos);
            imageCount = selectedPhotos.size();
            Log.d("Set Images", "fab2 point " + selectedPhotos.size());
            backIntent.putExtra("num_images_point", imageCount);
            backIntent.putExtra("counter", photoCounter);
            Log.d("Images number", "fab2 point" + Integer.toString(imageCount));
            setResult(Activity.RESULT_OK, backIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_coordinator);
        addFab = (FloatingActionButton) findViewById(R.id.fab);
        doneFab = (FloatingActionButton) findViewById(R.id.fab2);
        deleteFab = (FloatingActionButton) findViewById(R.id.fab3);
        photoFlipper = (ViewFlipper) findViewById(R.id.main_flipper);

        recordId = getIntent().getExtras().getInt("pid", -1);
        captureMode = getIntent().getIntExtra("flag", -1);

        savedPhotos = (ArrayList<CameraPhoto>) getIntent().getSerializableExtra("p_obj");
        Log.d("Set Photos 1", Integer.toString(selectedPhotos.size()));

        photoCounter = getIntent().getIntExtra("counter_p",1);
        if(savedPhotos != null) {
            Log.d("Set Photos temp", Integer.toString(savedPhotos.size()));
            // A list from the caller replaces the empty default, so earlier photos can be shown
            // and kept.
            photos = savedPhotos;
            Log.d("Set Images", "create" + photos.size());
        }


        Log.d("Set Images","counter" + Integer.toString(photoCounter));
        Log.d("Set Images", "Flag" + Integer.toString(captureMode));

        // Only flag 1 selects the polygon directory and record field. Any other value, including
        // the default -1, uses the point ones.
        if (captureMode == 1) {
            polygonRecordId = recordId;
            File f = Environment.getExternalStorageDirectory();
            photoDir = new File(f, "smaracg2c/temp/polygons");
        } else {
            pointRecordId = recordId;
            File f = Environment.getExternalStorageDirectory();
            photoDir = new File(f, "smaracg2c/temp/points");
        }
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most two photos: with 0 or 1 selected photos the add goes ahead, and with 2
                // the user is told to delete one first.
                if(selectedPhotos == null || selectedPhotos.size() < 2) {

                    // require a GPS fix from the last four seconds with an accepted source
                    if (GpsStatus.getLastFixTime() < System.currentTimeMillis() - 4000)
                        showAlert("No GPS signal! Please wait");
                    else if (GpsStatus.getMode().equals("INTERNALGPS")
                            || GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL")
                            || GpsStatus.getMode().equals("GAGAN_ACTIVE")) {
                        // pendingPhoto takes photoCounter as it stands now, and the deletion
                        // adjustment below changes only the "counter" extra. For a mode other than
                        // 0 or 1, pendingPhoto keeps its earlier value, which is null on first
                        // use.
                        if (captureMode == 1) {
                            Log.d("Unique id geo", "pp" + recordId);
                            pendingPhoto = new CameraPhoto(recordId, photoCounter);

                        } else if (captureMode == 0) {
                            pendingPhoto = new CameraPhoto(recordId, photoCounter);
                        }

                        Log.d("fab flag :", Integer.toString(captureMode));
                        Intent i = new Intent(getApplication(), CameraActivity.class);
                        // After a delete that leaves one photo, the freed counter is reused. For
                        // example, with photos numbered 1 and 2, deleting number 2 sets
                        // deletedCounter to 2, so 2 is sent again.
                        if (photoDeleted) {
                            if (selectedPhotos.size() == 1) {
                                photoCounter = deletedCounter;
                                Log.d("Set Images:", "photo count" + Integer.toString(deletedCounter));
                            }
                        }
                        Log.d("Set Images", "Counter photo " + Integer.toString(photoCounter));
                        i.putExtra("counter", photoCounter);
                        // The toggle runs after the value is sent: sending 2 leaves 1 for the next
                        // capture, and sending anything else leaves 2. So consecutive captures
                        // alternate.
                        if(photoCounter == 2){
                            photoCounter = 1;
                        }else{
                            photoCounter = 2;
                        }
                        i.putExtra("photo", pendingPhoto);
                        i.putExtra("flag", captureMode);
                        if (captureMode == 1) {
                            i.putExtra("id", polygonId);
                        } else if (captureMode == 0) {
                            i.putExtra("id", pointId);
                            Log.d("Unique geo id", "fab cam " + pointId);
                        }

                        // Request code 2 is the value onActivityResult checks before it accepts
                        // the returned photo.
                        startActivityForResult(i, 2);
                    } else {
                        showAlert("No GPS signal! Please wait");
                    }

                }else{
                    showAlert("Only two images can be added. Please delete existing image to add a new image");
                }
            }
        });
        // Ends the activity with the same result keys as onBackPressed, chosen by captureMode.
        doneFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (captureMode == 1) {
                    Intent backIntent = new Intent();
                    backIntent.putExtra("photos_obj", selectedPhotos);
                    imageCount = selectedPhotos.size();
                    Log.d("Set Images", "fab2 polygon " + selectedPhotos.size());
                    backIntent.putExtra("num_images", imageCount);
                    backIntent.putExtra("counter", photoCounter);
                    Log.d("Images number fab2", Integer.toString(imageCount));
                    setResult(Activity.RESULT_OK, backIntent);
                    finish();
                } else {
                    Intent backIntent = new Intent();
                    backIntent.putExtra("photos_point", selectedPhotos);
                    imageCount = selectedPhotos.size();
                    Log.d("Set Images", "fab2 point " + selectedPhotos.size());
                    backIntent.putExtra("num_images_point", imageCount);
                    backIntent.putExtra("counter", photoCounter);
                    Log.d("Images number", "fab2 point" + Integer.toString(imageCount));
                    setResult(Activity.RESULT_OK, backIntent);
                    finish();
                }
            }
        });
        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipper's child count decides whether there is anything to delete, so
                // confirmDelete is only reached while a photo is shown.
                if(photoFlipper.getChildCount() == 0){
                    Toast.makeText(getApplicationContext(),"No images exist",Toast.LENGTH_SHORT).show();
                }else {
                    confirmDelete();
                }
            }
        });

        Log.d("Set Images","here 3");

        // The initial list is shown only if the temp directory exists and the mode is 0 or 1.
        // Otherwise the flipper starts empty and updateNavButtons is not called.
        if (photoDir.exists()) {
            Log.d("Set Images","here 4");
            if (captureMode == 1) {
                showImages(polygonRecordId, "From create - pol");
            } else if (captureMode == 0) {
                showImages(pointRecordId, "From create - poin");
            }
        }

    }


}
