/*
 * Holds one recorded map point as Serializable data: coordinate, altitude and accuracy strings,
 * date and time, ids, an optional photo list and attribute JSON. The attributes are kept as the
 * text attrData and parsed again by getAttribute, getDesc and getOtherDetails on every call, so
 * edits to a returned JSONObject are lost unless passed back through setAttribute.
 */
package com.briderio.rrscs.smartgaganG2C.location;

import com.briderio.rrscs.smartgaganG2C.camera.Photo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Point implements Serializable{
    /**
     * Stays null until addPhotos is called, so getPhotos can return null.
     */
    private ArrayList<Photo> photos;
    private String Date = "DD-MM-YY";
    private String Latitude = "";
    private String Longitude = "";
    private String Accuracy;
    private String Time = "HH:MM:SS";
    private String attr = "nothing";
    private String Altitude = "";
    private String uniqueId;
    private int pid;
    /**
     * Changed only by setAttributeFlag; setAttribute does not touch it, so callers must update
     * both to keep them in step.
     */
    private boolean isSetAttr = false;
    private boolean imagesFlag = false;
    /**
     * Starts as an empty JSON object, so getDesc and getOtherDetails return "-" until attributes
     * with "desc" and "otherinfo" keys are set.
     */
    private String attrData = "{}";
    private String applicationId = "";

    public String getDate() {
        return Date;
    }

    public Point(int pId) {
        pid = pId;
    }

    public void setUniqueId(String uid){
        uniqueId = uid;
    }

    public String getUniqueId(){
        return uniqueId;
    }

    public int getId() {
        return pid;
    }

    public String getAccuracy(){
        return Accuracy;
    }

    public void setAccuracy(String arg){
        Accuracy = arg;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getAltitude() {
        return Altitude;
    }

    public String getTime() {
        return Time;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setLatitude(String latitude) {
        Latitude = latitude;
    }

    public void setLongitude(String longitude) {
        Longitude = longitude;
    }

    public void setTime(String time) {
        Time = time;
    }

    public void setAltitude(String altitude) {
        Altitude = altitude;
    }

    public void setId(int pId) {
        pid = pId;
    }

    public void setImagesFlag(boolean flag){
        imagesFlag = flag;
    }

    public boolean hasImagesFlag(){
        return imagesFlag;
    }


    /**
     * Replaces any earlier list with the caller's list itself rather than appending or copying, so
     * later changes to that list show through this point.
     */
    public void addPhotos(ArrayList<Photo> photos){
        this.photos = photos;
    }

    public ArrayList<Photo> getPhotos(){
        return photos;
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

    /**
     * Parses both strings as floats and formats each with five decimals, e.g. "12.3456789" and
     * "77.1" give "(12.34568, 77.10000)"; a non-numeric string makes Float.valueOf throw
     * NumberFormatException.
     */
    public String positionToString() {
        return "(" + new DecimalFormat("#0.00000").format(Float.valueOf(getLatitude())) +
                ", " + new DecimalFormat("#0.00000").format(Float.valueOf(getLongitude())) + ")";
    }

    /**
     * JSONObject.get throws JSONException when the "desc" key is absent, which the catch turns
     * into "-".
     */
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

    /**
     * Uses the raw coordinate strings, so unlike positionToString it does not throw on non-numeric
     * values.
     */
    public String toString() {
        return "Point " + pid + ": \n" +
                "Description: " + getDesc() + "\n" +
                "Other Info: " + getOtherDetails() + "\n" +
                "Co-ordinates: " + "(" + getLatitude() + "," + getLongitude() + ")";
    }
}
