/*
 * Builds the main screen once its layout is set. The storage folders are made and the location
 * service started on every creation, while the three fragment pages are added only on a first
 * creation. The HELP page gets its list from HelpContent. One click listener is shared by the four
 * tab buttons: it pairs each button with its page by array index, selects the clicked button and
 * shows only the page at the same index.
 */
package com.briderio.rrscs.smartgaganG2C;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;

import com.briderio.rrscs.smartgaganG2C.fragments.GpsFragment;
import com.briderio.rrscs.smartgaganG2C.geo.GeoFragment;
import com.briderio.rrscs.smartgaganG2C.help.HelpContent;
import com.briderio.rrscs.smartgaganG2C.help.HelpExpandableListAdapter;
import com.briderio.rrscs.smartgaganG2C.location_interface.MyLocationService;
import com.briderio.rrscs.smartgaganG2C.map.MapFragment;
import com.briderio.rrscs.smartgaganG2C.utils.storage.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen opened after sign-in: the tabs GEO, GPS, MAP and HELP, each showing its page. Creating it makes the app's
 * folders under external storage and starts the location service.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on each creation, rotation included, so the four folders exist before any page
        // writes under them.
        StorageHelper storage = new StorageHelper(this);
        storage.createDirectory("/smaracg2c/points");
        storage.createDirectory("/smaracg2c/polygons");
        storage.createDirectory("/smaracg2c/senddata/points");
        storage.createDirectory("/smaracg2c/senddata/polygons");
        startService(new Intent(this, MyLocationService.class));

        // After recreation the fragment manager restores the three fragments itself, so adding
        // them again would stack a second copy in each container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.geo_tab, new GeoFragment())
                    .add(R.id.gps_tab, new GpsFragment())
                    .add(R.id.map_tab, new MapFragment())
                    .commit();
        }

        HashMap<String, List<String>> help = HelpContent.buildHelpContent();
        ExpandableListView helpList = (ExpandableListView) findViewById(R.id.help_tab);
        // Group titles come from a HashMap key set, so their order is the map's iteration order,
        // not the order HelpContent built them in.
        helpList.setAdapter(new HelpExpandableListAdapter(this, new ArrayList<String>(help.keySet()), help));

        // tabs and pages are parallel arrays: tabs[i] opens pages[i], so both must keep the same
        // length and order.
        final int[] tabs = {R.id.tab_geo, R.id.tab_gps, R.id.tab_map, R.id.tab_help};
        final int[] pages = {R.id.geo_tab, R.id.gps_tab, R.id.map_tab, R.id.help_tab};
        View.OnClickListener showTab = new View.OnClickListener() {
            @Override
            public void onClick(View tab) {
                for (int i = 0; i < tabs.length; i++) {
                    findViewById(tabs[i]).setSelected(tabs[i] == tab.getId());
                    // GONE rather than INVISIBLE, so hidden pages take no space in the layout.
                    findViewById(pages[i]).setVisibility(tabs[i] == tab.getId() ? View.VISIBLE : View.GONE);
                }
            }
        };
        for (int tab : tabs) {
            findViewById(tab).setOnClickListener(showTab);
        }
        findViewById(R.id.tab_geo).setSelected(true);
    }
}
