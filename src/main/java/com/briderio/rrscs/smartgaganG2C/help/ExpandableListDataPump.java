/*
 * Builds help content as a map from each group title to the ordered lines shown under it, all
 * fixed English strings. Each call of getData creates a new HashMap and new lists, so a caller may
 * change what it receives without affecting later calls. Eleven groups are added under distinct
 * keys, so no put replaces another.
 */
package com.briderio.rrscs.smartgaganG2C.help;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataPump {

    /**
     * Static and stateless; the only work is filling lists, so the line order inside each list is
     * the order written below.
     */
    public static HashMap<String, List<String>> getData() {
        // A HashMap does not keep insertion order, so iterating its keys gives the groups in hash
        // order, not the order of the put calls; any fixed group order has to come from the
        // caller.
        HashMap<String, List<String>> expandableListDetail = new HashMap<>();

        // Lines for the status group: one note followed by one line per status value.
        List<String> gs = new ArrayList<>();
        // The note comes first and is not a status; the three status lines after it run from
        // switched off to the most accurate mode.
        gs.add("Note:GAGAN can be connected to only one device at a time");
        gs.add("GAGAN Inactive: GAGAN is in switch off mode");
        // Adjacent literals joined with + become one entry; the space at the end or start of each
        // piece is what separates the words.
        gs.add("GAGAN Active: FIX is received from satellites but GAGAN correction is" +
                " not applied.");
        gs.add("GAGAN Differential: Location coordinates obtained by GAGAN are accurate" +
                " enough to create point or polygon");

        // Steps for switching the location source to the GAGAN receiver, in the order the user
        // performs them.
        List<String> ctg = new ArrayList<>();
        ctg.add("Turn on \"NAVSHARE\"dongle turn on bluetooth and pair with \"NAVSHARE\" on your " +
                "device");
        ctg.add("Once \"NAVSHARE\" is connected, location source changes to GAGAN receiver");
        ctg.add("Wait for GAGAN status to switch to GAGAN differential in order to collect point" +
                " or polygon");

        // Three lines on the built-in GPS, which is the default source.
        List<String> cti = new ArrayList<>();
        cti.add("Enable location services on your device");
        cti.add("Internal GPS is a default location source");
        cti.add("Is enabled when bluetooth is turned off or GAGAN is not connected");

        // Device-setup lines; this list is built here but put into the map last.
        List<String> ms =new ArrayList<>();
        ms.add("Only one smart phone can be connected to \"NAVSHARE\" at any point of time");
        ms.add("Only one NAVSHARE device has to be paired with bluetooth, If two bluetooth GPS's" +
                " are paired unpair device that is not being used");
        ms.add("For android version \"Marshmallow\" or above - following permissions are to be " +
                "provided explicitly in order to run this application");
        // The numbered steps that follow are separate entries, so each shows as its own row, and
        // the numbers are only part of the text.
        ms.add("1. Go to settings");
        ms.add("2. Application Manager");
        ms.add("3. All applications");
        ms.add("4. Select Smarac Citizen");
        ms.add("5. Enable permissions for location, storage and camera");


        // Button-by-button lines for the polygon group, listed in the order the buttons are used.
        List<String> add_pol =new ArrayList<>();
        add_pol.add("Click on polygon button in GEO tab");
        add_pol.add("Inorder to create New polygon click on \"+\"");
        add_pol.add("Add - locks the coordinates of the location where device is placed");
        add_pol.add("Undo - removes recently locked coordinate");
        add_pol.add("End - Once all the points required for polygon has been locked, clicking on " +
                "end creates a polygon");
        add_pol.add("Delete(X) - deletes current polygon and  images added");
        add_pol.add("Accept - add attributes and images if required and click on accept to add a " +
                "polygon to a list of polygons");

        // Same layout as the polygon list but for a single point, with no End step because a point
        // needs only one Add.
        List<String> add_point =new ArrayList<>();
        add_point.add("Click on point button in GEO tab");
        add_point.add("Inorder to create New point click on \"+\"");
        add_point.add("Add - locks the coordinates of the location where device has been placed " +
                "and creates a point");
        add_point.add("Undo - removes recently locked coordinates");
        add_point.add("Accept - add attributes and images if required and click on accept to add a" +
                " point");

        // Lines on when attributes and images may be added, which differs between polygon and
        // point.
        List<String> ai = new ArrayList<>();
        ai.add("In case of polygon, attribute and images can be added only after clicking end " +
                "button");
        ai.add("In case of point, attribute and images can be added only after locking the " +
                "coordinates");
        ai.add("Attr - Allows you add information(attribute) required for a polygon or point");
        ai.add("Pic - Allows you add multiple images for a point or polygon");
        ai.add("Delete(X icon) - Deletes a point and images added");
        ai.add("NOTE - Images and attributes can be added only to one polygon or point at a time" +
                " & cannot be added after clicking accept button");


        // One long list holds the whole walk-through; its sections are marked only by banner and
        // divider strings inside the list, so they appear as ordinary rows within one group.
        List<String> proc = new ArrayList<>();
        // Heading row for the GPS section; step numbering restarts in each section.
        proc.add("******************************GPS******************************");
        // An entry of spaces only, used as a blank spacer row.
        proc.add("                                                   ");
        proc.add("1.Location source can be GAGAN/Internal GPS");
        proc.add("2.Inorder to make \"GAGAN\" as location source, turn off location services and" +
                " turn on Bluetooth on your device");
        proc.add("3.Switch on the GAGAN dongle and search for \"NAVSHARE\" device and pair your" +
                " phone/tablet with the device");
        proc.add("4.Please make sure that only one GAGAN dongle is paired with your device at " +
                "a time");
        proc.add("5.If more than one GAGAN dongle is paired at a time, unpair GAGAN devices" +
                " that are not in use");
        proc.add("6.\"PWR\"light in the dongle indicates whether GAGAN is on or off");
        proc.add("7.\"FIX\"light in the dongle indicates whether GAGAN is in ACTIVE or DIFFERENTIAL mode");
        proc.add("8.\"FIX\"light --> off, indicates that there are no signals being received");
        proc.add("9.\"FIX\"light --> On but not blinking, indicates that GAGAN is in active mode");
        proc.add("10.\"FIX\"light --> On and blinking, indicates that GAGAN is in differential mode");
        proc.add("11.Once the device is paired, you can see that \"GAGAN STATUS\" changes to" +
                " \"STARTING GAGAN\" followed by \"GAGAN No signal\" or \"GAGAN Active\" or" +
                " \"GAGAN Differential\" and \"LOCATION SOURCE\" changes to \"GAGAN receiver\"");
        proc.add("12.NOTE - Points can be collected only when GAGAN is in differential mode");
        proc.add("13.To make \"Internal GPS\" as location source - Turn on location services" +
                " on your device");
        proc.add("14.Disable bluetooth, wait for location source to change to Internal GPS");
        // Last GPS step; the GEO heading follows directly with no spacer row, unlike the MAP
        // heading.
        proc.add("15.Note: If GAGAN and Location services both are switched on preference is given to GAGAN");

        // The GEO section is split into polygon and point subsections by the dashed divider rows.
        proc.add("******************************GEO******************************");
        proc.add("-------------------POLYGON-------------------------");
        proc.add("1.To add new polygon click on GEO - Polygon - +(icon)");
        proc.add("2.Place a device at a required location");
        proc.add("3.Collect all the points that forms a polygon by clicking \"ADD\" button at" +
                " locations forming a polygon coordinates");
        proc.add("4.If any of the point added is undesirable or  not required  clicking on " +
                "\"UNDO\" button deletes recently collected coordinates");
        proc.add("5.Once all the points of polygon are collected click on \"END\" button to " +
                "create a polygon");
        proc.add("6.Now add images and attributes for the polygon created by clicking \"PIC\" and"+
                " \"ATTR\" buttons respectively");
        // The two-image limit is stated here and in the point subsection, not in the
        // attribute-and-images group.
        proc.add("7.Note that only two images can be added to one polygon at a time and also " +
                "images can be replaced by deleting previously captured image and capturing" +
                " new one");
        proc.add("8.To preview images added click on \"GALLERY\" (blue) icon");
        proc.add("9.Clicking on the \"CROSS\"icon  deletes a  polygon created, along with images");
        proc.add("10.Now click on the \"TICK\" icon to save polygon");
        proc.add("11.Enter the file name and select a circle");
        proc.add("12.Polygon is saved as kml file along with photos in location sdcard --> smarac" +
                " --> polygons --> file name");
        proc.add("13.To send - Inside GEO - Polygon - Click on folder icon");
        proc.add("14.Popup containing list of saved files will appear");
        proc.add("15.Select a file that has to be sent and click on \"SEND\"");
        proc.add("16.\"DELETE\" button deletes selected saved file");

        // Point subsection; numbering starts again from 1.
        proc.add("-------------------POINT-------------------------");
        proc.add("1.To add new point click on GEO - Point - +(icon)");
        proc.add("2.Place a device at a required location");
        proc.add("3.Collect the point by clicking \"ADD\" button at required location");
        proc.add("4.Now add images and attributes for the polygon created by clicking \"PIC\" and"+
                " \"ATTR\" buttons respectively");
        proc.add("5.Note that only two images can be added to a point at a time and also images" +
                " can be replaced by deleting previously captured image and capturing new one");
        proc.add("6.To preview images added click on \"GALLERY\" (blue) icon");
        proc.add("7.Clicking on the \"CROSS\"icon  deletes a  point created, along with images");
        proc.add("8.Now click on the \"TICK\" icon to save point");
        proc.add("9.Enter the file name and select a circle");
        proc.add("10.Points are saved as kml file along with photos in location sdcard --> smarac" +
                " --> points --> file name");
        proc.add("11.To send - Inside GEO - Point - Click on folder icon");
        proc.add("12.Popup containing list of saved files will appear");
        proc.add("13.Select a file that has to be sent and click on \"SEND\"");
        proc.add("14.\"DELETE\" button deletes selected saved file");
        // Second spacer row, placed before the MAP heading.
        proc.add("                                                   ");

        // The MAP section closes the list; its last two steps match the separate map group below.
        proc.add("******************************MAP******************************");
        proc.add("1.To render created polygon or point click on MAP");
        proc.add("2.Click on feature list option");
        proc.add("3.Selecting a file renders required polygons/point on Map");




        // Lines for saving, added later under the save key.
        List<String> save_p = new ArrayList<>();
        save_p.add("Once all the required polygons/points are added, enter a file name and select a circle" +
                " of interest");
        save_p.add("Show polygons/points - Allows you to view polygons/points added");
        save_p.add("Save - Saves polygon/point added as a kml file");

        // Lines for sending or deleting a saved file.
        List<String> send_p = new ArrayList<>();
        send_p.add("Inside Point/Polygon in GEO tab- Click on folder icon in GEO tab");
        send_p.add("Select folder icon");
        send_p.add("Popup containing list of saved files will appear");
        send_p.add("Select a file that has to sent and click on \"send\"");
        send_p.add("Delete - deletes selected saved file");

        // Short map group that overlaps the MAP section of the walk-through list.
        List<String> map = new ArrayList<>();
        map.add("Go to MAP tab");
        map.add("Click on feature list option");
        map.add("Selecting a file renders required polygons/point on Map");

        // Keys double as group titles; changing a key string changes the title and breaks any
        // lookup that uses the old text.
        expandableListDetail.put("GAGAN status", gs);
        expandableListDetail.put("Connect to GAGAN", ctg);
        expandableListDetail.put("Connect to Internal GPS", cti);
        expandableListDetail.put("Add polygon", add_pol);
        expandableListDetail.put("Add point", add_point);
        expandableListDetail.put("Add attribute and images", ai);
        expandableListDetail.put("Save point/polygon",save_p);
        expandableListDetail.put("Step by step procedure",proc);
        expandableListDetail.put("Send files", send_p);
        expandableListDetail.put("View polygons/points on Map",map);
        // Added last but built fourth; neither position fixes where it appears when the map is
        // iterated.
        expandableListDetail.put("Mandatory Settings",ms);
        // The returned map is mutable and not shared, and it holds all eleven groups built above.
        return expandableListDetail;
    }
}
