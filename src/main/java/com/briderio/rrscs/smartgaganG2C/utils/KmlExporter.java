/*
 * Turns lists of points or polygons into KML documents. An XmlSerializer writes each document into
 * a StringWriter, which is saved as name.kml under /smaracg2c/points or /smaracg2c/polygons plus
 * folderName on external storage. The saved file is then read back, encrypted and encoded by
 * FileEncryptor, and written next to it as name_encrypted.txt. Every Placemark carries
 * ExtendedData with the user's appno, date, time, feature type, optional JSON fields and photo
 * names, and AppNumberParser reads the appno back. Any failure during an export is rethrown
 * unchecked.
 */
package com.briderio.rrscs.smartgaganG2C.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.model.PointList;
import com.briderio.rrscs.smartgaganG2C.model.Polygon;
import com.briderio.rrscs.smartgaganG2C.model.PolygonList;
import com.briderio.rrscs.smartgaganG2C.camera.CameraPhoto;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.crypto.FileEncryptor;
import com.briderio.rrscs.smartgaganG2C.utils.network.NetworkManager;
import com.briderio.rrscs.smartgaganG2C.utils.storage.StorageHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * KML EXPORTER
 * - this class provides functionality to save KML files using the points and polygon data
 * - allows to save KML file
 */

public class KmlExporter {

	public final Context context;
	private int index;
	private String label;

	private NetworkManager networkManager;
	/**
	 * Each export uses this one encryptor to read back the saved KML, encrypt it and write the
	 * encoded copy.
	 */
	private FileEncryptor encryptor = new FileEncryptor();
	JSONArray jsonCache = null;

	/**
	 * Constructor
	 * 
	 * @param c
	 */
	public KmlExporter(Context c) {
		this.context = c;

		this.networkManager = new NetworkManager(this.context);
		// The StorageHelper is created only for what its constructor does; no reference to it is
		// kept.
		new StorageHelper(this.context);
	}

	/**
	 * GETTERS & SETTERS
	 */

	public String getLabel() {
		return this.label;
	}

