/*
 * Serializable record that pairs a record id and a counter with an image file path, so
 * PhotoActivity can pass it to and from other activities as an Intent extra.
 */
package com.briderio.rrscs.smartgaganG2C.camera;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraPhoto implements Serializable {
	private int recordId, counter;
	private String path;
	private static Bitmap thumbnail;
	private static List sharedList;
	private static ArrayList<String> recentPaths = new ArrayList<>();

	public CameraPhoto(int pid, int c) {
		recordId = pid;
		counter = c;
	}
	public int getCounter(){
		return this.counter;
	}

	/**
	 * The thumbnail is stored in a static field, so the last value set is shared by every instance
	 * and is not written when an instance is serialized.
	 */
	public void setThumbnail(Bitmap bmp) {
		thumbnail = bmp;
	}

	public void setPath(String p) {
		path = p;
	}

	public void setSharedList(List l) {
		sharedList = l;
	}

	public String getPath() {
		return path;
	}
	
	public int getRecordId() {
		return recordId;
	}
	
	
	 
}
