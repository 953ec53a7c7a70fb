/*
 * Creates, locates and deletes files and folders in two storage roots. The shared external storage
 * directory holds a log folder and any folder given to createFolder or fileDelete. The
 * app-specific external files directory holds point and polygon data under "points/" and
 * "polygons/", with photo variants under "temp/". The log fields are static, so all instances
 * share one writer, and logWriter stays null until initWriter has run. Instance methods need the
 * Context given to the constructor, and their folder deletions go through deleteRecursive.
 */
package com.briderio.rrscs.smartgaganG2C.utils.localstorage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class FileManager {
    /**
     * These three are replaced together by initWriter and are reachable without any FileManager
     * instance.
     */
    static FileOutputStream logOutputStream;
    static File logFile;
    static OutputStreamWriter logWriter;
    private final Context context;

    public FileManager(Context context) {
        // Keeping the application context avoids holding on to an Activity for as long as this
        // object lives.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true when the folder already exists or when mkdirs creates it along with any missing
     * parent folders, and false when creation fails.
     */
    public boolean createFolder(String fileLocation) {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, fileLocation);
        if (!folder.exists())
            return folder.mkdirs();
        return true;
    }

    public static void initWriter() {
        try {
            File root = Environment.getExternalStorageDirectory();
            File sPath = new File(root, "smaracg2c");

            if (!sPath.exists()) {
                sPath.mkdirs();
            }
            logFile = new File(sPath, "log_test.txt");
            // Opening the stream truncates the file, so each call starts the log empty; the
            // previous writer is closed before it is replaced.
            if (logWriter != null)
                logWriter.close();
            // createNewFile returns false for an existing file, and that result is ignored because
            // FileOutputStream opens the file either way.
            logFile.createNewFile();
            logOutputStream = new FileOutputStream(logFile);
            logWriter = new OutputStreamWriter(logOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and return "nofile", "protected", "success" or "failed", so a missing
     * path never reaches the write check.
     */
    public static String fileDelete(String filePath) {
        File root = Environment.getExternalStorageDirectory();
        File aFile = new File(root, filePath);

        if (!aFile.exists()) {
            return "nofile";
        }
        if (!aFile.canWrite()) {
            return "protected";
        }
        // Only direct children are removed here, so a folder whose subfolders still hold files
        // keeps content, fails its own delete and returns "failed".
        if (aFile.isDirectory()) {
            File[] files = aFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        return aFile.delete() ? "success" : "failed";
    }

    /**
     * Root for every "points/", "polygons/" and "temp/" path built below.
     */
    private File getBaseDir() {
        return context.getExternalFilesDir(null);
    }

    /**
     * Returns the names of the immediate subfolders only, skipping plain files, in the order
     * listFiles gives; the list is empty when "points/" is missing.
     */
    public List<String> getPointFolders() {
        List<String> folders = new ArrayList<>();
        File pointsDir = new File(getBaseDir(), "points");
        if (pointsDir.exists() && pointsDir.isDirectory()) {
            File[] children = pointsDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        folders.add(child.getName());
                    }
                }
            }
        }
        return folders;
    }

    /**
     * Only builds the path and does not check that it exists, e.g. ("a", "b") becomes
     * <base>/points/a/b.kml.
     */
    public File getPointKml(String folder, String fileName) {
        return new File(getBaseDir(), "points/" + folder + "/" + fileName + ".kml");
    }

    public File getPolygonKml(String folder, String fileName) {
        return new File(getBaseDir(), "polygons/" + folder + "/" + fileName + ".kml");
    }

    public File getPointFolder(String folder) {
        return new File(getBaseDir(), "points/" + folder);
    }

    public boolean deletePointFolder(String folder) {
        File dir = new File(getBaseDir(), "points/" + folder);
        return deleteRecursive(dir);
    }

    public boolean deletePolygonFolder(String folder) {
        File dir = new File(getBaseDir(), "polygons/" + folder);
        return deleteRecursive(dir);
    }

    /**
     * The type is matched ignoring case, e.g. "POLY" with "x/y.kml" deletes
     * <base>/polygons/x/y.kml. An unknown type returns false without touching storage.
     */
    public boolean deleteScopedFile(String filetype, String relativePath) {
        File target;
        if ("point".equalsIgnoreCase(filetype)) {
            target = new File(getBaseDir(), "points/" + relativePath);
        } else if ("poly".equalsIgnoreCase(filetype)) {
            target = new File(getBaseDir(), "polygons/" + relativePath);
        } else if ("photopoint".equalsIgnoreCase(filetype)) {
            target = new File(getBaseDir(), "temp/points/" + relativePath);
        } else if ("photopolygon".equalsIgnoreCase(filetype)) {
            target = new File(getBaseDir(), "temp/polygons/" + relativePath);
        } else {
            return false;
        }
        return deleteRecursive(target);
    }

    /**
     * Deletes children depth-first before their parent, since File.delete fails on a non-empty
     * directory. Child results are ignored, so any failure shows up as the final delete returning
     * false; a null or missing target also returns false.
     */
    private boolean deleteRecursive(File target) {
        if (target == null || !target.exists()) {
            return false;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return target.delete();
    }

}