	/**
	 * methods for the Export method
	 * - convert PointList resource to KML format and saves on external storage
	 * - writes the extended json data and photo names of each point into the KML
	 * - saves an encoded copy of the KML file next to it
	 * 
	 * @param pointList
	 * 
	 * @return String
	 */
	@SuppressWarnings("static-access")
	public String exportPoints(PointList pointList, String featureType, String folderName) {
		// Builds the whole document in memory first, then writes it to a .kml file and writes an
		// encoded copy of that file next to it.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		int i=0;
		// A null list returns an empty string and writes no files.
		if ((pointList == null)) {
			return writer.toString();
			
		}
		// The list name becomes the base name of both output files, so a list named "walk" gives
		// walk.kml and walk_encrypted.txt.
		String fileName = pointList.getName();
		
		
		

			Point[] points = pointList.getPoints();
	
			try {
				serializer.setOutput(writer);
				// Write <?xml declaration with encoding (if encoding not
				// null) and standalone flag (if standalone not null)
				serializer.startDocument("UTF-8", true);
	
				serializer.startTag("", "kml");
				// The KML namespace is written as a plain xmlns attribute, not declared through
				// the serializer's prefix support.
				serializer.attribute("", "xmlns",
						"http://www.opengis.net/kml/2.2");
				
				serializer.startTag("", "Document");
				serializer.startTag("", "name");
				serializer.text("Gagan point");
				serializer.endTag("", "name");
				
				serializer.startTag("", "description");
				serializer.text("Test description");
				serializer.endTag("", "description");
				
				
				// The two styles and the StyleMap below pair the normal and highlight icon states.
				// Each Placemark refers to that map through #exampleStyleMap.
				serializer.startTag("", "Style");
				serializer.attribute("", "id", "highlightPlacemark");
					serializer.startTag("", "IconStyle");
						serializer.startTag("", "Icon");
							serializer.startTag("", "href");
							serializer.text("http://maps.google.com/mapfiles/kml/paddle/red-stars.png");
							serializer.endTag("", "href");
						serializer.endTag("", "Icon");
					serializer.endTag("", "IconStyle");
				serializer.endTag("", "Style");
				
				serializer.startTag("", "Style");
				serializer.attribute("", "id", "normalPlacemark");
					serializer.startTag("", "IconStyle");
						serializer.startTag("", "Icon");
							serializer.startTag("", "href");
							serializer.text("http://maps.google.com/mapfiles/kml/paddle/wht-blank.png");
							serializer.endTag("", "href");
						serializer.endTag("", "Icon");
					serializer.endTag("", "IconStyle");
				serializer.endTag("", "Style");
				
				
				serializer.startTag("", "StyleMap");
				serializer.attribute("", "id", "exampleStyleMap");
					serializer.startTag("", "Pair");
						serializer.startTag("", "key");
						serializer.text("normal");
						serializer.endTag("", "key");
						serializer.startTag("", "styleUrl");
						serializer.text("#normalPlacemark");
						serializer.endTag("", "styleUrl");
					serializer.endTag("", "Pair");
				
					serializer.startTag("", "Pair");
						serializer.startTag("", "key");
						serializer.text("highlight");
						serializer.endTag("", "key");
						serializer.startTag("", "styleUrl");
						serializer.text("#highlightPlacemark");
						serializer.endTag("", "styleUrl");
					serializer.endTag("", "Pair");
				serializer.endTag("", "StyleMap");
				
				
				
				
				// Writes one Placemark per point, in array order, all with the same name, "test".
				for (i = 0; i < points.length; i++) {
	
					Point singlePoint = points[i];
					String latString = singlePoint.getLat();
					String longString = singlePoint.getLon();
					// The third coordinate written for each point is whatever getSource returns.
					String altString = singlePoint.getSource();
	
					serializer.startTag("", "Placemark");
						serializer.startTag("", "name");
						serializer.text("test");
						serializer.endTag("", "name");
						
						
						serializer.startTag("", "styleUrl");
						serializer.text("#exampleStyleMap");
						serializer.endTag("", "styleUrl");
						
						serializer.startTag("", "ExtendedData");
							serializer.startTag("", "Data");
								serializer.attribute("", "name", "appno");
								serializer.startTag("", "value");
								// Every Placemark gets the same appno from User. AppNumberParser
								// keeps the last one it meets, which is the same value.
								String appno = User.getUserAppNo();
								serializer.text(appno);
								serializer.endTag("", "value");
							serializer.endTag("", "Data");
							
		
							
							serializer.startTag("", "Data");
								serializer.attribute("", "name", "date");
								serializer.startTag("", "value");
								String dateFormat = singlePoint.getDateFormat();
								serializer.text(dateFormat);
								serializer.endTag("", "value");
							serializer.endTag("", "Data");
							
							
							
							serializer.startTag("", "Data");
								serializer.attribute("", "name", "time");
								serializer.startTag("", "value");
								
								serializer.text(singlePoint.getTimeFormat());
								serializer.endTag("", "value");
							serializer.endTag("", "Data");
							
							serializer.startTag("", "Data");
								serializer.attribute("", "name", "featuretype");
								serializer.startTag("", "value");
								
								serializer.text("point");
								serializer.endTag("", "value");
							serializer.endTag("", "Data");
							
							// handling JSON extended data points
							
							if (((singlePoint.getJson().length() != 0) | singlePoint.isActive())) {
							if(singlePoint.getJson().length() != 0){
								
								JSONObject currentExtData = singlePoint.getJson();
								
												
								// getString throws when "otherinfo" is missing. The catch below
								// then rethrows it, and because the file is only saved after the
								// loop, no .kml is written for the whole list.
								String otherInfo = currentExtData.getString("otherinfo");		
		
									serializer.startTag("", "Data");
									serializer.attribute("", "name", "others");
									serializer.startTag("", "value");
									serializer.text(otherInfo);
									serializer.endTag("", "value");
								serializer.endTag("", "Data");
							}
							
							// handling images data points
							
							if (singlePoint.isActive()) {
								
									serializer.startTag("", "Data");
									serializer.attribute("", "name", "images");
									
									 // Every photo of an active point becomes one value inside a
									 // single images Data element, so an active point with no
									 // photos writes an empty images element.
									 ArrayList<CameraPhoto> photoCache = singlePoint.getCameras();
								        
								        for (int j = 0; j < photoCache.size(); j++) {
								        	CameraPhoto currentPhoto = photoCache.get(j);
											String currentPhotoPath = currentPhoto.getPath();
								        	Log.d("xml handler", "xoxopoint: " + currentPhotoPath);
								        	
											// Only the last path component is kept; the photo's
											// directory does not appear in the KML.
											File f = new File(currentPhotoPath);
											String imageFullName  = f.getName();
											
											
											// Each photo is recorded as folderName plus "-" plus the file
											// name, for example folderName "g1" and "/x/IMG_1.jpg" give
											// "g1-IMG_1.jpg". An inactive point writes no images
											// entry at all.
											String thisPhotoName = folderName+"-"+imageFullName;
											serializer.startTag("", "value");
											serializer.text(thisPhotoName);
											Log.d("xml handler", imageFullName);
											Log.d("xml handler", thisPhotoName);
											serializer.endTag("", "value");
								        }
		
								serializer.endTag("", "Data");
							
						    }
							}
							
						serializer.endTag("", "ExtendedData");
							
						
						
						serializer.startTag("", "description");
						serializer.text("point data");
						serializer.endTag("", "description");
	
						serializer.startTag("", "Point");
							serializer.startTag("", "coordinates");
							// KML expects longitude first. For example, lat "28.6", lon "77.2" and
							// source "0" are written as "77.2,28.6,0".
							serializer.text(
									longString + "," 
											+ latString + ","
											+ altString
									);
							
							// The trailing space is the separator between coordinate tuples, which
							// matters in the polygon ring where several tuples share one
							// coordinates element.
							serializer.text(" ");
							serializer.endTag("", "coordinates");
						serializer.endTag("", "Point");
						
						
					serializer.endTag("", "Placemark");
					
				}
				
				serializer.endTag("", "Document");
				
				serializer.endTag("", "kml");
	
				// endDocument closes any open tags and flushes everything into the StringWriter
				// before its text is saved.
				serializer.endDocument();
	
				// save the KML file and its encoded copy
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/smaracg2c/points/" + folderName + "/" + fileName + ".kml");
				// The return value of mkdirs is not checked. If the folders cannot be made, the
				// FileWriter below throws and the catch rethrows it.
				file.getParentFile().mkdirs();
				// The writer replaces any earlier file, so exporting again under the same folderName and
				// name leaves one well-formed document.
				FileWriter fw = new FileWriter(file, false);
				fw.write(writer.toString());
				fw.close();
	
				// The encoded copy is made by reading back the file just written.
				String plainFileName = Environment.getExternalStorageDirectory()
						+ "/smaracg2c/points/" + folderName + "/" + fileName + ".kml";
				String kmlText = encryptor.readFile(plainFileName);
				// The encrypted bytes are turned into text by FileEncryptor.encode before being
				// written, which is why the copy is a .txt file.
				byte[] binaryData = encryptor.encrypt(kmlText);
				String encodedStringData = FileEncryptor.encode(binaryData);
				
				
				String encryptedFileName = Environment
						.getExternalStorageDirectory()
						+ "/smaracg2c/points/" + folderName + "/" + fileName
						+ "_encrypted.txt";
				
				// The copy goes in the same folder as the .kml, with _encrypted.txt replacing the
				// .kml extension.
				this.encryptor.writeFile(encryptedFileName, encodedStringData);
				
			} catch (Exception e) {
				// IO, JSON and serializer errors all surface as an unchecked RuntimeException.
				// Files already written stay on disk, so a failure during encryption leaves the
				// .kml without its encoded copy.
				throw new RuntimeException(e);
			}
		
		// Returns the same KML text that was saved to disk.
		return writer.toString();
	}

