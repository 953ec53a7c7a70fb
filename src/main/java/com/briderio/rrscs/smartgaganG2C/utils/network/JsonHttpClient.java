/*
 * Sends a JSON object as the body of an HTTP POST and parses a 200 reply back into a JSONObject.
 * sendRequest does the whole exchange in one call: it opens the connection, writes the body, reads
 * the status, then reads and parses the body. The connection, stream, builders and result live in
 * fields, so an instance holds the state of its latest call and should not serve two calls at
 * once. Only the "POST" method sends anything; any other method name falls through and returns the
 * current result field.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    URL url;
    HttpURLConnection connection;
    DataOutputStream outputStream;
    String charset = "UTF-8";
    StringBuilder requestBuilder;
    StringBuilder responseBuilder;
    JSONObject result = null;
    String encodedBody;
    int responseCode = 0;

    /**
     * Blocks for the whole network round trip, so it must run off the main thread, as
     * ValidateApplicantTask does. It returns null when the status is not 200, when an IOException
     * is thrown, or when the body is not valid JSON, unless an earlier call on this instance
     * already set result.
     */
    public JSONObject sendRequest(String urlString, String method, JSONObject jsonObject) {

        requestBuilder = new StringBuilder();

        try
        {
            // jsonObject must be non-null, because its toString is called here before any
            // connection is made.
            encodedBody = URLEncoder.encode(jsonObject.toString(), charset);
        }

        catch(UnsupportedEncodingException ex)
        {
        }

        switch (method)
        {
            case "GET":

                break;

            case "POST":

                try
                {

                    url = new URL(urlString);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);
                    connection.setRequestProperty("Accept", "application/json");
                    // The read timeout is 10 seconds and the connect timeout is 15 seconds.
                    connection.setReadTimeout(10000);
                    connection.setConnectTimeout(15000);
                    connection.connect();
                    outputStream = new DataOutputStream(connection.getOutputStream());

                    // The body is sent as UTF-8 bytes, the charset the header names.
                    outputStream.write(jsonObject.toString().getBytes(charset));
                    outputStream.flush();

                    outputStream.close();

                    Log.d("request", "SENDING DATA");

                    // getResponseCode waits for the server's reply to the body just written.
                    responseCode = connection.getResponseCode();
                    Log.d("request123", connection.getResponseMessage());

                    if(responseCode == HttpURLConnection.HTTP_OK)
                    {
                        responseBuilder = new StringBuilder();
                        try
                        {
                            InputStream input = new BufferedInputStream(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(input));


                            String line;
                            while ((line = reader.readLine()) != null)
                            {
                                responseBuilder.append(line);
                            }

                        }

                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                        }

                        // If reading failed, responseBuilder holds only what was read of this
                        // response.
                        Log.d("serverresult", responseBuilder.toString());


                        try
                        {
                            // An empty body, as left by a read that failed at the start, throws
                            // JSONException here.
                            result = new JSONObject(responseBuilder.toString());
                            return result;
                        }

                        catch (JSONException e)
                        {
                            Log.e("JSON Parser", "Error parsing data " + e.toString());

                        }

                    }

                }

                catch(IOException ex)
                {
                    ex.printStackTrace();
                }

                finally
                {
                    // Releases the connection with its streams, whether the request succeeded or not.
                    if (connection != null)
                        connection.disconnect();
                }

                break;
        }



        return result;
    }


}
