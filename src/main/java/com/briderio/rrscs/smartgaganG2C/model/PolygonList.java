/*
 * A named, fixed set of polygons. The constructor copies the list into an array, so later list
 * changes are not seen. getPolygons returns that array itself, and the Polygon objects are shared.
 */
package com.briderio.rrscs.smartgaganG2C.model;

import java.util.ArrayList;

public class PolygonList {
	private Polygon [] polygons;
	private String dateFormat = "DD-MM-YY", timeFormat = "HH:MM:SS";
	private String dateFormat2 = "DD-MM-YY", timeFormat2 = "HH:MM:SS";
	private String name = "";
	
	public PolygonList(String name, ArrayList<Polygon> polygons) {
		this.polygons = polygons.toArray(new Polygon[polygons.size()]);
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public Polygon[] getPolygons() {
		return polygons;
	}

}
