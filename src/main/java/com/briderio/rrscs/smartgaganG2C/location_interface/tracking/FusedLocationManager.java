/*
 * Reads device location through the Google Play services fused location API and copies each fix
 * into the static fields of GpsStatus. The work happens in a fixed order. The constructor builds
 * the location request. connect() builds the client if needed and starts connecting. onConnected
 * then stores the last known fix, if one exists, and registers locationListener. From then on,
 * every update passes through storeLocation, which writes the GpsStatus fields and sets the mode
 * to INTERNALGPS. stopLocationUpdates unregisters the listener, drops the client and marks the
 * mode as GPSNOSIGNAL.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface.tracking;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.briderio.rrscs.smartgaganG2C.fragments.GpsFragment;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.location_interface.MyLocationService;

public class FusedLocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    final MyLocationService service;
    private GoogleApiClient apiClient;
    Location lastLocation;
    LocationRequest locationRequest;

    /**
     * The request is built here, before any connection, so it is ready when onConnected calls
     * startLocationUpdates.
     */
    public FusedLocationManager(MyLocationService service) {
        super();
        createLocationRequest();
        this.service = service;

    }
    LocationListener  locationListener = new  LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            storeLocation();
        }
    };

    /**
     * Needs lastLocation to be non-null. The listener sets it just before the call, and
     * onConnected checks it for null.
     */
    private void storeLocation(){
        Log.d("CONN", "INSIDE SENDBROADCAST GPS");
        Log.d("LATTTTT", "" + lastLocation.getLatitude());
        GpsStatus.accuracy = lastLocation.getAccuracy();
        GpsStatus.latitude = lastLocation.getLatitude();
        GpsStatus.longitude = lastLocation.getLongitude();
        GpsStatus.time = GpsFragment.formatTime(lastLocation.getTime());
        GpsStatus.date = GpsFragment.formatDate(lastLocation.getTime());
        Log.d("TIMEFORMAT","INTERNAL FUSED: "+GpsStatus.time);
        // Speed and altitude are written only when the fix carries them, so GpsStatus keeps the
        // earlier values otherwise.
        if (lastLocation.hasSpeed())
            GpsStatus.speed = lastLocation.getSpeed();
        if (lastLocation.hasAltitude())
            GpsStatus.altitude = (float) lastLocation.getAltitude();
        GpsStatus.mode = "INTERNALGPS";
        GpsStatus.lastFixTime = System.currentTimeMillis();
    }

    public void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Updates are requested about every 3000 ms, but may arrive as often as every 600 ms when
        // other requests produce fixes.
        locationRequest.setInterval(3000);
        locationRequest.setFastestInterval(600);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("CONN","CONN SUSPENDED");

    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("CONN","CONNECTED");
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (lastLocation != null) {
            Log.d("CONN", "SENDING BROADCAST");
            storeLocation();
        }
        startLocationUpdates();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("CONN","CONNFAILED");
    }

    /**
     * Safe to call repeatedly: the client is built only when none exists, and connect is skipped
     * while it is connected or connecting.
     */
    public void connect() {
        if (apiClient == null) {
            Log.d("CONN", "CREATING CLIENT");
            apiClient = new GoogleApiClient.Builder(service).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }
    /**
     * Reports whether a client object exists, that is, whether connect has run since the last
     * disconnect or stopLocationUpdates.
     */
    public boolean isConnected() {
        return apiClient != null;
    }

    /**
     * Drops the client without removing the listener or touching GpsStatus.mode, unlike
     * stopLocationUpdates.
     */
    public void disconnect() {
        Log.d("CONN","DESTROYED CLIENT");
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }
    /**
     * Needs a connected apiClient, which is why it is called only from onConnected.
     */
    protected void startLocationUpdates(){
        Log.d("LOLOL","LOLOLOLOL");
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
    }
    public void stopLocationUpdates(){
        Log.d("CONN", "DESTROYED CLIENT");
        if (apiClient != null) {
            // The client is disconnected before its reference is dropped, and the mode is set to
            // GPSNOSIGNAL even if fixes were arriving just before.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
            apiClient.disconnect();
            apiClient = null;
            Log.d("GAGAN_status", "stopLocationUpdates");
            GpsStatus.mode = "GPSNOSIGNAL";
        }
    }
}
