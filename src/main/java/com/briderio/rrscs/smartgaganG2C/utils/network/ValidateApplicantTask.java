/*
 * Posts an applicant's JSON to the validation endpoint in the background and hands a non-null
 * reply to a JsonCallback on the main thread. doInBackground calls postJson, which sends params[0]
 * through a JsonHttpClient, and onPostExecute passes the result to deliverResult.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class ValidateApplicantTask extends AsyncTask
{
    JsonHttpClient client = new JsonHttpClient();
    public JsonCallback listener = null;

    protected JSONObject postJson(JSONObject... params)
    {

        JSONObject result = null;

        try
        {
            // The base address comes from the smaracg2c.server system property, with a fixed
            // default when the property is unset.
            String url = System.getProperty("smaracg2c.server", "https://api.example") + "/api/validateapplicant/applicant_validate";
            Log.d("request", "starting");
            result = client.sendRequest(url, "POST", params[0]);

            if(result != null)
            {
                Log.d("JSON result", result.toString());
                return result;
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;

    }

    public ValidateApplicantTask(JsonCallback listner)
    {
        super();
        this.listener = listner;
    }

    @Override

    protected void onPreExecute() {


    }




    protected void deliverResult(final JSONObject res)
    {
        // A null result, which any failure produces, reaches no listener; the listener itself must
        // be non-null.
        if(res != null)
        {
            listener.onResponse(res);
        }

    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return postJson((JSONObject[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        JSONObject data = (JSONObject)result;
        deliverResult(data);
    }
}
