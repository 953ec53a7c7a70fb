/*
 * Shows a screen with a polygon tab and a point tab. From it the user starts new collection
 * screens, lists the signed-in applicant's saved features from external storage, and deletes or
 * uploads one of them. The edit buttons scan smaracg2c/polygons or smaracg2c/points, keep each
 * folder whose KML holds the current user's application number, and fill a single-choice list.
 * Tapping an item stores its name in the shared selection object and sets a per-type flag that the
 * send buttons read. Send enables a network component, checks connectivity and runs SendDataTask,
 * whose background call to uploadData streams the folder through MultipartUploader and, on
 * acceptance, moves the folder under smaracg2c/senddata. Delete and attribute editing go through
 * DeleteConfirmDialog and AttributesDialog, which act on the fragment's own fields.
 */
package com.briderio.rrscs.smartgaganG2C.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.help.ListViewHelper;
import com.briderio.rrscs.smartgaganG2C.model.Point;
import com.briderio.rrscs.smartgaganG2C.model.Polygon;
import com.briderio.rrscs.smartgaganG2C.user.User;
import com.briderio.rrscs.smartgaganG2C.utils.AppNumberParser;
import com.briderio.rrscs.smartgaganG2C.utils.KmlExporter;
import com.briderio.rrscs.smartgaganG2C.utils.network.NetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listeners, SendDataTask and both dialog classes are inner classes, so they all read
 * and write the fields below directly instead of passing values around.
 */
public class GeoFragment extends Fragment {

    /**
     * The new buttons open the collection activities. The edit buttons load the saved list for
     * their tab, and loading turns the edit button red and the new button green.
     */
    FloatingActionButton newPolygonButton, editPolygonButton, newPointButton,
            editPointButton;
    /***********************
     * SEND AND DELETE BUTTONS*
     ************************************/
    Button sendPolygonButton, deletePolygonButton, sendPointButton,
            deletePointButton;
    TextView polygonFileNameView, pointFileNameView;
    Button pointButton, polygonButton;
    LinearLayout polygonButtonLayout, pointTableLayout, polygonTableLayout;
    /***********************
     * LISTVIEW PARAMETERS*
     ************************************/
    ListView polygonList, pointList;
    /**
     * Each adapter is replaced on every load. Send can only start after an item in a list is
     * tapped, so the adapter for that type already exists when SendDataTask removes the sent name
     * from it.
     */
    ArrayAdapter<String> polygonAdapter, pointAdapter;
    /**
     * Holds the label and list position of the item tapped last, in either list; send, delete and
     * the post-upload list update all read the label from here.
     */
    public KmlExporter selection;
    /**
     * The attribute dialog reads and fills this polygon, and DeleteConfirmDialog clears it for the
     * "delpoly" action.
     */
    public Polygon currentPolygon;
    public double latitude = 0.0;
    public double longitude = 0.0;
    public float altitude = 0.0f;

    /**
     * The point counterpart of currentPolygon, read and filled by AttributesDialog.
     */
    private Point currentPoint;
    /**
     * Shapes are appended here when an attribute dialog in "indirect" mode is submitted, or when
     * the confirm dialog is declined for "addattr".
     */
    ArrayList<Polygon> polygons = new ArrayList();
    ArrayList<Point> points = new ArrayList();
    private NetworkManager networkManager;
    /**
     * Guards against starting a second upload while one runs; enableNetwork sets it and
     * disableNetwork clears it.
     */
    private boolean networkEnabled = false;
    /**
     * Set to true by loadPolygons and loadPoints once a list has been built.
     */
    public boolean listVisible = false;
    /**
     * At most one of these is true after a list tap, because each tap handler clears the other
     * flag; a send clears the flag for its type again.
     */
    boolean polygonSelected = false, pointSelected = false;

    public GeoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A new selection object is made each time the view is built, so any earlier pick is lost
        // when the view is recreated.
        selection = new KmlExporter(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_geo, container, false);
        // This is a final local, not a field, so that the tab listeners below can capture it.
        final LinearLayout pointButtonLayout;

        polygonButton = (Button) rootView.findViewById(R.id.buttonpolygon);

        /***********************
         * NEW AND EDIT BUTTON FOR POLYGON*
         ************************************/
        newPolygonButton = (FloatingActionButton) rootView
                .findViewById(R.id.newpolybutton);
        editPolygonButton = (FloatingActionButton) rootView
                .findViewById(R.id.editpolybutton);

        // Kept as a field, but sendData builds its own NetworkManager for the connectivity check.
        networkManager = new NetworkManager(getActivity());

        /***********************
         * SAVED FILES LIST*
         ************************************/
        polygonList = (ListView) rootView
                .findViewById(R.id.listSavedPolyItems);

        /***********************
         * SEND BUTTON FOR POLYGON*
         ************************************/
        sendPolygonButton = (Button) rootView.findViewById(R.id.polsend);

