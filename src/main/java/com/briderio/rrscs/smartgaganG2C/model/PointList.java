/*
 * A named, fixed set of points. The constructor copies the list into an array, so later changes to
 * the list are not seen, but the Point objects are shared.
 */
package com.briderio.rrscs.smartgaganG2C.model;

import java.util.ArrayList;

public class PointList {
	private Point [] points;
	private String dateFormat = "DD-MM-YY", timeFormat = "HH:MM:SS";
	private String dateFormat2 = "DD-MM-YY", timeFormat2 = "HH:MM:SS";
	private String name = "";
	
	public PointList(String name, ArrayList<Point> points) {
		this.points = points.toArray(new Point[points.size()]);
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Point[] getPoints() {
		return points;
	}

}
