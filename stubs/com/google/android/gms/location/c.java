/*
 * Stand-in for Google Play services' LocationListener under its shrunk name.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface c {
    /** onLocationChanged */
    void a(Location location);
}