        polygonFileNameView = (TextView) rootView
                .findViewById(R.id.tvedpolyfilename);

        /***********************
         * POINT BUTTON*
         ************************************/
        pointButton = (Button) rootView.findViewById(R.id.buttonpoint);

        /**********************************/
        sendPointButton = (Button) rootView.findViewById(R.id.pointsend);
        deletePointButton = (Button) rootView
                .findViewById(R.id.delsavedpointbutton);
        deletePolygonButton = (Button) rootView
                .findViewById(R.id.delsavedpolybutton);
        newPointButton = (FloatingActionButton) rootView
                .findViewById(R.id.newpointbutton);
        editPointButton = (FloatingActionButton) rootView
                .findViewById(R.id.editpointbutton);

        /***********************
         * SAVED FILES LIST*
         ************************************/
        pointList = (ListView) rootView
                .findViewById(R.id.listsavedpointitems);
        pointFileNameView = (TextView) rootView
                .findViewById(R.id.tvtxtedpointfilename);

        /***********************
         * LOAD ALL THE LAYOUTS TO BE USED*
         ************************************/
        polygonButtonLayout = (LinearLayout) rootView
                .findViewById(R.id.polybuttonlayout);
        pointButtonLayout = (LinearLayout) rootView
                .findViewById(R.id.pointbuttonlayout_new_edit);
        pointTableLayout = (LinearLayout) rootView
                .findViewById(R.id.tablepointlayoutedit);
        polygonTableLayout = (LinearLayout) rootView
                .findViewById(R.id.tablepolylayoutedit);

        /**************************/

