/*
 * Mutable holder for one GPS reading whose public fields callers set directly; fixed follows
 * quality only when updatefix is called.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

public class GPSPosition {
    public float time = 0;
    public long date = 0;
    public double lat = 0;
    public double lon = 0;
    public boolean fixed = false;
    public boolean status = false;
    public boolean differential = false;
    public int quality = 0;
    public float dir = 0;

    public float altitude = 0;
    public float velocity = 0;

    public void updatefix() {
        // Quality 0 gives false; any positive quality gives true.
        fixed = quality > 0;
    }

    public String toString() {
        return String.format("LAT" + this.lat + " LON " + this.lon + this.time + this.quality + this.dir + this.altitude + this.velocity);
    }
}
