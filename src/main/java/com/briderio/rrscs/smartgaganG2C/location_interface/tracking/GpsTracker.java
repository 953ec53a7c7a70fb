package com.briderio.rrscs.smartgaganG2C.location_interface.tracking;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.briderio.rrscs.smartgaganG2C.fragments.GpsFragment;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;

/**
 * Service that feeds GpsStatus from the platform GPS provider; its constructor keeps the given
 * context in a static field that every later system call goes through.
 */
public class GpsTracker extends Service {
    protected LocationManager locationManager;
    public boolean gpsEnabled=false;
    boolean networkEnabled=false;
    private static Context context;
    public static Location lastLocation;
    static boolean active = false;
    public static String providerState = "";
    LocationListener locationListener;
    public GpsTracker(Context context) {
        this.context = context;
    }

    public void startLocationUpdates() {
        try {
            // The manager is looked up on every start, so a call before the constructor has stored
            // a context throws and ends up in the catch below.
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Only the GPS provider is ever subscribed; when only the network provider is on,
            // nothing is registered and GpsStatus is left untouched.
            if (gpsEnabled || networkEnabled) {

                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled) {
                    // lastLocation is static and nothing shown assigns it, so while it stays null
                    // each call builds a fresh listener and registers it, replacing the field;
                    // the earlier listener is removed first so only the newest one stays.
                    if (lastLocation == null) {
                        stopLocationUpdates();
                        locationListener = new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                Log.d("GPS","Inside on Location changed");

                                GpsStatus.accuracy = location.getAccuracy();
                                GpsStatus.latitude = location.getLatitude();
                                GpsStatus.longitude = location.getLongitude();
                                GpsStatus.date = GpsFragment.formatDate(location.getTime());
                                GpsStatus.time = GpsFragment.formatTime(location.getTime());
                                // Speed and altitude are written only when the fix carries them,
                                // so a fix without them leaves the previous values in GpsStatus.
                                if (location.hasSpeed())
                                    GpsStatus.speed = location.getSpeed();
                                if (location.hasAltitude())
                                    GpsStatus.altitude = (float) location.getAltitude();
                                GpsStatus.mode = "INTERNALGPS";
                                // lastFixTime is the device clock at delivery, while date and
                                // time come from the fix time.
                                GpsStatus.lastFixTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onStatusChanged(String s, int i, Bundle bundle) {

                            }

                            @Override
                            public void onProviderEnabled(String s) {

                            }

                            @Override
                            public void onProviderDisabled(String s) {
                                // Disabling the provider only changes the mode; the last
                                // coordinates stay in GpsStatus.
                                GpsStatus.mode = "GPSINACTIVE";
                            }
                        };
                        // The result of this permission check leads to an empty block, so the
                        // request below runs either way; without permission requestLocationUpdates
                        // throws SecurityException, which the catch swallows.
                        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        }
                        // Updates arrive at most every 1000 ms with a 0 m minimum distance, so a
                        // stationary device still reports each second. They are delivered on the
                        // main looper: the calling service thread never returns to its own.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, context.getMainLooper());
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopLocationUpdates() {
        // Nothing is removed when start never created a listener; locationManager is non-null
        // whenever a listener exists because both are set in startLocationUpdates.
        if(locationListener!=null) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            }
            locationManager.removeUpdates(locationListener);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
