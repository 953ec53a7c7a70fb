package com.briderio.rrscs.smartgaganG2C.location_interface.tracking;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.d;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.c;
import com.briderio.rrscs.smartgaganG2C.fragments.GpsFragment;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.location_interface.MyLocationService;

/**
 * Receives fused-provider fixes through the Play services client and copies each one into
 * GpsStatus; it also handles the client's connection callbacks.
 */
public class FusedLocationManager implements d.b, d.c{

    final MyLocationService service;
    private d apiClient;
    Location lastLocation;
    LocationRequest locationRequest;

    public FusedLocationManager(MyLocationService service) {
        super();
        // The request is built before the service is stored, so it cannot depend on the service.
        createLocationRequest();
        this.service = service;

    }
    c  locationListener = new  c() {
        @Override
        public void a(Location location) {
            lastLocation = location;
            storeLocation();
        }
    };

    private void storeLocation(){
        Log.d("CONN", "INSIDE SENDBROADCAST GPS");
        // storeLocation assumes lastLocation is non-null; the connected callback checks this
        // before calling.
        Log.d("LATTTTT", "" + lastLocation.getLatitude());
        GpsStatus.accuracy = lastLocation.getAccuracy();
        GpsStatus.latitude = lastLocation.getLatitude();
        GpsStatus.longitude = lastLocation.getLongitude();
        // Parsing the formatted time back to a long throws NumberFormatException if formatTime
        // does not yield a plain integer.
        GpsStatus.time = Long.valueOf(GpsFragment.formatTime(lastLocation.getTime()));
        GpsStatus.date = GpsFragment.formatDate(lastLocation.getTime());
        Log.d("TIMEFORMAT","INTERNAL FUSED: "+GpsStatus.time);
        if (lastLocation.hasSpeed())
            GpsStatus.speed = lastLocation.getSpeed();
        if (lastLocation.hasAltitude())
            GpsStatus.altitude = (float) lastLocation.getAltitude();
        // Both this class and GpsTracker write the same static GpsStatus fields, so whichever fix
        // arrives last wins.
        GpsStatus.mode = "INTERNALGPS";
        GpsStatus.lastFixTime = Long.valueOf(System.currentTimeMillis());
    }

    public void createLocationRequest() {
        locationRequest = LocationRequest.a();
        locationRequest.a(3000);
        locationRequest.b(600);
        locationRequest.a(100);
    }

    @Override
    public void a(int i) {
        Log.d("CONN","CONN SUSPENDED");

    }

    @Override
    public void a(Bundle bundle) {
        Log.d("CONN","CONNECTED");
        // The cached fix is published at once on connect so GpsStatus gets a value before the
        // first periodic update; it can be null on a fresh device.
        lastLocation = com.google.android.gms.location.d.b.a(apiClient);

        if (lastLocation != null) {
            Log.d("CONN", "SENDING BROADCAST");
            storeLocation();
        }
        // Updates are requested only after the connection exists; requesting them earlier needs a
        // connected client.
        startLocationUpdates();

    }

    @Override
    public void a(com.google.android.gms.common.a connectionResult) {
        Log.d("CONN","CONNFAILED");
    }

    public void connect() {
        if (apiClient == null) {
            Log.d("CONN", "CREATING CLIENT");
            // The client is built once and reused; disconnect and stopLocationUpdates clear it so
            // the next connect builds a new one.
            apiClient = new d.a(service).a((d.b) this).a((d.c) this).a(com.google.android.gms.location.d.a).b();
        }
        // Connect only when the client is neither connected nor connecting, so repeated calls do
        // not restart a pending connection.
        if (!apiClient.d() && !apiClient.e()) {
            apiClient.b();
        }
    }
    /**
     * This reports only that a client object exists, not that it is connected.
     */
    public boolean isConnected() {
        return apiClient != null;
    }

    public void disconnect() {
        Log.d("CONN","DESTROYED CLIENT");
        if (apiClient != null) {
            apiClient.c();
            apiClient = null;
        }
    }
    protected void startLocationUpdates(){
        Log.d("LOLOL","LOLOLOLOL");
        com.google.android.gms.location.d.b.a(apiClient, locationRequest, locationListener);
    }
    public void stopLocationUpdates(){
        Log.d("CONN", "DESTROYED CLIENT");
        if (apiClient != null) {
            // The client is disconnected before its reference is dropped, and the mode is set to
            // GPSNOSIGNAL even if fixes were arriving just before.
            com.google.android.gms.location.d.b.a(apiClient, locationListener);
            apiClient.c();
            apiClient = null;
            Log.d("GAGAN_status", "stopLocationUpdates");
            GpsStatus.mode = "GPSNOSIGNAL";
        }
    }
}
