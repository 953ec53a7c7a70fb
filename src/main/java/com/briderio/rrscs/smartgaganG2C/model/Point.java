/*
 * Holds one point: latitude and longitude as strings, an index fixed at construction, display
 * format strings, selected and active flags, a photo list, and free-form attributes kept as JSON
 * text. setJson turns the object into text and each reader parses it again. getDescription and
 * getOtherInfo return "-" when their key is missing, and getJson returns null if parsing fails.
 */
package com.briderio.rrscs.smartgaganG2C.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.briderio.rrscs.smartgaganG2C.camera.CameraPhoto;

public class Point implements Serializable{
	
	private String lat = "", lon = "";
	private int index;
	private String timeFormat = "HH:MM:SS", dateFormat = "DD-MM-YY", status = "nothing", source = "";
	private boolean selected = false, active = false;
	/**
	 * Starts as "{}", so before setJson the getters parse an empty object and the description
	 * getters return "-".
	 */
	private String json = "{}";
	private ArrayList<CameraPhoto> cameras;
	private String info = "";
	private String label;
	
	public Point(int i) {
		index = i;
		
	}
	
	

	public String getDateFormat() {
		return dateFormat;
	}
	public void setLabel(String label) {
		this.label = label;
	}


	public void setCameras(ArrayList<CameraPhoto> cameras) {
		this.cameras = cameras;
	}

	public void setJson(JSONObject obj) {
		// Stores obj's text, so later changes to obj are not seen here.
		this.json = obj.toString();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getIndex() {
		return index;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getSource() {
		return source;
	}
	

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isActive() {
		return active;
	}

	public ArrayList<CameraPhoto> getCameras() {
		return cameras;
	}

	public boolean isSelected() {
		return selected;
	}
	
	
	/**
	 * Builds a new object on each call, so edits to the result are not stored back; use setJson
	 * for that.
	 */
	public JSONObject getJson() {
		JSONObject res = null;
		try {
			res = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public String getCoordinateText() {
		// Float.valueOf throws NumberFormatException on the default "" or any non-numeric text.
		// Float keeps about seven significant digits, so "12.3456789" prints as 12.34568.
		return "(" + new DecimalFormat("#0.00000").format(Float.valueOf(getLat())) + ", " + new DecimalFormat("#0.00000").format(Float.valueOf(getLon())) + ")";
	}
	
	public String getDescription() {
		try {
			// get throws JSONException when the key is missing, which leads to the "-" fallback.
			return new JSONObject(json).get("desc").toString() ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "-";
	}
	
	public String getOtherInfo() {
		try {
			return new JSONObject(json).get("otherinfo").toString() ;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "-";
	}
	
	@Override
	public String toString() {
		// Uses the raw lat and lon strings, so unlike getCoordinateText it does not fail on empty
		// or non-numeric values.
		return "Point "+index+": \nDescription: " + getDescription() + "\nOther Info: " + getOtherInfo() + "\nCo-ordinates: ("+getLat()+","+getLon()+")";
	}

}