        polygonButton.setOnClickListener(new Button.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Switches to the polygon tab. The point button becomes clickable again and the
                // polygon button stops taking clicks, so tapping the active tab does nothing.
                pointButton.setPressed(false);
                pointButton.setClickable(true);
                pointButton.setBackgroundResource(R.drawable.my_button);

                polygonButton.setClickable(false);
                polygonButton.setPressed(true);
                polygonButton.setBackgroundColor(getResources().getColor(R.color.colorAccent2));

                // Both tables are hidden on a tab switch. A list loaded earlier stays hidden until
                // its edit button is pressed again, which also reloads it from disk.
                pointButtonLayout.setVisibility(LinearLayout.GONE);

                pointTableLayout.setVisibility(LinearLayout.GONE);

                polygonButtonLayout.setVisibility(LinearLayout.VISIBLE);
                polygonTableLayout.setVisibility(LinearLayout.GONE);


            }
        });


        pointButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror of the polygon tab: the point action row is shown, and the polygon row
                // and both tables are hidden.
                pointButton.setClickable(false);
                pointButton.setPressed(true);

                pointButton.setBackgroundColor(getResources().getColor(R.color.colorAccent2));

                polygonButton.setPressed(false);
                polygonButton.setClickable(true);
                polygonButton.setBackgroundResource(R.drawable.my_button);

                pointButtonLayout.setVisibility(LinearLayout.VISIBLE);
                pointTableLayout.setVisibility(LinearLayout.GONE);
                polygonButtonLayout.setVisibility(LinearLayout.GONE);
                polygonTableLayout.setVisibility(LinearLayout.GONE);
            }
        });

        newPolygonButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only starts the collection screen and does not wait for a result; a newly saved
                // polygon appears in the list after the edit button is pressed again.
                Intent intent = new Intent(getActivity(), CollectPolygonActivity.class);
                getActivity().startActivity(intent);
            }
        });


        newPointButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the point collection screen the same way; the point list is refreshed
                // only by its edit button.
                Intent intent = new Intent(getActivity(), CollectPointActivity.class);
                getActivity().startActivity(intent);
            }
        });

        sendPolygonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // polygonSelected is set only by a tap in the polygon list and is cleared once the
                // upload starts, so each further send needs a fresh tap.
                if (polygonSelected == true) {
                    if (networkEnabled == false) {

                        enableNetwork();
                        // The upload starts only while networkEnabled is false. enableNetwork sets
                        // it to true and SendDataTask sets it back through disableNetwork once the
                        // upload returns (sendData does at once with no connection), so a second
                        // press during an upload in flight does nothing.
                        sendData(selection.getLabel(), "poly");
                        polygonSelected = false;
                    }
                } else {
                    // The count tells the two alerts apart: an empty list gives "No polygon
                    // files", while a list that has rows but no tapped item asks the user to
                    // select one.
                    int count = polygonList.getCount();
                    if (count == 0) {
                        showAlert(getActivity(), "Alert", "No polygon files", false);
                    } else
                        showAlert(getActivity(), "Status", "Please select the file", false);
                }

            }
        });

        sendPointButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The point send works the same way as the polygon send, gated by pointSelected,
                // which only a tap in the point list sets.
                if (pointSelected == true) {
                    if (networkEnabled == false) {
                        // This follows the same guard as the polygon send: networkEnabled stays
                        // true until the background task (or sendData, with no connection) calls
                        // disableNetwork, so repeated presses while it runs are ignored.
                        enableNetwork();
                        sendData(selection.getLabel(), "point");
                        pointSelected = false;
                    }
                } else {
                    // An empty point list gives "No point files"; a list with rows but no current
                    // pick asks for a selection.
                    int count = pointList.getCount();
                    if (count == 0) {
                        showAlert(getActivity(), "Alert", "No point files", false);
                    } else
                        showAlert(getActivity(), "Status", "Please select the file", false);
                }
            }
        });

        deletePointButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // The type "na" matches neither "poly" nor "point" in DeleteConfirmDialog, so
                // confirming only runs the "delsavedpoint" action and opens no attribute dialog.
                if (selection != null) {
                    DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(
                            "delsavedpoint", "na",
                            "Do you want to delete this file?");
                    deleteConfirmDialog.show(
                            getFragmentManager(), "CONFIRM");

                }
            }
        });


        deletePolygonButton.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // Confirming runs the "delsavedpoly" action, which deletes the folder named by the
                // current selection label.
                if (selection != null) {
                    DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(
                            "delsavedpoly", "na",
                            "Do you want to delete this file?");
                    deleteConfirmDialog.show(
                            getFragmentManager(), "CONFIRM");

                }
            }
        });

        editPolygonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press rescans the storage folder, so the list reflects files added or
                // removed since the last load.
                loadPolygons();
            }
        });
        editPointButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPoints();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The OK button's empty listener closes the dialog and does nothing else.
     */
    public void showAlert(Context context, String title, String message, Boolean isCancellable) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Children are deleted first, since File.delete does not remove a directory that still has
     * entries; a plain file skips the loop and is deleted directly.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * The file name is the feature's folder name, so the whole folder is removed with its KML and
     * photos. For example, mode "point" and name "f1" target smaracg2c/points/f1 under external
     * storage.
     */
    public void deleteSavedFile(String mode, String fileName) {
        String relativePath = "";
        File sdCard = Environment.getExternalStorageDirectory();

        if (mode.equalsIgnoreCase("poly")) {
            relativePath = "/smaracg2c/polygons/" + fileName;
        } else if (mode.equalsIgnoreCase("point")) {
            relativePath = "/smaracg2c/points/" + fileName;
        }
        File dir = new File(sdCard,
                relativePath);

        // A missing path or one that cannot be written leaves the disk untouched and only shows a
        // toast.
        if (!dir.exists()) {
            Toast.makeText(getActivity(),
                    "No such file exists!!!",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (!dir.canWrite()) {
                Toast.makeText(getActivity(),
                        "Cannot delete the file as it is protected!!!",
                        Toast.LENGTH_SHORT).show();
            } else {
                deleteRecursive(dir);
                Toast.makeText(getActivity(), "File is deleted successfully!",
                        Toast.LENGTH_SHORT).show();
            }
        }
        // The list is reloaded in all three outcomes, so a deleted name disappears and the list
        // also shows any other change on disk.
        if (mode.equalsIgnoreCase("poly"))
            loadPolygons();
        else if (mode.equalsIgnoreCase("point"))
            loadPoints();
    }

    /**
     * Turns on the NetworkManager component through PackageManager; DONT_KILL_APP keeps the app
     * process running through the change. If the call throws, the flag stays false and the failure
     * is only logged.
     */
    public void enableNetwork() {
        try {
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(getActivity(), NetworkManager.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            networkEnabled = true;
            Log.d("Network", "switched on");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the UI thread by sendData and from the background thread by SendDataTask. It has
     * no try block, so a failure inside the task is caught there and reported as "Connection
     * Error".
     */
    public void disableNetwork() {
        getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(getActivity(), NetworkManager.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        networkEnabled = false;
        Log.d("Network", "switched off");
    }

    //DYNAMIC LOAD FUNCTION///
    public void loadPolygons() {
        // The table is shown first, so even an empty result leaves the list area visible.
        polygonTableLayout.setVisibility(LinearLayout.VISIBLE);
        AppNumberParser appNumberParser = new AppNumberParser();
        editPolygonButton.setBackgroundColor(Color.RED);
        newPolygonButton.setBackgroundColor(polygonButton.getContext().getResources().getColor(android.R.color.holo_green_dark));
        listVisible = true;

        File sdCard = Environment.getExternalStorageDirectory();
        File[] directories = new File(sdCard,
                "smaracg2c/polygons").listFiles();
        // A missing polygons folder lists nothing.
        if (directories == null)
            directories = new File[0];

        // The folder count is an upper bound on the number of entries, since folders of other
        // applicants are dropped.
        ArrayList<File> sdfiles = new ArrayList<File>(directories.length);
        ArrayList<String> filenames = new ArrayList<String>(directories.length);

        try {
            for (File directory : directories) {
                // Plain files directly inside the polygons folder are ignored; only subfolders
                // count as saved features.
                if (directory.isDirectory()) {
                    Log.d("DIERCTORY", directory.getName());
                    // Each feature folder holds a KML named after the folder. For example, folder
                    // "plot7" is read from plot7/plot7.kml and is listed as "plot7".
                    File file = new File(directory.getPath() + "/" + directory.getName() + ".kml");
                    // A folder whose KML is missing or unreadable is skipped, and the scan goes on.
                    if (!file.canRead())
                        continue;

                    // The application number is read from inside the KML.
                    String appNumber = appNumberParser.parseAppNumber(appNumberParser.openFile(file));

                    // only list the files of the current applicant
                    if (User.getUserAppNo().equals(appNumber)) {
                        sdfiles.add(file);
                    }
                }
            }

            // A readable directory named like the KML passes canRead, so isFile drops it here
            // before names are taken.
            for (File file : sdfiles) {
                if (file.isFile()) {
                    // Names are listed without the ".kml" ending, so each list label equals the
                    // folder name used by delete and upload.
                    filenames.add(FilenameUtils.removeExtension(file.getName()));
                }
            }
        } catch (Exception ex) {
            // An exception in the first loop ends the scan with no names added, so the list shows
            // nothing; an exception in the second loop keeps the names added before it.
            ex.printStackTrace();
            Log.d("FILE ERROR", "File Error");
        }

        // The single-choice layout keeps the tapped row checked until showResult clears the
        // choices after an upload.
        polygonAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, filenames);
        polygonList.setAdapter(polygonAdapter);
        ListViewHelper.setListViewHeight(polygonList);
        polygonList.setVisibility(View.VISIBLE);
        polygonList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The send and delete buttons are enabled on a tap, whatever state they
                        // were in before.
                        if (sendPolygonButton.isEnabled() == false) {
                            sendPolygonButton.setEnabled(true);

                        }
                        // Clearing pointSelected means a later point send asks for a fresh point
                        // tap.
                        polygonSelected = true;
                        pointSelected = false;
                        if (deletePolygonButton.isEnabled() == false) {
                            deletePolygonButton.setEnabled(true);
                        }
                        String selectedName = (String) polygonList
                                .getItemAtPosition(position);
                        // Shows the picked name in the edit table.
                        polygonFileNameView.setText("");
                        polygonFileNameView.setText(selectedName);

                        // The name and position live in the shared selection object, which the
                        // point list also writes to, so the point pick is dropped above. Delete
                        // uses whichever list was tapped last.
                        selection.setLabel(selectedName);
                        selection.setIndex(position);

                    }
                });

    }

    /**
     * Connectivity is checked before the task starts. With no connection a toast is shown and
     * the receiver is switched off again, as after an upload.
     */
    public void sendData(String fname, String featureType) {

        // A NetworkManager built here checks connectivity at the moment of sending rather than
        // reusing the field's instance.
        NetworkManager networkManager = new NetworkManager(getContext());
        if (networkManager.isNetworkConnected()) {
            SendDataTask sendTask = new SendDataTask();
            // execute passes the String array as its varargs array, so doInBackground receives
            // {fname, featureType} in that order.
            sendTask.execute(new String[]{fname, featureType});
        } else {
            Toast.makeText(getContext(), "Please check the internet connection!!!", Toast.LENGTH_SHORT).show();
            // Clearing the guard here lets the user press send again once a connection is back.
            disableNetwork();
        }


    }

    /**
     * Only "poly" and "point" reach the server; any other featureType returns an empty JSONObject with
     * no "Transfer" key. "poly" is renamed to "polygon" so the folder name is built by adding "s".
     * For example, fname "f1" with "poly" reads from smaracg2c/polygons/f1. If anything inside the
     * try throws, the empty response with no "Transfer" key is returned.
     */
    public JSONObject uploadData(String fname, String featureType) {

        // Only "poly" and "point" get past this check.
        if (featureType.equals("poly")  || featureType.equals("point"))
        {
            if(featureType.equals("poly"))
                featureType = "polygon";
            // The response starts empty, so a failure before the server reply is parsed returns an
            // object with no "Transfer" key.
            JSONObject response = new JSONObject();
            try {
                String charset = "utf-8";
                // The server base comes from the "smaracg2c.server" system property, with a
                // built-in default; the API path is appended to it.
                String requestURL = System.getProperty("smaracg2c.server", "https://" + "upload.example") + "/api/validateapplicant/application_data";
                // Building the uploader opens the connection and its output stream, so each part
                // added below is written straight into the request body.
                MultipartUploader multipartUpload = new MultipartUploader(requestURL, charset);

                File sdCard = Environment.getExternalStorageDirectory();
                // For example, fname "f1" with "point" gives smaracg2c/points/f1.
                File dir = new File(sdCard, "smaracg2c/" + featureType + "s/" + fname);
                // The photos folder is optional; a missing folder makes listFiles return null and
                // adds no photo parts.
                File[] files = (new File(dir, "photos")).listFiles();
                if (files != null)
                {
                    for (File file : files)
                    {
                        Log.d("FILE", file.getName());
                        multipartUpload.addFilePart("uploaded_file[]", file);
                    }
                }

                // The encrypted text file is always added after the photos; if it is missing,
                // opening it throws and the catch returns the empty response.
                File encryptedFile = new File(dir, fname + "_encrypted.txt");
                Log.d("FILE", encryptedFile.getName());
                multipartUpload.addFilePart("uploaded_file[]", encryptedFile);

                // readResponse writes the closing boundary, sends the request and returns the
                // reply lines.
                List<String> responseList = multipartUpload.readResponse();

                Log.d("Response", " " + responseList.get(0));
                // Only the first line of the reply is parsed as JSON; an empty reply makes get(0)
                // throw and the response stays empty.
                response = new JSONObject(responseList.get(0));

                Log.d("Response2", "" + response.getString("application_status"));

                // If the parsed reply has no "application_status", getString throws after the
                // reply was already stored, so the parsed server object is returned with no
                // "Transfer" added here.
                String appStatus = response.getString("application_status");
                // "0" is treated as accepted, "-1" as already registered, and any other value as
                // "Error".
                if (appStatus.equalsIgnoreCase("0")) {
                    /**************************************
                     * APPLICATION SUCCESSFULLY REGISTERED
                     ***********************************/
                    File source = new File(sdCard, "smaracg2c/" + featureType + "s/" + fname);
                    File dest = new File(sdCard, "smaracg2c/senddata/" + featureType + "s/" + fname);

                    // move the sent files out of the pending folder
                    if (dest.mkdirs() && source.renameTo(dest)) {
                        response.put("Transfer", "Success");

                    } else {

                        response.put("Transfer", "FileError");
                    }
                    Log.d("Response2", "" + response.getString("Transfer"));
                } else if (appStatus.equalsIgnoreCase("-1")){
                    /*********************************
                     * ALREADY APPLICATION REGISTERED*
                     ********************************/
                    response.put("Transfer", "Failed");

                }
                else
                    response.put("Transfer", "Error");
            }
            catch (Exception ex) {
                ex.printStackTrace();
                Log.d("HELLO","ERROR BRO");
            }

            // Reached after the try and after the catch alike, so failures return whatever
            // response held at that point.
            return response;
        }else{
            // Any other feature type skips the server and yields an object with no "Transfer" key,
            // which SendDataTask reports as "Connection Error".
            return new JSONObject();
        }

    }


    /**
     * This works the same way as loadPolygons for smaracg2c/points, except that the application
     * number is read with readAppNumber instead of parseAppNumber.
     */
    public void loadPoints() {
        // Shows the point table and recolours the point buttons the same way loadPolygons does for
        // polygons.
        pointTableLayout.setVisibility(LinearLayout.VISIBLE);
        editPointButton.setBackgroundColor(Color.RED);
        AppNumberParser appNumberParser = new AppNumberParser();
        newPointButton.setBackgroundColor(polygonButton.getContext().getResources().getColor(android.R.color.holo_green_dark));
        listVisible = true;
        File sdCard = Environment.getExternalStorageDirectory();

        // Each subfolder of smaracg2c/points is a saved point feature.
        File[] pointDir = new File(sdCard, "smaracg2c/points").listFiles();
        // A missing points folder lists nothing.
        if (pointDir == null)
            pointDir = new File[0];
        ArrayList<File> sdfiles = new ArrayList<File>(pointDir.length);
        ArrayList<String> filenames = new ArrayList<String>(pointDir.length);


        try {
            for (File directory : pointDir) {
                if (directory.isDirectory()) {
                    Log.d("DIERCTORY", directory.getName());
                    // Folder "p3" is read from p3/p3.kml and listed as "p3"; an unreadable or
                    // missing KML skips the folder.
                    File file = new File(directory.getPath() + "/" + directory.getName() + ".kml");
                    if (!file.canRead())
                        continue;

                    String appNumber = appNumberParser.readAppNumber(appNumberParser.openFile(file));

                    // only list the files of the current applicant
                    if (User.getUserAppNo().equals(appNumber)) {
                        sdfiles.add(file);
                    }
                }
            }

            for (File file : sdfiles) {
                if (file.isFile()) {
                    // Only real files are named, and without the ".kml" ending, so the label
                    // matches the folder name.
                    filenames.add(FilenameUtils.removeExtension(file.getName()));
                }
            }
        } catch (Exception ex) {
            // An exception while reading KMLs leaves the point list empty, because names are only
            // added in the second loop.
            ex.printStackTrace();
            Log.d("FILE ERROR", "File Error");
        }


        pointAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, filenames);
        // Unlike the polygon list, this list's visibility is not changed here; it shows through
        // the table made visible above.
        pointList.setAdapter(pointAdapter);
        ListViewHelper.setListViewHeight(pointList);
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (sendPointButton.isEnabled() == false) {
                    sendPointButton.setEnabled(true);

                }
                // Clearing polygonSelected means a polygon send needs a fresh polygon tap after
                // this.
                pointSelected = true;
                polygonSelected = false;
                if (deletePointButton.isEnabled() == false) {
                    deletePointButton.setEnabled(true);

                }

                String selectedName = (String) pointList
                        .getItemAtPosition(position);
                // Shows the picked point name in the edit table.
                pointFileNameView.setText("");
                pointFileNameView.setText(selectedName);

                // The point list shares the selection object with the polygon list, so tapping
                // here replaces any polygon selection, and its send flag is dropped above.
                selection.setLabel(selectedName);
                selection.setIndex(position);
            }
        });

    }

    /**
     * This Class is responsible for creating a multipart connection between the device and server
     * and sending multiple files at once.
     */
    private class MultipartUploader {
        /**
         * The boundary goes into the Content-Type header and into every part delimiter, so it must
         * stay fixed for the whole request.
         */
        private final String boundary;
        private String charset;
        private HttpURLConnection connection;
        private OutputStream outputStream;
        /**
         * The writer and the raw stream share one output. PrintWriter auto-flush only fires on
         * println, printf and format, so every append is followed by an explicit flush before raw
         * bytes are written.
         */
        private PrintWriter writer;

        public MultipartUploader(String requestURL, String charset)
                throws IOException {
            this.charset = charset;

            // creates a unique boundary based on time stamp
            boundary = "===" + System.currentTimeMillis() + "===";

            URL url = new URL(requestURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);

            connection.setDoOutput(true);    // indicates POST method
            connection.setDoInput(true);
            // Headers must be set before getOutputStream below, which starts the connection.
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("User-Agent", "CodeJava Agent");
            connection.setRequestProperty("Test", "Bonjour");
            outputStream = connection.getOutputStream();
            // Header text is encoded with the given charset, which uploadData passes as "utf-8".
            writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                    true);
        }


        public List<String> readResponse()
                throws IOException {

            // The collected lines are returned in the order the server sent them.
            List<String> response = new ArrayList<String>();
            // The CRLF ends the last part's data, and "--boundary--" marks the end of the
            // multipart body.
            writer.append("\r\n").flush();
            writer.append("--" + boundary + "--").append("\r\n");
            // Closing the writer also closes the underlying stream and completes the request body,
            // which must happen before getResponseCode reads the reply.
            writer.close();
            int status = connection.getResponseCode();

            // A non-200 reply is turned into an IOException. uploadData catches it and returns a
            // response with no "Transfer" key, and the task then reports "Connection Error".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned non-OK status: " + status);
            }


            String line = "";
            // The reply is decoded with the platform default charset, since no charset is given to
            // the reader.
            BufferedReader br = new BufferedReader(
                    new InputStreamReader((connection.getInputStream())));

            while ((line = br.readLine()) != null) {
                response.add(line);

            }
            br.close();

            // The connection is released only after a successful read; the non-200 path throws
            // before reaching here.
            connection.disconnect();

            return response;



        }


        /**
         * Writes one part: a boundary line, the disposition and content-type headers, a blank
         * line, the raw file bytes, then a CRLF. For example, "a.jpg" gets filename="a.jpg" and a
         * type guessed from its extension.
         */
        public void addFilePart(String fieldName, File uploadFile)
                throws IOException {

            String fileName = uploadFile.getName();
            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + fieldName
                    + "\"; filename=\"" + fileName + "\"").append("\r\n");
            writer.append(
                    "Content-Type: "
                            + URLConnection.guessContentTypeFromName(fileName))
                    .append("\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n");

            // The header text must reach the stream before the file bytes, so the buffered writer
            // is flushed before switching to outputStream.
            writer.flush();

            FileInputStream inputStream = new FileInputStream(uploadFile);
            // The file is copied in 4096-byte chunks until read returns -1 at end of file.
            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            inputStream.close();
            // The CRLF separates the file data from the next boundary line or from the closing
            // delimiter.
            writer.append("\r\n");
            writer.flush();

        }

    }

    /**
     * Raw AsyncTask: the background work returns a result String, and onPostExecute passes it to
     * showResult on the UI thread.
     */
    public class SendDataTask extends AsyncTask {
        /**
         * Created in onPreExecute and dismissed in showResult, so it covers the whole upload.
         */
        ProgressDialog progressDialog;
        /**
         * Keeps the caller's "poly" or "point"; uploadData renames "poly" only in its own
         * parameter, so this value is unchanged.
         */
        String fileType;

        /**
         * Maps the upload response to the message shown to the user, and clears the network guard.
         */
        protected String uploadInBackground(String... params) {

            String result = "";

            try {
                String fname = params[0];
                fileType = params[1];

                // uploadData catches its own I/O and JSON errors, so a failed upload still returns
                // an object here.
                JSONObject response = uploadData(fname, fileType);
                Log.d("JSON RESPONSE", response.toString());

                // Disabling happens before the result is mapped, so the guard is cleared for every
                // upload that returns, whatever its outcome.
                if (networkEnabled == true) {
                    Log.d("Network", "disabling network broadcast receiver");
                    disableNetwork();
                }

                // A failed upload or an unknown status gives a response with no "Transfer" key,
                // so get("Transfer") throws; the catch then gives "Connection Error".
                if (response.get("Transfer").equals("Success"))
                    result = "Your GPS coordinates are successfully sent...We will intimate you after further processing." +
                            "Thank you";
                else if (response.get("Transfer").equals("FileError"))
                    result = "Your GPS coordinates are successfully sent...We will intimate you after further processing." +
                            "Thank you";
                else if (response.get("Transfer").equals("Error"))
                    result = "Your files could not be sent. Please try again!";
                else if (response.get("Transfer").equals("Failed"))
                    result = "Your GPS coordinates could not be uploaded since you have already submitted the application";
                else
                    result = "File not sent. Try again!";

            } catch (Exception ex) {
                // Reached when the response lacks "Transfer", which covers refused connections,
                // non-200 replies, unparseable replies and unknown feature types.
                ex.printStackTrace();

                result = "Connection Error";
            }
            return result;
        }

        /**
         * Runs on the UI thread. For a point or polygon upload, the current selection label is
         * removed from that list whatever the result text, and the checked row is cleared.
         */
        protected void showResult(String msg) {
            progressDialog.dismiss();

            if (fileType == "point") {
                Log.d("Response", "fname point " + selection.getLabel());
                pointAdapter.remove(selection.getLabel());
                pointAdapter.notifyDataSetChanged();
                pointList.clearChoices();
            }
            if (fileType == "poly") {
                Log.d("Response", "fname pol " + selection.getLabel());
                polygonAdapter.remove(selection.getLabel());
                polygonAdapter.notifyDataSetChanged();
                polygonList.clearChoices();
            }
            Log.d("Network", "Resutlt " + msg);
            // The result message is shown only after the progress dialog is dismissed.
            showAlert(getActivity(), "Status", msg, false);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute received the String array itself as its varargs
            // array.
            return uploadInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before doInBackground starts.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Loading");
            progressDialog.setMessage("Sending to server...");
            progressDialog.show();
        }
    }

    /***********************
     * DIALOG CLASS FOR CONFIRMING THE DELETION*
     ************************************/
    public class DeleteConfirmDialog extends DialogFragment {
        /**
         * Holds the attribute dialog opened from the positive button, when the type is "poly" or
         * "point".
         */
        AttributesDialog attributesDialog;
        public String action;
        String type, message;

        /**
         * The action selects what confirming does ("delsavedpoly", "delsavedpoint", "delpoly" or
         * "addattr"), and the type decides whether an attribute dialog is opened.
         */
        public DeleteConfirmDialog(String action, String type, String message) {
            this.action = action;
            this.type = type;
            this.message = message;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(R.string.confirm_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // For "poly" or "point", confirming opens the attribute dialog
                                    // in "direct" mode, which only edits attributes; with
                                    // "addattr" it uses "indirect" mode, which also adds the shape
                                    // to the list on submit.
                                    if (type.equalsIgnoreCase("poly")) {
                                        attributesDialog = new AttributesDialog("poly", "direct");
                                        if (action.equalsIgnoreCase("addattr")) {
                                            attributesDialog = new AttributesDialog("poly", "indirect");
                                        }
                                        attributesDialog.show(getFragmentManager(), "Attribute");
                                    } else if (type.equalsIgnoreCase("point")) {
                                        attributesDialog = new AttributesDialog("point", "direct");
                                        if (action.equalsIgnoreCase("addattr")) {
                                            attributesDialog = new AttributesDialog("point", "indirect");
                                        }
                                        attributesDialog.show(getFragmentManager(), "Attribute");
                                    }
                                    // The action checks run after the type branch, so an action
                                    // such as "delsavedpoly" with type "na" deletes without
                                    // opening any dialog.
                                    if (action.equalsIgnoreCase("delpoly"))
                                        currentPolygon = null;
                                    // The label is read when the user confirms, not when the
                                    // dialog was created.
                                    if (action.equalsIgnoreCase("delsavedpoly"))
                                        deleteSavedFile("poly", selection.getLabel());
                                    if (action.equalsIgnoreCase("delsavedpoint"))
                                        deleteSavedFile("point", selection.getLabel());

                                }
                            })
                    .setNegativeButton(R.string.confirm_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining "addattr" still adds the current shape, keeping
                                    // whatever attributes it already had; declining any other
                                    // action does nothing.
                                    if (type.equalsIgnoreCase("poly")) {
                                        if (action.equalsIgnoreCase("addattr")) {
                                            polygons.add(currentPolygon);
                                            Toast.makeText(getActivity(), "polygon added", Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (type.equalsIgnoreCase("point")) {
                                        if (action.equalsIgnoreCase("addattr")) {
                                            points.add(currentPoint);
                                            Toast.makeText(getActivity(), "Point added", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            })
                    .setTitle(R.string.confirm_dialog_title);
            return builder.create();
        }
    }

    /***********************
     * DIALOG CLASS FOR ENTERING THE ATTRIBUTE VALUES*
     ************************************/
    public class AttributesDialog extends DialogFragment {

        /**
         * The type is "poly" or "point"; the mode "indirect" makes submit add the shape to its
         * list, while "direct" only updates attributes.
         */
        String type, mode;
        Button submitButton;
        EditText descriptionField, otherInfoField;

        public AttributesDialog(String type, String mode) {

            this.type = type;
            this.mode = mode;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
            View v = inflater.inflate(
                    R.layout.fragment_poly_attr_dialog, container,
                    false);
            submitButton = (Button) v.findViewById(R.id.submit);
            descriptionField = (EditText) v.findViewById(R.id.evdesc);
            otherInfoField = (EditText) v.findViewById(R.id.evOtherInfo);
            // The dialog exists here because the fragment is shown as a dialog through show.
            getDialog().setTitle("Attributes");

            if (type.equalsIgnoreCase("poly")) {
                // isSelected is set by an earlier submit, so reopening the dialog shows the values
                // entered before. A missing "desc" or "otherinfo" key throws, and the fields keep
                // their layout text.
                if (currentPolygon.isSelected() == true) {

                    try {
                        JSONObject attributes = new JSONObject();
                        attributes = currentPolygon.getJson();
                        descriptionField.setText(attributes.getString("desc"));
                        otherInfoField.setText(attributes.getString("otherinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            } else if (type.equalsIgnoreCase("point")) {
                JSONObject attributes = new JSONObject();
                // Point attributes are pre-filled the same way, from the point's stored JSON.
                if (currentPoint.isSelected() == true) {
                    try {
                        attributes = currentPoint.getJson();
                        descriptionField.setText(attributes.getString("desc"));
                        otherInfoField.setText(attributes.getString("otherinfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            submitButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (type.equalsIgnoreCase("poly")) {
                        if (currentPolygon != null) {
                            try {
                                // For example, a description "north field" and empty other info
                                // give {"desc":"north field","otherinfo":""}.
                                JSONObject attributes = new JSONObject();
                                if (descriptionField.getText().toString() != null)
                                    attributes.put("desc", descriptionField.getText().toString());
                                else
                                    attributes.put("desc", null);
                                if (otherInfoField.getText().toString() != null)
                                    attributes.put("otherinfo", otherInfoField.getText().toString());
                                else
                                    attributes.put("otherinfo", null);
                                if (attributes != null) {
                                    // Storing the JSON and then marking the shape selected lets
                                    // the next opening of this dialog pre-fill these values.
                                    currentPolygon.setJson(attributes);
                                    currentPolygon.setSelected(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only indirect mode appends, so a direct edit never adds the polygon
                            // to the list. Each indirect submit from a fresh dialog appends one
                            // entry.
                            if (mode.equalsIgnoreCase("indirect")) {
                                polygons.add(currentPolygon);
                                Toast.makeText(getActivity(), "polygon added", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (type.equalsIgnoreCase("point")) {
                        if (currentPoint != null) {
                            try {
                                JSONObject attributes = new JSONObject();
                                if (descriptionField.getText().toString() != null)
                                    attributes.put("desc", descriptionField.getText().toString());
                                else
                                    attributes.put("desc", null);
                                if (otherInfoField.getText().toString() != null)
                                    attributes.put("otherinfo", otherInfoField.getText().toString());
                                else
                                    attributes.put("otherinfo", null);
                                if (attributes != null) {
                                    // The point gets the same treatment: its JSON is replaced, and
                                    // it is marked so its values pre-fill later.
                                    currentPoint.setJson(attributes);
                                    currentPoint.setSelected(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // As with polygons, the point is appended only in indirect mode.
                            if (mode.equalsIgnoreCase("indirect")) {
                                points.add(currentPoint);
                                Toast.makeText(getActivity(), "Point added", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // The dialog closes after every submit, including when the shape is null or
                    // building the JSON failed.
                    getDialog().dismiss();
                }
            });

            return v;
        }


    }

}
