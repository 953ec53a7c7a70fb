/*
 * Stand-in for Google Play services' LocationServices under its shrunk name: a(API) and
 * b(FusedLocationApi), which hands the requests on to the platform LocationManager's GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class d {
    public static final Api a = new Api();
    public static final FusedApi b = new FusedApi();

    public static class Api {
    }

    public static class FusedApi {
        private final Map<c, LocationListener> listeners = new HashMap<>();

        private static LocationManager manager(com.google.android.gms.common.api.d client) {
            return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        }

        /** getLastLocation */
        public Location a(com.google.android.gms.common.api.d client) {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        /** requestLocationUpdates */
        public void a(com.google.android.gms.common.api.d client, LocationRequest request, c listener) {
            LocationListener platformListener = listener::a;
            synchronized (listeners) {
                listeners.put(listener, platformListener);
            }
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                    platformListener, Looper.getMainLooper());
        }

        /** removeLocationUpdates */
        public void a(com.google.android.gms.common.api.d client, c listener) {
            LocationListener platformListener;
            synchronized (listeners) {
                platformListener = listeners.remove(listener);
            }
            if (platformListener != null) manager(client).removeUpdates(platformListener);
        }
    }
}
