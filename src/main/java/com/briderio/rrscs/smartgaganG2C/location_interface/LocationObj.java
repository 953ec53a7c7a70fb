/*
 * Keeps the latest location fix in static fields shared by every caller in the process;
 * updateLocation writes them together and stamps LastUpdate, while the getters and getDateandTime
 * read whatever was last written.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

import android.util.Log;

import com.briderio.rrscs.smartgaganG2C.gps.GPSFragment;

import java.util.ArrayList;
import java.util.Date;

public class LocationObj {
    public static double Latitude = 0;
    public static double Longitude = 0;
    public static float Altitude = 0;
    public static float Accuracy = 0;
    public static float Velocity = 0;
    public static long Time = 0;
    public static long Date = 0;
    public static Date date;
    /**
     * Stays -4001 until the first updateLocation, then holds the wall-clock milliseconds of the
     * latest update.
     */
    public static long LastUpdate = -4001;
    public static String Method = "";
    public static String GaganStatus = "";


    public static double getLatitude() {
        return Latitude;
    }

    public static double getLongitude() {
        return Longitude;
    }

    public static float getAltitude() {
        return Altitude;
    }

    public static float getAccuracy() {
        return Accuracy;
    }

    public static float getSpeed() {
        return Velocity;
    }

    public static long getTime() {
        return Time;
    }
    public static long getDate() {
        return Date;
    }


    public static long getLastUpdate() {
        return LastUpdate;
    }

    public static String getMethod() {
        return Method;
    }

    public static String getGaganStatus() {
        return GaganStatus;
    }

    public static void updateLocation(double lat, double lon, float altitude, float accuracy,
                                      float speed, long time, String method, String gaganStatus) {
        Latitude = lat;
        Longitude = lon;
        Altitude = altitude;
        Accuracy = accuracy;
        Velocity = speed;
        // Both values come from the same epoch argument via GPSFragment, and getDateandTime reads
        // them as packed decimal numbers.
        Time = GPSFragment.getLongTimeFromEpoch(time);
        Date = GPSFragment.getLongDateFromEpoch(time);
        Method = method;
        GaganStatus = gaganStatus;
        LastUpdate = System.currentTimeMillis();
        Log.d("LocationObj", "Updated: Lat=" + lat + " Lon=" + lon + " Alt=" + altitude + " Acc="
                + accuracy + " Speed=" + speed + " Time=" + Time + " Date=" + Date + " Method=" + method + " GaganStatus=" + gaganStatus);
    }

    /**
     * Returns null while Time is 0, including before any update; otherwise splits Date into day,
     * month and two-digit year and Time into hours, minutes and seconds, e.g. Date 150324 and Time
     * 93005 give "15-3-2024" and "9:30:05".
     */
    public static ArrayList<String> getDateandTime(){
        if(Time!=0) {
            ArrayList<String> dateandtime = new ArrayList<String>();
            long tempDate = getDate();
            String da = ""+tempDate/10000L+"-"+tempDate/100L%100L+"-20"+tempDate%100L;
            long tempTime  = getTime();
            String time = ""+tempTime/10000L + ":";
            // Only minutes and seconds are zero-padded; hours, day and month are not.
            if(tempTime/100L%100L<10L)
                time +="0";
            time = time+tempTime/100L%100L +  ":";
            if(tempTime%100L<10L)
                time+="0";
            time = time+tempTime%100L;
            dateandtime.add(da);
            dateandtime.add(time);
            Log.d("DATEANDTIME", dateandtime + "");
            return dateandtime;

        } else{
            return null;
        }
    }

}
