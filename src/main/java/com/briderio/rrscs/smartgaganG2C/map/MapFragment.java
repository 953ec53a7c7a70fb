/*
 * Shows a map page loaded from the app's assets in a WebView and drives it with JavaScript calls.
 * One button switches the base map. Another opens a dialog that lists saved polygon or point
 * folders whose KML file carries the current user's application number; choosing a row and
 * submitting adds that KML as a layer. The WebView and the inflated layout sit in static fields,
 * which the nested dialog reaches directly. The dialog therefore works only after this fragment's
 * onCreateView has set webView.
 */
package com.briderio.rrscs.smartgaganG2C.map;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.help.ListViewHelper;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.AppNumberParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class MapFragment extends Fragment {
    /**
     * Static so the nested static dialog can call into the page. It is replaced each time
     * onCreateView runs.
     */
    static WebView webView;
    Button featurelstButt, switchmapButt;
    /**
     * Holds the last inflated layout across fragment instances, so a failed inflation can fall
     * back to it.
     */
    private static    View view;
    static ArrayAdapter<String> listadapter;
    static ListView listSavedGeoItems;

    public static class MapViewDialogFragment extends DialogFragment {
        Button submitButton, cancelButton;
        Button viewPointButt, viewPolyButt;
        /**
         * Root of external storage; the pending and sent folders are resolved under it.
         */
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File pendingDir, sentDir;
        /**
         * True while polygons are listed; the two toggle buttons set it and submit branches on it.
         */
        boolean poly = true;
        /**
         * itemValue is the chosen folder's name and folderPath its absolute path. A row click sets
         * both and showFeatureList clears both.
         */
        String itemValue, folderPath;
        InputStream kmlinputStream;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_geo_bound_dialog, container,
                    false);
            submitButton = (Button) rootView.findViewById(R.id.submit_geo);
            cancelButton = (Button) rootView.findViewById(R.id.cancel_geo);
            viewPolyButt = (Button) rootView.findViewById(R.id.viewpolybutt);
            viewPointButt = (Button) rootView.findViewById(R.id.viewpointbutt);
            listSavedGeoItems = (ListView) rootView.findViewById(R.id.listsavedseoitems);
            // Polygons are the default type, matching the first showFeatureList("poly") call and
            // the red polygon button.
            pendingDir = new File(sdCardRoot, "smaracg2c/polygons");
             sentDir = new File(sdCardRoot, "smaracg2c/senddata/polygons");


            showFeatureList("poly");
            viewPolyButt.setBackgroundColor(Color.RED);
            viewPolyButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    poly = true;
                    viewPolyButt.setBackgroundColor(Color.RED);
                    // The other button is reset to holo_blue_dark, so only the chosen type shows
                    // red.
                    viewPointButt.setBackgroundColor(viewPolyButt.getContext().getResources().getColor(android.R.color.holo_blue_dark));
                    // The folders must be set before showFeatureList, because it reads pendingDir
                    // and sentDir.
                    pendingDir = new File(sdCardRoot, "smaracg2c/polygons");
                    sentDir = new File(sdCardRoot, "smaracg2c/senddata/polygons");
                    showFeatureList("poly");
                }
            });

            viewPointButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    poly = false;
                    viewPointButt.setBackgroundColor(Color.RED);
                    viewPolyButt.setBackgroundColor(viewPolyButt.getContext().getResources().getColor(android.R.color.holo_blue_dark));
                    pendingDir = new File(sdCardRoot, "smaracg2c/points");
                    sentDir = new File(sdCardRoot, "smaracg2c/senddata/points");
                    showFeatureList("point");
                }
            });


            getDialog().setTitle("Saved data");

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is added until a row of the shown list is chosen.
                    if (itemValue == null)
                        return;
                    if (poly) {
                        // The KML sits inside a folder of the same name, as showFeatureList
                        // checks. For example folderPath ".../polygons/A1" with itemValue "A1"
                        // gives ".../polygons/A1/A1.kml".
                        String fileNamePolyPath = folderPath + "/" + itemValue + ".kml";
                        // escape for use inside a single-quoted JavaScript string
                        fileNamePolyPath = fileNamePolyPath.replace("\\", "\\\\").replace("'", "\\'");
                        // A javascript: URL runs the snippet in the loaded page and relies on the
                        // page defining mapObj.
                        webView.loadUrl("javascript:mapObj.addKMLLayer('" + fileNamePolyPath + "');");
                        getDialog().dismiss();
                    } else {
                        String fileNamePointPath = folderPath + "/" + itemValue + ".kml";
                        // escape for use inside a single-quoted JavaScript string
                        fileNamePointPath = fileNamePointPath.replace("\\", "\\\\").replace("'", "\\'");
                        webView.loadUrl("javascript:mapObj.addKMLLayer('" + fileNamePointPath + "');");
                        getDialog().dismiss();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // Closes without touching the map.
                        getDialog().dismiss();
                }
            });


            return rootView;

        }

        /**
         * Builds the list from the entries of the pending and sent folders, keeping only
         * subfolders whose same-named KML holds an application number equal to
         * User.getUserAppNo(). A featureType other than "poly" or "point" matches nothing, so
         * submit is disabled.
         */
        public void showFeatureList(String featureType) {
            AppNumberParser parser = new AppNumberParser();
            // A row chosen in the list shown before is no longer the selection.
            itemValue = null;
            folderPath = null;

            // A missing folder, an unreadable listing or an unknown featureType all end in the same
            // disabled submit button and toast.
            if (pendingDir != null && pendingDir.exists()) {
                if (pendingDir.listFiles() != null) {

                    ArrayList<File> pendingFiles = new ArrayList<>(Arrays.asList(pendingDir.listFiles()));
                    // sentDir is not checked for existence, and listFiles() returns null when it
                    // cannot be read, which makes Arrays.asList throw.
                    ArrayList<File> sentFiles = new ArrayList<>(Arrays.asList(sentDir.listFiles()));


                    // Use a LinkedHashSet to preserve the order
                    // and to remove duplicates from the merged list
                    Set<File> uniqueFiles = new LinkedHashSet<>();
                    // Pending entries are added first, so they come before sent ones in the list.
                    uniqueFiles.addAll(pendingFiles);

                    uniqueFiles.addAll(sentFiles);

// Convert the set back to an array
                    File[] mergedfilelist = uniqueFiles.toArray(new File[0]);


                    ArrayList<String> theNamesOfFiles = new ArrayList<>();
                    ArrayList<String> theDirName = new ArrayList<>();

                    if (featureType.equalsIgnoreCase("poly")) {

                        for (int i = 0; i < mergedfilelist.length; i++) {
                            if (mergedfilelist[i].isDirectory()) {

                                // The expected file is <folder>/<folderName>.kml, for example
                                // polygons/A1/A1.kml.
                                File theKML = new File(mergedfilelist[i].getPath()+"/"+mergedfilelist[i].getName()+".kml");

                                if (theKML.exists()) {
                                    // A null stream from openFile skips this folder.
                                    InputStream is=parser.openFile(theKML);

                                    if(is != null ){
                                        String appNumber = parser.parseAppNumber(is);

                                        // Names and absolute paths are appended together, so one
                                        // row position indexes both lists.
                                        if (User.getUserAppNo().equals(appNumber)) {
                                            theNamesOfFiles.add(mergedfilelist[i].getName());
                                            theDirName.add(mergedfilelist[i].getAbsolutePath());
                                        }

                                    }



                                }
                            }
                        }
                    } else if (featureType.equalsIgnoreCase("point")) {
                        for (int i = 0; i < mergedfilelist.length; i++) {
                            if (mergedfilelist[i].isDirectory()) {

                                File theKML = new File(mergedfilelist[i].getPath()+"/"+mergedfilelist[i].getName()+".kml");

                                if (theKML.exists()) {
                                    InputStream is=parser.openFile(theKML);
                                   if(is != null ){
                                       // Point files are read with readAppNumber, while polygon
                                       // files use parseAppNumber.
                                       String appNumber = parser.readAppNumber(is);



                                       if (User.getUserAppNo().equals(appNumber)) {
                                           theNamesOfFiles.add(mergedfilelist[i].getName());
                                           theDirName.add(mergedfilelist[i].getAbsolutePath());

                                       }
                                   }


                                }
                            }
                        }
                    }
                    if (!theNamesOfFiles.isEmpty()) {
                        submitButton.setEnabled(true);
                        // A single-choice row layout; the adapter is kept in the outer class's
                        // static field.
                        listadapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, theNamesOfFiles);
                        listSavedGeoItems.setAdapter(listadapter);
                        ListViewHelper.setListViewHeight(listSavedGeoItems);
                        listSavedGeoItems.setVisibility(View.VISIBLE);
                        listSavedGeoItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view,
                                                    int position, long id) {
                                // Submit is enabled before any row is chosen, and until a row is
                                // clicked itemValue and folderPath are null, so submit adds nothing.
                                itemValue = theNamesOfFiles.get(position);
                             // This is the folder's absolute path, which submit joins with the
                             // name to reach the KML.
                             folderPath = theDirName.get(position);


                            }
                        });
                    } else {
                        // With no matching folder, submit stays disabled and only the toast
                        // appears.
                        submitButton.setEnabled(false);
                        Toast.makeText(getActivity(), "No saved files exist..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    submitButton.setEnabled(false);
                    Toast.makeText(getActivity(), "No saved files exist..", Toast.LENGTH_SHORT).show();
                }
            } else {
                submitButton.setEnabled(false);
                Toast.makeText(getActivity(), "No saved files exist..", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A layout left from an earlier creation is detached from its parent first. If inflation
        // then fails, that old view can be returned and attached again.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {

            view = inflater.inflate(R.layout.fragment_map1, container, false);
       } catch (InflateException e) {
            /* map is already there, just return view as it is */
        }
        webView = (WebView) view.findViewById(R.id.webView);



        featurelstButt = (Button) view.findViewById(R.id.featurelstbutt);
        // Each tap opens a new dialog under the tag "Attribute".
        featurelstButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = getFragmentManager();
                MapViewDialogFragment dialog = new MapViewDialogFragment();
                dialog.show(fm, "Attribute");

            }
        });

        switchmapButt = (Button) view.findViewById(R.id.switchmapbutt);

        switchmapButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label names the base map the tap switches to. For example, "SATELLITE" calls
                // setBaseMap('satellite') and relabels the button "MAP". Text matching neither
                // label does nothing.
                if (switchmapButt.getText().toString().equalsIgnoreCase("SATELLITE")) {

                    String basemap = "satellite";
                    webView.loadUrl("javascript:mapObj.setBaseMap('" +basemap + "');");
                    switchmapButt.setText("MAP");
                } else if (switchmapButt.getText().toString().equalsIgnoreCase("MAP")) {
                    String basemap = "map";
                    webView.loadUrl("javascript:mapObj.setBaseMap('" +basemap + "');");
                    switchmapButt.setText("SATELLITE");
                }
            }
        });


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The page is set up and loaded only while the WebView has none, so a resume keeps the
        // layers added earlier.
        if (webView.getUrl() == null)
            initialize();


    }

    /**
     * Enables JavaScript and storage for the map page, then sets the page-load hook and the
     * delayed resize, and loads the page last.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize() {

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setAllowFileAccess(true);

        // Universal access is off, but file access from file URLs is on. This lets the asset page,
        // itself a file URL, read KML files given as plain paths.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // After every page load the map is told to recompute its size.
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.loadUrl("javascript:mapObj.map.updateSize();");
            }
        });

        // Queued 1200 ms after this call, before the page load below starts, and relies on the
        // page defining forceResize.
        webView.postDelayed(() -> webView.loadUrl("javascript:forceResize();"), 1200);
        // The page is loaded after the client is set, so onPageFinished fires for this load.
        initializeMap();
    }

    private void initializeMap() {

        webView.loadUrl("file:///android_asset/www/mobile-layers.html");

    }


}
