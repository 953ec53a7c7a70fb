/*
 * Background task that POSTs its first JSONObject argument through JsonHttpClient and passes the
 * parsed reply to the AsyncResponse given to the constructor. The request runs in doInBackground
 * off the main thread. onPostExecute runs on the main thread and calls processFinish only for a
 * non-null result, so a failed request produces no callback.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class PostAsync extends AsyncTask<JSONObject, String, JSONObject> {
    private static final String ROOT_URL = "https://nmanoc.nic.in/api/validateapplicant/applicant_validate";

    // JSON parser class
    JsonHttpClient jsonParser = new JsonHttpClient();

    public AsyncResponse delegate = null;

    public PostAsync(AsyncResponse asyncResponse){
        delegate = asyncResponse;//Assigning call back interface through constructor
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected JSONObject doInBackground(JSONObject... args) {

        JSONObject json = null;
        try {
            Log.d("request", "starting");
            json = jsonParser.sendRequest(
                    ROOT_URL, "POST", args[0]);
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

        // A null result covers both an exception caught in doInBackground and a null reply from
        // sendRequest.
        if (result != null) {
            delegate.processFinish(result);

        }
    }
}
