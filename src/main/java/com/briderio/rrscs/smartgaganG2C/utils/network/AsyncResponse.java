/*
 * Callback receiving the JSON result of a finished background network request.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import org.json.JSONObject;

public interface AsyncResponse {
    void processFinish(JSONObject output);
}
