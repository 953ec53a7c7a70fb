/*
 * A polygon as an ordered array of vertex Points, with an index, format strings, selected and
 * active flags, a photo list and free-form attributes kept as JSON text. The JSON getters work as
 * in Point: getJson returns null if parsing fails, and the description getters return "-" when
 * their key is missing.
 */
package com.briderio.rrscs.smartgaganG2C.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.briderio.rrscs.smartgaganG2C.camera.CameraPhoto;

public class Polygon implements Serializable{
	
	private Point [] points;
	private int index;
	private String timeFormat = "HH:MM:SS", dateFormat = "DD-MM-YY";
	private String dateFormat2 = "DD-MM-YY", timeFormat2 = "HH:MM:SS";
	private String status = "nothing";
	private boolean selected = false;
	private String json = "{}";
	private ArrayList<CameraPhoto> cameras;
	private boolean active = false;
	private String info = "";
	private String label;
	
	public Polygon(int i, ArrayList<Point> points) {
		// Copies the list into an array, so later adds or removals in the caller's list do not
		// change the vertices; the Point objects themselves are shared.
		this.points = points.toArray(new Point[points.size()]);
		index = i;
		
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setCameras(ArrayList<CameraPhoto> cameras) {
		this.cameras = cameras;
	}
	
	/**
	 * Stores the text form; getJson, getDescription and getOtherInfo each parse it again on every
	 * call.
	 */
	public void setJson(JSONObject obj) {
		this.json = obj.toString();
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return active;
	}

	public ArrayList<CameraPhoto> getCameras() {
		return cameras;
	}
	
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}



	public void setSelected(boolean selected) {
		this.selected = selected;
	}



	public String getDateFormat() {
		return dateFormat;
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public String getTimeFormat() {
		return timeFormat;
	}




	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Returns a fresh copy; edits to it are not stored unless passed back through setJson.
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
	
	/**
	 * Returns the internal array itself, so writes to its slots change this polygon.
	 */
	public Point[] getPoints() {
		return points;
	}

	public int getIndex() {
		return index;
	}
	
	public String getDescription() {
		try {
			// A missing "desc" key throws JSONException, which gives "-".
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
		String pointsStr = "";
		// Adds one "(lat,lon)" line per vertex in order, e.g. two vertices give "(a,b)\n(c,d)\n".
		for(int i = 0; i < points.length; i++) {
			pointsStr += "("+points[i].getLat()+","+points[i].getLon()+")\n";
		}
		return "Polygon "+index+": \nDescription: " + getDescription() + "\nOther Info: " + getOtherInfo() + "\nCo-ordinates:\n\n" + pointsStr;
	}

}
