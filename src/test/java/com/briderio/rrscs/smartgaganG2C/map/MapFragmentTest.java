/*
 * Tests the map tab with KML files that KmlExporter writes under smaracg2c on external storage.
 * The first test shows the map page and toggles the base map. It then opens the saved-files dialog
 * and checks that the dialog lists only the current applicant's polygons, including those moved to
 * senddata. Switching to points and submitting one must load an addKMLLayer call into the WebView.
 * An applicant with no files must see a disabled submit and a toast. The other tests check that
 * pause and resume load nothing over an added layer, and, with native graphics, that long names
 * wrap without hiding list rows. showMap and openDialog are shared by these steps, and the
 * WebView's last loaded URL serves as the record of what the fragment asked the map to do.
 */
package com.briderio.rrscs.smartgaganG2C.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.model.PointList;
import com.briderio.rrscs.smartgaganG2C.model.Polygon;
import com.briderio.rrscs.smartgaganG2C.model.PolygonList;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.KmlExporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Test
    public void mapListsTheApplicantsSavedFilesAndAddsOneAsALayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // KmlExporter writes beneath this folder, as polygons/<name>, points/<name>/<name>.kml and
        // senddata/..., which the assertions below rely on.
        File root = new File(Environment.getExternalStorageDirectory(), "smaracg2c");
        KmlExporter exporter = new KmlExporter(activity);
        // This file is saved while another applicant number is set, so it must not appear in
        // APP100's list.
        User.setUserAppNo("OTHER1");
        exporter.exportPolygons(polygons("theirs"), "poly", "theirs");
        User.setUserAppNo("APP100");
        exporter.exportPolygons(polygons("plot1"), "poly", "plot1");
        exporter.exportPolygons(polygons("sent1"), "poly", "sent1");
        exporter.exportPoints(points("well1"), "point", "well1");
        // The senddata folders are made so sent1 can be moved into them. sent1 is still listed
        // afterwards, so the list covers both sent and unsent files.
        new File(root, "senddata/polygons").mkdirs();
        new File(root, "senddata/points").mkdirs();
        assertTrue(new File(root, "polygons/sent1").renameTo(new File(root, "senddata/polygons/sent1")));

        MapFragment fragment = new MapFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the pending transaction and then idling gives a created view and a processed
        // page load.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        View view = fragment.getView();
        WebView webView = (WebView) view.findViewById(R.id.webView);
        assertEquals("file:///android_asset/www/mobile-layers.html", shadowOf(webView).getLastLoadedUrl());

        Button switchMap = (Button) view.findViewById(R.id.switchmapbutt);
        // Each click loads the setBaseMap call for the other base map, and the button then names
        // the choice it would switch back to.
        switchMap.performClick();
        assertEquals("javascript:mapObj.setBaseMap('satellite');", shadowOf(webView).getLastLoadedUrl());
        assertEquals("MAP", switchMap.getText().toString());
        switchMap.performClick();
        assertEquals("javascript:mapObj.setBaseMap('map');", shadowOf(webView).getLastLoadedUrl());
        assertEquals("SATELLITE", switchMap.getText().toString());

        View dialogView = openDialog(activity, view);
        ListView list = (ListView) dialogView.findViewById(R.id.listsavedseoitems);
        // Polygons are listed by default. The names are sorted because the adapter's order is not
        // fixed.
        assertEquals(Arrays.asList("plot1", "sent1"), sorted(list.getAdapter()));
        // Submit stays enabled only while the list has files.
        assertTrue(dialogView.findViewById(R.id.submit_geo).isEnabled());

        // Switches the list from polygons to points.
        dialogView.findViewById(R.id.viewpointbutt).performClick();
        assertEquals(Arrays.asList("well1"), sorted(list.getAdapter()));
        // Selects the first row. Submit then loads that file's KML into the map by its absolute
        // path.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialogView.findViewById(R.id.submit_geo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String kml = new File(root, "points/well1/well1.kml").getAbsolutePath();
        assertTrue(new File(kml).exists());
        assertEquals("javascript:mapObj.addKMLLayer('" + kml + "');", shadowOf(webView).getLastLoadedUrl());

        // an applicant with no saved files: nothing listed and submit disabled
        User.setUserAppNo("APP200");
        // Reopens the dialog after the applicant changed, so the list is rebuilt for APP200.
        dialogView = openDialog(activity, view);
        assertFalse(dialogView.findViewById(R.id.submit_geo).isEnabled());
        assertEquals("No saved files exist..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedLayerStaysAcrossPauseAndResume() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        View view = showMap(controller.get(), "plot1");
        View dialogView = openDialog(controller.get(), view);
        ListView list = (ListView) dialogView.findViewById(R.id.listsavedseoitems);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        dialogView.findViewById(R.id.submit_geo).performClick();
        WebView webView = (WebView) view.findViewById(R.id.webView);
        String layer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(layer.startsWith("javascript:mapObj.addKMLLayer("));

        // The last URL must still be the layer call, so resuming loads nothing that would replace
        // the added layer.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(layer, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedFileListShowsEveryRowOfWrappingNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View dialogView = openDialog(activity, showMap(activity, "plot1",
                "plot_beside_the_old_banyan_tree_near_the_village_school_north_gate"));
        ListView list = (ListView) dialogView.findViewById(R.id.listsavedseoitems);
        // The first pass checks the list as first shown. The second checks it after it is rebuilt
        // at its measured width.
        for (int shown = 0; shown < 2; shown++) {
            assertEquals(2, list.getChildCount());
            // The second row must end within the list, so neither row is cut off.
            assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
            // shown again, now at the list's known width
            dialogView.findViewById(R.id.viewpointbutt).performClick();
            dialogView.findViewById(R.id.viewpolybutt).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Saves the applicant's polygons under the given names and shows the map tab. */
    private static View showMap(Activity activity, String... names) {
        User.setUserAppNo("APP100");
        for (String name : names) {
            new KmlExporter(activity).exportPolygons(polygons(name), "poly", name);
        }
        // Creates the sent-polygons folder, as the first test does, before the fragment is shown.
        new File(Environment.getExternalStorageDirectory(), "smaracg2c/senddata/polygons").mkdirs();
        MapFragment fragment = new MapFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private static View openDialog(Activity activity, View mapView) {
        mapView.findViewById(R.id.featurelstbutt).performClick();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog fragment is added under the tag "Attribute". Its Dialog must be showing
        // before its view is returned.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Attribute");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    private static List<String> sorted(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are the file names as strings. Sorting with null uses natural
            // order.
            names.add((String) adapter.getItem(i));
        }
        names.sort(null);
        return names;
    }

    private static Point point(String lon, String lat) {
        Point p = new Point(0);
        // Coordinates are set as strings, longitude first.
        p.setLon(lon);
        p.setLat(lat);
        p.setSource("500");
        return p;
    }

    private static PolygonList polygons(String name) {
        // The ring is closed: its last point repeats its first.
        ArrayList<Point> ring = new ArrayList<>(Arrays.asList(point("77.1", "28.1"),
                point("77.2", "28.1"), point("77.2", "28.2"), point("77.1", "28.1")));
        return new PolygonList(name, new ArrayList<>(Arrays.asList(new Polygon(0, ring))));
    }

    private static PointList points(String name) {
        return new PointList(name, new ArrayList<>(Arrays.asList(point("77.15", "28.15"))));
    }
}
