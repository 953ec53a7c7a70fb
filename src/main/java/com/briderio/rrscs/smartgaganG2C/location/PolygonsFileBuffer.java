/*
 * Pairs a file name with a fixed array of polygons and a settable date and time.
 */
package com.briderio.rrscs.smartgaganG2C.location;

import java.util.ArrayList;

public class PolygonsFileBuffer {
    private String Date = "DD-MM-YY";
    private String Time = "HH:MM:SS";
    private String modDate = "DD-MM-YY";
    private String modTime = "HH:MM:SS";
    private String pFilename = "";
    private Polygon[] polygons;

    public PolygonsFileBuffer(String fname, ArrayList<Polygon> polyArrList) {
        // toArray copies the list into a new array, so later changes to the list leave polygons
        // unchanged, while the Polygon objects stay shared.
        polygons = polyArrList.toArray(new Polygon[polyArrList.size()]);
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

    public Polygon[] getPolygons() {
        return polygons;
    }
}
