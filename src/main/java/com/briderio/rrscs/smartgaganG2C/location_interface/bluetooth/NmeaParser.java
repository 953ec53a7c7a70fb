/*
 * Parses NMEA sentences into one GpsData instance that persists across calls, so each sentence
 * updates only the fields its handler knows and the rest keep earlier values. parse strips the
 * "$" and the "*hh" checksum, splits on commas and looks up a handler by sentence type. parts[0]
 * is the type, so handler indices match NMEA field numbers.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface.bluetooth;

import android.util.Log;

import com.briderio.rrscs.smartgaganG2C.location_interface.GpsData;

import java.util.HashMap;
import java.util.Map;

public class NmeaParser {

	/**
	 * Static, but every constructor refills it with new handler instances under the same keys.
	 */
	private static final Map<String, SentenceHandler> handlers = new HashMap<String, SentenceHandler>();

	public NmeaParser() {
		handlers.put("GPGGA", new GgaHandler());
		handlers.put("GPGLL", new GllHandler());
		handlers.put("GPRMC", new RmcHandler());
		handlers.put("GPRMZ", new RmzHandler());
		handlers.put("GPVTG", new VtgHandler());
	}

	/**
	 * Reads ddmm.mmmm: "1724.5000" gives 17 + 24.5/60 = 17.4083, and a direction starting with S
	 * negates it. Longitude does the same with three degree digits.
	 */
	static double parseLatitude(String str, String dirn) {
		double v = Double.parseDouble(str.substring(2))/60.0 + Double.parseDouble(str.substring(0, 2));
		return dirn.startsWith("S") ? -v : v;
	}

	static double parseLongitude(String str, String dirn) {
		double v = Double.parseDouble(str.substring(3))/60.0 + Double.parseDouble(str.substring(0, 3));
		return dirn.startsWith("W") ? -v : v;
	}

	interface SentenceHandler {
		boolean handle(String[] parts, GpsData fix);
	}

	class GgaHandler implements SentenceHandler {
		public boolean handle(String[] parts, GpsData fix) {
			Log.d("BLUETOOTHLOLOL","GPGGA");  
			fix.time = Float.parseFloat(parts[1]);
			fix.latitude = parseLatitude(parts[2], parts[3]);
			fix.longitude = parseLongitude(parts[4], parts[5]);
			fix.fixQuality = Integer.parseInt(parts[6]);
			fix.altitude = Float.parseFloat(parts[9]);
			return true;
		}
	}

	class GllHandler implements SentenceHandler {
		public boolean handle(String[] parts, GpsData fix) {
			Log.d("BLUETOOTHLOLOL","GPGGL");
			fix.latitude = parseLatitude(parts[1], parts[2]);
			fix.longitude = parseLongitude(parts[3], parts[4]);
			fix.time = Float.parseFloat(parts[5]);
			return true;
		}
	}

	class RmcHandler implements SentenceHandler {
		public boolean handle(String[] parts, GpsData fix) {
			Log.d("BLUETOOTHLOLOL","GPRMC");
			// A V status marks the fix invalid and returns false, so parse skips updateFixFlag.
			// Field 12 set to A or D sets the differential flag, and any other value leaves it
			// unchanged.
			if (parts[2].equals("V")) {
				fix.valid = false;
				return false;
			} else {
				if(parts[12].equals("A")) fix.differential = false;
				if(parts[12].equals("D")) fix.differential = true;
				fix.valid = true;
				fix.time = Float.parseFloat(parts[1]);
				fix.latitude = parseLatitude(parts[3], parts[4]);
				fix.longitude = parseLongitude(parts[5], parts[6]);
				fix.speed = Float.parseFloat(parts[7]);
				fix.date = Long.parseLong(parts[9]);
				fix.heading = Float.parseFloat(parts[8]);
				return true;
			}
		}
	}

	class VtgHandler implements SentenceHandler {
		public boolean handle(String[] parts, GpsData fix) {
			Log.d("BLUETOOTHLOLOL","GPVTG");
			fix.speed = Float.parseFloat(parts[5]);
			return true;
		}
	}

	class RmzHandler implements SentenceHandler {
		public boolean handle(String[] parts, GpsData fix) {
			Log.d("BLUETOOTHLOLOL","GPRMZ");
			fix.altitude = Float.parseFloat(parts[1]);
			return true;
		}
	}

	GpsData fix = new GpsData();

	/**
	 * A handler exception, such as one from a short sentence or an empty numeric field, is only
	 * logged, and the fields assigned before the failure are kept. Lines not starting with "$"
	 * return the fix untouched.
	 */
	public GpsData parse(String sentence) {

		if (sentence.startsWith("$")){
			String[] parts = sentence.substring(1).split("\\*")[0].split(",");
			String sentenceType = parts[0];
			if (handlers.containsKey(sentenceType)) {
				try {
					Log.d("BLUTOOTHROFL",sentenceType);
					Log.d("BLUTOOTHROFL",sentence);
					if (!handlers.get(sentenceType).handle(parts, fix)) return fix;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			fix.updateFixFlag();
		}

		return fix;
	}

}
