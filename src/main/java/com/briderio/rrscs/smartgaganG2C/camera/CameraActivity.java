package com.briderio.rrscs.smartgaganG2C.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the camera app for a picture for PhotoActivity. The extras "photo" (the CameraPhoto to
 * fill), "flag" (1 polygon, 0 point) and "counter" come in; the picture is saved as a JPEG under
 * smaracg2c/temp/polygons or smaracg2c/temp/points, its path is set on the photo, and the photo
 * and flag go back as "photo_cam" and "flag_cam".
 */
public class CameraActivity extends Activity {
    static final int CAPTURE_REQUEST = 1;
    CameraPhoto photo;
    int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = (CameraPhoto) getIntent().getSerializableExtra("photo");
        flag = getIntent().getIntExtra("flag", 0);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST) return;
        Bitmap picture = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (picture == null || photo == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(),
                flag == 1 ? "smaracg2c/temp/polygons" : "smaracg2c/temp/points");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_"
                + getIntent().getIntExtra("counter", photo.getCounter()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("CameraActivity", "could not save the picture", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        photo.setPath(file.getAbsolutePath());
        Intent result = new Intent();
        result.putExtra("photo_cam", photo);
        result.putExtra("flag_cam", flag);
        setResult(RESULT_OK, result);
        finish();
    }
}
