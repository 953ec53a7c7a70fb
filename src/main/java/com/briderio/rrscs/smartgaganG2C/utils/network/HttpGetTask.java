/*
 * Runs one HTTP GET off the main thread and hands the body back on it. doInBackground passes the
 * task's parameters to fetch, and AsyncTask carries fetch's string result to onPostExecute, which
 * casts it and forwards it to handleResult. fetch yields the body for status 200, the marker
 * "abort" for any other status, and null when an exception is thrown.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask extends AsyncTask
{

    /**
     * Uses only params[0] as the URL. The connect and read timeouts are 15 seconds each.
     */
    protected String fetch(String... params) {

        String url = params[0];
        String data = null;
        HttpURLConnection conn = null;

        try {
            URL serverUrl = new URL(url);
            conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(15000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.connect();

            switch (conn.getResponseCode()) {
                case HttpURLConnection.HTTP_OK:

                    InputStream is = conn.getInputStream();
                    InputStreamReader ir = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(ir);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    ir.close();
                    data = sb.toString();
                    break;

                case HttpURLConnection.HTTP_UNAVAILABLE:
                    data = "abort";
                    break;

                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    data = "abort";
                    break;
                default:
                    data = "abort";
                    break;
            }


        } catch (Exception e) {
            // data stays null, so callers can tell a failure to connect or read apart from a
            // non-200 reply.
            e.printStackTrace();
        } finally {
            // Releases the connection with its streams, also when the read fails partway.
            if (conn != null)
                conn.disconnect();
        }

        return data;
    }



    protected void handleResult(final String result)
    {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast needs execute to be given a String array.
        return fetch((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        String data = (String)result;
        handleResult(data);
    }
}
