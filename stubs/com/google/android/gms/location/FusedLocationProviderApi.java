/*
 * Stand-in for Google Play services' FusedLocationProviderApi: hands the requests on to the
 * platform LocationManager's GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        // Only the GPS provider's last fix is read, so this gives null when GPS has none, even
        // where the fused provider could answer from another source.
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        android.location.LocationListener platformListener = listener::onLocationChanged;
        synchronized (listeners) {
            listeners.put(listener, platformListener);
        }
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                platformListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener;
        synchronized (listeners) {
            platformListener = listeners.remove(listener);
        }
        if (platformListener != null) manager(client).removeUpdates(platformListener);
    }
}