	/**
	 * methods for the Export method
	 * - convert PolygonList resource to KML format and saves on external storage
	 * - writes the extended json data and photo names of each polygon into the KML
	 * - saves an encoded copy of the KML file next to it
	 * 
	 * @param polygonList
	 * 
	 * @return String
	 */
	@SuppressWarnings("static-access")
	public String exportPolygons(PolygonList polygonList, String featureType, String folderName) {
		// Works like exportPoints, but writes one Placemark per polygon under
		// /smaracg2c/polygons/folderName/.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		int i=0;
		// A null list returns an empty string and writes nothing.
		if ((polygonList == null)) {
			return writer.toString();
			
		}
		String fileName = polygonList.getName();
		Polygon[] polygons = polygonList.getPolygons();
		// A null polygon array also returns an empty string before any file is touched.
		if (polygons == null) {
			return writer.toString();
		}
		try {
			serializer.setOutput(writer);
			// Write <?xml declaration with encoding (if encoding not
			// null) and standalone flag (if standalone not null)
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "kml");
			serializer.attribute("", "xmlns",
					"http://www.opengis.net/kml/2.2");
			
			serializer.startTag("", "Document");
			
			serializer.startTag("", "Style");
			// KML colours are aabbggrr. "ff0000ff" is an opaque red outline two pixels wide, and
			// "000000ff" has zero alpha, so the fill is fully transparent even though the id says
			// blue.
			serializer.attribute("", "id", "transBluePoly");
			
			serializer
					.startTag("", "LineStyle");
			
			serializer.startTag("", "color");
			serializer.text("ff0000ff");
			serializer.endTag("", "color");
			
			serializer.startTag("", "width");
			serializer.text("2");
			serializer.endTag("", "width");
			
			serializer
					.endTag("", "LineStyle");
			
			serializer
			.startTag("", "PolyStyle");
			serializer.startTag("", "color");
			serializer.text("000000ff");
			serializer.endTag("", "color");
			serializer
			.endTag("", "PolyStyle");
			
			
			serializer.endTag("", "Style");
			
			
			// Writes one Placemark per polygon, all named "gagan polygon" and all using the single
			// style above.
			for (i = 0; i < polygons.length; i++) {

				serializer.startTag("", "Placemark");
				
				serializer.startTag("", "name");
				serializer.text("gagan polygon");
				serializer.endTag("", "name");
				
				serializer.startTag("", "styleUrl");
				serializer.text("#transBluePoly");
				serializer.endTag("", "styleUrl");

				Polygon singlePolygon = polygons[i];
				// The vertices are taken here but written only after the ExtendedData, inside the
				// outer boundary ring.
				Point[] points = singlePolygon.getPoints();
				
				
				serializer.startTag("", "ExtendedData");
				
					serializer.startTag("", "Data");
					serializer.attribute("", "name", "appno");
					serializer.startTag("", "value");
					
					// As in exportPoints, every polygon carries the same appno from User.
					String appno = User.getUserAppNo();
					serializer.text(appno);
					serializer.endTag("", "value");
					serializer.endTag("", "Data");
					

					
					serializer.startTag("", "Data");
						serializer.attribute("", "name", "date");
						serializer.startTag("", "value");
						
						serializer.text(singlePolygon.getDateFormat());
						serializer.endTag("", "value");
					serializer.endTag("", "Data");
					
					
					
					serializer.startTag("", "Data");
						serializer.attribute("", "name", "time");
						serializer.startTag("", "value");
						
						serializer.text(singlePolygon.getTimeFormat());
						serializer.endTag("", "value");
					serializer.endTag("", "Data");
					
					serializer.startTag("", "Data");
					serializer.attribute("", "name", "featuretype");
					serializer.startTag("", "value");
					
					serializer.text("polygon");
					serializer.endTag("", "value");
				serializer.endTag("", "Data");
					

					// handling JSON extended data points
					if (((singlePolygon.getJson().length() != 0) | singlePolygon.isActive())) {
					if(singlePolygon.getJson().length() != 0){
						
						JSONObject currentExtData = singlePolygon.getJson();
						
						 
						// The JSON must hold both "desc" and "otherinfo". Either one missing
						// throws and aborts the whole export before any file is saved.
						String description = currentExtData.getString("desc");			
						String otherInfo = currentExtData.getString("otherinfo");		
		
						
						// The description entry is written before the others entry.
						serializer.startTag("", "Data");
						serializer.attribute("", "name", "description");
						serializer.startTag("", "value");
						serializer.text(description);
						serializer.endTag("", "value");
						serializer.endTag("", "Data");
						
						serializer.startTag("", "Data");
						serializer.attribute("", "name", "others");
						serializer.startTag("", "value");
						serializer.text(otherInfo);
						serializer.endTag("", "value");
					serializer.endTag("", "Data");
					
					}
					
					// handling images data points
					
					if (singlePolygon.isActive()) {
						
						serializer.startTag("", "Data");
						serializer.attribute("", "name", "images");
						
						 ArrayList<CameraPhoto> photoCache = singlePolygon.getCameras();
					        
					        // Photo names are built the same way as for points: folderName, a
					        // dash, then the file name.
					        for (int j = 0; j < photoCache.size(); j++) {
					        	CameraPhoto currentPhoto = photoCache.get(j);
								String currentPhotoPath = currentPhoto.getPath();
					        	Log.d("xml handler", "xoxo: " + currentPhotoPath);
					        	
								File f = new File(currentPhotoPath);
								String imageFullName  = f.getName();
								
								String thisPhotoName = folderName+"-"+imageFullName;
								serializer.startTag("", "value");
								serializer.text(thisPhotoName);
								Log.d("xml handler", imageFullName);
								Log.d("xml handler", thisPhotoName);
								serializer.endTag("", "value");
					        }

				serializer.endTag("", "Data");
						
						
					}
			
				
					}
				serializer.endTag("", "ExtendedData");
					
				
					serializer
						.startTag("", "Polygon");
					// extrude is set to 1 on every polygon.
					serializer.startTag("", "extrude");
					serializer.text("1");
					serializer.endTag("", "extrude");
							
				
							
							
					serializer
					.startTag("", "outerBoundaryIs");
					serializer
							.startTag("", "LinearRing");
					serializer.startTag("", "coordinates");
	
					// Vertices are written in list order exactly as given, with nothing added or
					// repeated. Two vertices, for example, give "77.1,28.5,0 77.2,28.6,0 ".
					for (int j = 0; j < points.length; j++) {
							Point singlePoint = points[j];
							String latString = singlePoint.getLat();
							String longString = singlePoint.getLon();
							String altString = singlePoint.getSource();
	
							
								serializer.text(
										longString + "," 
												+ latString + ","
												+ altString 
										);
								serializer.text(" ");
						}
					serializer.endTag("", "coordinates");
					serializer
							.endTag("", "LinearRing");
					serializer
					.endTag("", "outerBoundaryIs");
					serializer.endTag("", "Polygon");

				
				serializer.endTag("", "Placemark");
			}
			serializer.endTag("", "Document");
			serializer.endTag("", "kml");

			serializer.endDocument();

			// save the KML file and its encoded copy
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/smaracg2c/polygons/" + folderName + "/" + fileName + ".kml");
			// Creates the folder path for this list; failure shows up when the FileWriter opens
			// the file.
			file.getParentFile().mkdirs();
			// The earlier file is replaced here too, so exporting the same name again leaves one
			// document.
			FileWriter fw = new FileWriter(file, false);
			fw.write(writer.toString());
			fw.close();

			String plainFileName = Environment.getExternalStorageDirectory()
					+ "/smaracg2c/polygons/" + folderName + "/" + fileName + ".kml";
			// The encoded copy is made from the file just written, as in exportPoints.
			String kmlText = encryptor.readFile(plainFileName);
			byte[] binaryData = encryptor.encrypt(kmlText);
			String encodedStringData = FileEncryptor.encode(binaryData);
			
			
			String encryptedFileName = Environment
					.getExternalStorageDirectory()
					+ "/smaracg2c/polygons/" + folderName + "/" + fileName
					+ "_encrypted.txt";
			
			// The encoded copy is saved beside the .kml as fileName_encrypted.txt.
			this.encryptor.writeFile(encryptedFileName, encodedStringData);

		} catch (Exception e) {
			// Logs and prints the failure before rethrowing it unchecked, so callers still see the
			// exception.
			Log.d("ERRRORRRRRRR", "ERROR");
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// Returns the same KML text that was saved to disk.
		return writer.toString();
		
		
	}

	/**
	 * Only stores the value.
	 */
	public void setIndex(int IndexID) {

		this.index = IndexID;

	}

	/**
	 * Stores the label that getLabel returns.
	 */
	public void setLabel(String labelTitle) {
		this.label = labelTitle;

	}

}
