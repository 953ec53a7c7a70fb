/*
 * Pairs a file name with a fixed array of points and a settable date and time.
 */
package com.briderio.rrscs.smartgaganG2C.location;

import java.util.ArrayList;

public class PointsFileBuffer {
    private Point[] points;
    private String Date = "DD-MM-YY";
    private String Time = "HH:MM:SS";
    private String modDate = "DD-MM-YY";
    private String modTime = "HH:MM:SS";
    private String pFilename = "";

    public PointsFileBuffer(String fname, ArrayList<Point> pointArrList) {
        // toArray copies the list into a new array, so later additions or removals on the list do
        // not change points, though the Point objects themselves are shared.
        points = pointArrList.toArray(new Point[pointArrList.size()]);
        pFilename = fname;
    }

    public String getDate() {
        return Date;
    }

    public String getTime() {
        return Time;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setTime(String ptime) {
        Time = ptime;
    }

    public String getFileName() {
        return pFilename;
    }

    public Point[] getPoints() {
        return points;
    }
}
