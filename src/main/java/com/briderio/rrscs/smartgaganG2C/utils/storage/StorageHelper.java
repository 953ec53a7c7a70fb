/*
 * Manages files under external storage. Instance methods resolve paths against baseDir, captured
 * at construction. The static methods re-read the external storage directory each time and share
 * the static log fields, which stay null until initLogFile succeeds.
 */
package com.briderio.rrscs.smartgaganG2C.utils.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class StorageHelper
{
    File baseDir;
    public final Context context;
    static OutputStreamWriter logWriter;
    static File storageDir;
    static FileOutputStream logStream;
    static File logFile;

    public StorageHelper(Context context)
    {
        this.context = context;
        baseDir = Environment.getExternalStorageDirectory();
    }

    /**
     * Opens smaracg2c/log_test.txt without append, so any earlier content is truncated. An
     * IOException, such as one from a missing smaracg2c folder, leaves the writer null.
     */
    public static void initLogFile()
    {
        storageDir = Environment.getExternalStorageDirectory();

        try
        {
            logFile = new File(storageDir.getAbsolutePath() + "/smaracg2c/log_test.txt");
            logFile.createNewFile();
            logStream = new FileOutputStream(logFile);
            logWriter = new OutputStreamWriter(logStream);
        }
        catch(IOException ex)
        {

        }

    }

    public boolean createDirectory(final String relativePath)
    {


        // relativePath is appended as is, so it needs a leading separator: "/smaracg2c" gives
        // "<storage>/smaracg2c".
        File dir = new File(baseDir.getAbsolutePath() + relativePath);

        // Returns true when the directory already exists or when mkdirs created it together with
        // its parents.
        if(!dir.exists())
        {
            return dir.mkdirs();
        }

        else
        {
            return true;
        }



    }

    /**
     * Returns "nofile", "protected" (not writable), "failed" or "success". A non-empty directory
     * throws IllegalArgumentException instead.
     */
    public static String deleteFile(String relativePath) {

        String result = "";

        storageDir = Environment.getExternalStorageDirectory();

        File file = new File(storageDir.getAbsolutePath() + relativePath);

        if (!file.exists()) {
            result = "nofile";
        }

        else if (!file.canWrite())
        {
            result = "protected";
        }

        else if(file.isDirectory() && file.list().length > 0)
        {
            throw new IllegalArgumentException(
                    "Delete: directory not empty: " + relativePath);
        }

        else
        {
            if(!file.delete())
            {
                result = "failed";
            }

            else
            {
                result = "success";
            }
        }


        return result;

    }

}
