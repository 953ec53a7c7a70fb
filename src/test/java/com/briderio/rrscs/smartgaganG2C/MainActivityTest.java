/*
 * Starts MainActivity under Robolectric and checks its side effects: the location service start,
 * the storage folders, and that each tab shows only its own page. It also checks the map page's
 * URL and that the help list expands and fills its rows.
 */
package com.briderio.rrscs.smartgaganG2C;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.location_interface.MyLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsShowTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(MyLocationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        for (String folder : new String[]{"points", "polygons", "senddata/points", "senddata/polygons"}) {
            assertTrue(folder, new File(Environment.getExternalStorageDirectory(), "smaracg2c/" + folder).isDirectory());
        }

        int[] tabs = {R.id.tab_geo, R.id.tab_gps, R.id.tab_map, R.id.tab_help};
        // Holds one view from inside each page; isShown is true only when the view and all its
        // ancestors are visible.
        int[] shown = {R.id.newpolybutton, R.id.txtlocsource, R.id.webView, R.id.help_tab};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            for (int j = 0; j < shown.length; j++) {
                // After clicking tab i, only marker i may be shown; for example, clicking MAP
                // shows webView and hides the other three.
                assertEquals(i == j, activity.findViewById(shown[j]).isShown());
            }
        }
        assertEquals("file:///android_asset/www/mobile-layers.html",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        ExpandableListView help = activity.findViewById(R.id.help_tab);
        assertEquals(11, help.getExpandableListAdapter().getGroupCount());
        // The "Add point" group is searched for because the adapter's order follows a HashMap, not
        // a fixed index.
        int addPoint = 0;
        while (!"Add point".equals(help.getExpandableListAdapter().getGroup(addPoint))) addPoint++;
        help.performItemClick(help, help.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(addPoint)), addPoint);
        // Runs the work the click posted to the main looper before expansion is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.isGroupExpanded(addPoint));
        assertEquals(5, help.getExpandableListAdapter().getChildrenCount(addPoint));
        // A null convertView makes the adapter build a new row, whose text must equal the child
        // string.
        View line = help.getExpandableListAdapter().getChildView(addPoint, 0, false, null, help);
        assertEquals(help.getExpandableListAdapter().getChild(addPoint, 0),
                ((TextView) line.findViewById(R.id.expandedListItem)).getText().toString());
    }
}
