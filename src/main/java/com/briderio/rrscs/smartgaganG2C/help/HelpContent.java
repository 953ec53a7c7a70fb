/*
 * Builds the fixed help text shown in an expandable help list, as a map from each topic title to
 * its ordered lines. The one static method fills a separate ArrayList per topic, so each topic's
 * lines keep the order they are added in, and then puts every list under its title. A new map is
 * built on each call, so a caller may change it without affecting later calls. Because the result
 * is a HashMap, iterating its keys does not give the titles in the order they were put, so a
 * caller that wants a fixed topic order has to supply that order itself.
 */
package com.briderio.rrscs.smartgaganG2C.help;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Supplies the hard wired content of the help list.
 */
public class HelpContent {

	/**
	 * Creates the group titles for the expandable help list, together with the
	 * help list items for each group.
	 * 
	 * @return Map containing group titles as keys, and lists of child items as
	 *         values
	 */
	public static HashMap<String, List<String>> buildHelpContent() {

		// Titles are the keys, and each put below uses a different title, so all eleven lists are
		// kept; reusing a title would replace the earlier list.
		HashMap<String, List<String>> m = new HashMap<String, List<String>>();

		List<String> gp1 = new ArrayList<String>();
		// Children appear in the order they are added, so this note row is shown above the three
		// status descriptions.
		gp1.add("Note:GAGAN can be connected to only one device at a time");
		gp1.add("GAGAN Inactive: GAGAN is in switch off mode");
		gp1.add("GAGAN Active: FIX is received from satellites but GAGAN correction is not applied.");
		gp1.add("GAGAN Differential: Location coordinates obtained by GAGAN are accurate enough to create point or polygon");

		List<String> gp2 = new ArrayList<String>();
		// Each add call becomes one child row; the quoted device name is escaped inside the
		// literal, so the row shows it in double quotes.
		gp2.add("Turn on \"NAVSHARE\"dongle turn on bluetooth and pair with \"NAVSHARE\" on your device");
		gp2.add("Once \"NAVSHARE\" is connected, location source changes to GAGAN receiver");
		gp2
				.add("Wait for GAGAN status to switch to GAGAN differential in order to collect point or polygon");

		List<String> gp3 = new ArrayList<String>();
		gp3.add("Enable location services on your device");
		gp3.add("Internal GPS is a default location source");
		gp3.add("Is enabled when bluetooth is turned off or GAGAN is not connected");

		// The variable numbers do not follow the topic order: this list is filed under "Mandatory
		// Settings" by the last put, and only the put calls tie a list to a title.
		List<String> gp7 = new ArrayList<String>();
		gp7.add("Only one smart phone can be connected to \"NAVSHARE\" at any point of time");
		gp7.add("Only one NAVSHARE device has to be paired with bluetooth, If two bluetooth GPS's are paired unpair device that is not being used");

		// The steps that follow are separate children, and their numbers are part of the text
		// itself rather than anything the adapter adds.
		gp7.add("For android version \"Marshmallow\" or above - following permissions are to be provided explicitly in order to run this application");
		gp7.add("1. Go to settings");
		gp7.add("2. Application Manager");
		gp7.add("3. All applications");
		gp7.add("4. Select Smarac Citizen");
		gp7.add("5. Enable permissions for location, storage and camera");

		// Filed under "Add polygon", as gp5 is under "Add point"; each line describes one button
		// or action of that screen.
		List<String> gp4 = new ArrayList<String>();
		gp4.add("Click on polygon button in GEO tab");
		gp4.add("Inorder to create New polygon click on \"+\"");
		gp4.add("Add - locks the coordinates of the location where device is placed");
		gp4.add("Undo - removes recently locked coordinate");
		gp4.add("End - Once all the points required for polygon has been locked, clicking on end creates a polygon");
		gp4.add("Delete(X) - deletes current polygon and  images added");
		gp4.add("Accept - add attributes and images if required and click on accept to add a polygon to a list of polygons");

		List<String> gp5 = new ArrayList<String>();
		gp5.add("Click on point button in GEO tab");
		gp5.add("Inorder to create New point click on \"+\"");
		gp5.add("Add - locks the coordinates of the location where device has been placed and creates a point");
		gp5.add("Undo - removes recently locked coordinates");
		gp5.add("Accept - add attributes and images if required and click on accept to add a point");

		// Filed under "Add attribute and images".
		List<String> gp6 = new ArrayList<String>();
		gp6.add("In case of polygon, attribute and images can be added only after clicking end button");
		gp6.add("In case of point, attribute and images can be added only after locking the coordinates");
		gp6.add("Attr - Allows you add information(attribute) required for a polygon or point");
		gp6.add("Pic - Allows you add multiple images for a point or polygon");
		gp6.add("Delete(X icon) - Deletes a point and images added");
		// The two literals are joined into one string, so this note is a single row, not two.
		gp6.add("NOTE - Images and attributes can be added only to one polygon "
				+ "or point at a time & cannot be added after clicking accept button");

		// One long walkthrough: banner lines, blank spacer lines and dashed subheadings are
		// ordinary children, so each appears as its own row between the numbered steps.
		List<String> gp11 = new ArrayList<String>();
		gp11.add("******************************GPS******************************");
		// A string of spaces gives a row that looks empty but still has the height of one text
		// line.
		gp11.add("                                                   ");
		gp11.add("1.Location source can be GAGAN/Internal GPS");
		gp11
				.add("2.Inorder to make \"GAGAN\" as location source, turn off location services and turn on Bluetooth on your device");
		gp11
				.add("3.Switch on the GAGAN dongle and search for \"NAVSHARE\" device and pair your phone/tablet with the device");
		gp11
				.add("4.Please make sure that only one GAGAN dongle is paired with your device at a time");
		gp11
				.add("5.If more than one GAGAN dongle is paired at a time, unpair GAGAN devices that are not in use");
		gp11
				.add("6.\"PWR\"light in the dongle indicates whether GAGAN is on or off");
		gp11
				.add("7.\"FIX\"light in the dongle indicates whether GAGAN is in ACTIVE or DIFFERENTIAL mode");
		gp11
				.add("8.\"FIX\"light --> off, indicates that there are no signals being received");
		gp11
				.add("9.\"FIX\"light --> On but not blinking, indicates that GAGAN is in active mode");
		gp11
				.add("10.\"FIX\"light --> On and blinking, indicates that GAGAN is in differential mode");
		gp11
				.add("11.Once the device is paired, you can see that \"GAGAN STATUS\" changes to \"STARTING GAGAN\" followed by \"GAGAN No signal\" or \"GAGAN Active\" or \"GAGAN Differential\" and \"LOCATION SOURCE\" changes to \"GAGAN receiver\"");
		gp11
				.add("12.NOTE - Points can be collected only when GAGAN is in differential mode");
		gp11
				.add("13.To make \"Internal GPS\" as location source - Turn on location services on your device");
		gp11
				.add("14.Disable bluetooth, wait for location source to change to Internal GPS");
		gp11
				.add("15.Note: If GAGAN and Location services both are switched on preference is given to GAGAN");
		// The GEO banner opens the second section; numbering restarts at 1 in each subsection
		// because the numbers are written into the text.
		gp11
				.add("******************************GEO******************************");

		/*-----------------------------------------------------------------*/

		gp11.add("-------------------POLYGON-------------------------");
		gp11.add("1.To add new polygon click on GEO - Polygon - +(icon)");
		gp11.add("2.Place a device at a required location");
		gp11
				.add("3.Collect all the points that forms a polygon by clicking \"ADD\" button at locations forming a polygon coordinates");
		gp11
				.add("4.If any of the point added is undesirable or  not required  clicking on \"UNDO\" button deletes recently collected coordinates");
		gp11
				.add("5.Once all the points of polygon are collected click on \"END\" button to create a polygon");
		gp11
				.add("6.Now add images and attributes for the polygon created by clicking \"PIC\" and \"ATTR\" buttons respectively");
		gp11
				.add("7.Note that only two images can be added to one polygon at a time and also images can be replaced by deleting previously captured image and capturing new one");
		gp11
				.add("8.To preview images added click on \"GALLERY\" (blue) icon");
		gp11
				.add("9.Clicking on the \"CROSS\"icon  deletes a  polygon created, along with images");
		gp11.add("10.Now click on the \"TICK\" icon to save polygon");
		gp11.add("11.Enter the file name and select a circle");
		gp11
				.add("12.Polygon is saved as kml file along with photos in location sdcard --> smarac --> polygons --> file name");
		gp11.add("13.To send - Inside GEO - Polygon - Click on folder icon");
		gp11.add("14.Popup containing list of saved files will appear");
		gp11
				.add("15.Select a file that has to be sent and click on \"SEND\"");
		gp11.add("16.\"DELETE\" button deletes selected saved file");

		/*-----------------------------------------------------------------*/

		gp11.add("-------------------POINT-------------------------");
		// The point subsection follows the polygon one but collects a single coordinate with one
		// ADD and has no UNDO or END step.
		gp11.add("1.To add new point click on GEO - Point - +(icon)");
		gp11.add("2.Place a device at a required location");
		gp11.add("3.Collect the point by clicking \"ADD\" button at required location");
		gp11.add("4.Now add images and attributes for the polygon created by clicking \"PIC\" and \"ATTR\" buttons respectively");
		gp11.add("5.Note that only two images can be added to a point at a time and also images can be replaced by deleting previously captured image and capturing new one");
		gp11.add("6.To preview images added click on \"GALLERY\" (blue) icon");
		gp11.add("7.Clicking on the \"CROSS\"icon  deletes a  point created, along with images");
		gp11.add("8.Now click on the \"TICK\" icon to save point");
		gp11.add("9.Enter the file name and select a circle");
		gp11.add("10.Points are saved as kml file along with photos in location sdcard --> smarac --> points --> file name");
		gp11.add("11.To send - Inside GEO - Point - Click on folder icon");
		gp11.add("12.Popup containing list of saved files will appear");
		gp11.add("13.Select a file that has to be sent and click on \"SEND\"");
		gp11.add("14.\"DELETE\" button deletes selected saved file");

		/*-----------------------------------------------------------------*/
		gp11.add("                                                   ");
		// The MAP section covers the same steps as the separate map topic built in gp14.
		gp11
				.add("******************************MAP******************************");
		gp11.add("1.To render created polygon or point click on MAP");
		gp11.add("2.Click on feature list option");
		gp11.add("3.Selecting a file renders required polygons/point on Map");

		// Filed under "Save point/polygon"; it is declared after gp11 but put before it, which
		// makes no difference because the map does not keep order.
		List<String> gp12 = new ArrayList<String>();
		gp12
				.add("Once all the required polygons/points are added, enter a file name and select a circle of interest");
		gp12
				.add("Show polygons/points - Allows you to view polygons/points added");
		gp12.add("Save - Saves polygon/point added as a kml file");

		// Filed under "Send files"; it restates the sending steps of the walkthrough as a
		// standalone topic.
		List<String> gp13 = new ArrayList<String>();
		gp13.add("Inside Point/Polygon in GEO tab- Click on folder icon in GEO tab");
		gp13.add("Select folder icon");
		gp13.add("Popup containing list of saved files will appear");
		gp13.add("Select a file that has to sent and click on \"send\"");
		gp13.add("Delete - deletes selected saved file");

		List<String> gp14 = new ArrayList<String>();
		gp14.add("Go to MAP tab");
		gp14.add("Click on feature list option");
		gp14.add("Selecting a file renders required polygons/point on Map");

		// Each put ties a title to its list; the order of these calls does not decide the
		// displayed order of topics, since HashMap does not keep it.
		m.put("GAGAN status", gp1);

		m.put("Connect to GAGAN", gp2);

		m.put("Connect to Internal GPS", gp3);

		m.put("Add polygon", gp4);

		m.put("Add point", gp5);

		m.put("Add attribute and images", gp6);

		m.put("Save point/polygon", gp12);

		// The walkthrough gets its own title, separate from the shorter topics that cover the same
		// steps.
		m.put("Step by step procedure", gp11);

		m.put("Send files", gp13);

		m.put("View polygons/points on Map", gp14);

		m.put("Mandatory Settings", gp7);

		// The returned map holds eleven titles, each with a non-empty list.
		return m;

	}
}
