/*
 * Holds one recorded polygon as Serializable data: its vertex points, ids, date and time, an
 * optional photo list and attribute JSON kept as the text attrData. Attribute reads parse attrData
 * afresh on each call, as in Point, returning "-" from getDesc or getOtherDetails when the "desc"
 * or "otherinfo" key is missing.
 */
package com.briderio.rrscs.smartgaganG2C.location;

import com.briderio.rrscs.smartgaganG2C.camera.Photo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Polygon  implements Serializable {
    private Point[] vertices;
    private ArrayList<Photo> photos;
    private String Date = "DD-MM-YY";
    private String Time = "HH:MM:SS";
    private String modDate = "DD-MM-YY";
    private String modTime = "HH:MM:SS";
    private String uniqueId;
    private int pId;
    private String pAttr = "nothing";
    private boolean isSetAttr = false;
    private String attrData = "{}";
    private boolean imagesFlag = false;
    private String applicationId = "";

    public Polygon(int pid, ArrayList<Point> vertArrList) {
        // Copies the list into a new array, so later list changes do not alter the vertices,
        // though each Point is shared; a null list throws NullPointerException.
        vertices = vertArrList.toArray(new Point[vertArrList.size()]);
        pId = pid;
    }

    public void setUniqueId(String uid){
        uniqueId = uid;
    }

    public void setImagesFlag(boolean flag){
        imagesFlag = flag;
    }

    public boolean hasImagesFlag(){
        return imagesFlag;
    }


    /**
     * Keeps the caller's list itself and replaces any earlier one; photos stays null until this is
     * called.
     */
    public void addPhotos(ArrayList<Photo> photos){
        this.photos = photos;
    }

    public ArrayList<Photo> getPhotos(){
        return photos;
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

    public void setAttributeFlag(boolean flg){
        isSetAttr = flg;
    }

    public boolean isSetAttribute(){
        return isSetAttr;
    }

    public void setAttribute(JSONObject jsonObj){
        attrData = jsonObj.toString();
    }

    public void setApplicationId(String arg){
        applicationId = arg;
    }

    public String getApplicationId(){
        return applicationId;
    }

    /**
     * Returns null, not an empty object, if attrData fails to parse.
     */
    public JSONObject getAttribute(){
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(attrData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    public Point[] getVertices() {
        return vertices;
    }

    /**
     * Builds one "(lat,lon)" line per vertex from the raw strings, e.g. two vertices give
     * "(1,2)\n(3,4)\n", placed after a blank line under the Co-ordinates heading.
     */
    public String toString() {
        String latlng = "";
        for(int i=0; i<vertices.length; i++)
            latlng += "(" + vertices[i].getLatitude() + "," + vertices[i].getLongitude() + ")\n";
        return "Polygon " + pId + ": \n" +
                "Description: " + getDesc() + "\n" +
                "Other Info: " + getOtherDetails() + "\n" +
                "Co-ordinates:\n" + "\n" + latlng;
    }

    public int getId(){
        return pId;
    }


    public String getDesc() {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(attrData);
            return jsonObj.get("desc").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "-";
        }

    }

    public String getOtherDetails() {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(attrData);
            return jsonObj.get("otherinfo").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "-";
        }
    }
}
