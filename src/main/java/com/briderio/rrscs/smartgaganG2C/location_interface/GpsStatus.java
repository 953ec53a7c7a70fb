/*
 * Static, process-wide store of the latest position, time, date, mode and status text, written by
 * BluetoothConnector and MyLocationService and read through the getters.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

import android.util.Log;

import java.util.ArrayList;

public class GpsStatus {
	public static double latitude, longitude;
	public static float speed, altitude, heading, accuracy;
	/**
	 * time and date hold hhmmss and ddmmyy as decimal numbers, already shifted by applyFix.
	 */
	public static long time, date, lastFixTime = -4001;
	public static String mode = "", status="";
	
	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	public static float getSpeed() {
		return speed;
	}

	public static float getAccuracy() {
		return accuracy;
	}

	public static float getAltitude() {
		return altitude;
	}

	public static long getTime() {
		return time;
	}

	public static long getDate() {
		return date;
	}

	public static long getLastFixTime() {
		return lastFixTime;
	}

	public static String getMode() {
		return mode;
	}

	public static String getStatus() {
		return status;
	}

		
	/**
	 * Splits date ddmmyy and time hhmmss into display strings, padding only minutes and seconds:
	 * date 10223 and time 512 give "1-2-2023" and "0:05:12". It returns null while time is still
	 * 0.
	 */
	public static ArrayList<String> getDateTimeStrings() {
		ArrayList<String> datetimeStrings = null;
		if(time!=0L){
			datetimeStrings = new ArrayList<String>();
			String datestring = "", timestring = "";
			
			long dateinfo = getDate();
			datestring += dateinfo/10000 + "-" + (dateinfo/100)%100 + "-20" + (dateinfo%100);
			
			long timeinfo = getTime();
			timestring += timeinfo/10000 + ":"; 
			timestring += (timeinfo/100)%100 < 10 ? "0" : ""; timestring += (timeinfo/100)%100 + ":"; 
			timestring += timeinfo%100 < 10 ? "0" : ""; timestring += timeinfo%100;	
			
			datetimeStrings.add(datestring); datetimeStrings.add(timestring);
			Log.d("DATEANDTIME", "" + datetimeStrings);
		}
		return datetimeStrings;
    }
}
