/*
 * Receives the parsed JSON object that a background request produced.
 */
package com.briderio.rrscs.smartgaganG2C.utils.network;

import org.json.JSONObject;

public interface JsonCallback {
    public void onResponse(JSONObject response);
}
