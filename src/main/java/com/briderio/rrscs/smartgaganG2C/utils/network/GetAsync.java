/*
 * Background task that sends its first JSONObject argument as a GET request through JsonHttpClient
 * and returns the parsed JSON reply. The request runs in doInBackground off the main thread, and
 * the reply is only written to the log.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class GetAsync extends AsyncTask<JSONObject, String, JSONObject> {
    private static final String LOGIN_URL = "http://www.example.com/testGet.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    private ProgressDialog pDialog;
    // JSON parser class
    JsonHttpClient jsonParser = new JsonHttpClient();

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {

        JSONObject json = null;
        try {
            Log.d("request", "starting");
            // Calling execute with no argument makes args[0] throw inside the try, so the task
            // returns null.
            json = jsonParser.sendRequest(
                    LOGIN_URL, "GET", args[0]);
            if (json != null) {
                Log.d("JSON result", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

    }

}
