/*
 * Stand-in for Google Play services' LocationRequest, under both its plain names and the shrunk
 * ones the app calls; only the interval is handed on to the platform LocationManager.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval, fastestInterval;
    int priority = PRIORITY_HIGH_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** create */
    public static LocationRequest a() {
        return create();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** setInterval */
    public LocationRequest a(long millis) {
        return setInterval(millis);
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** setFastestInterval */
    public LocationRequest b(long millis) {
        return setFastestInterval(millis);
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** setPriority */
    public LocationRequest a(int priority) {
        return setPriority(priority);
    }
}
