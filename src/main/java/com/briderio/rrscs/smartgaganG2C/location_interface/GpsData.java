/*
 * Mutable holder for one receiver fix, filled field by field by NmeaParser's handlers and read by
 * BluetoothConnector.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

public class GpsData {
	public float time = 0;
    public long date = 0;
    public double latitude = 0;
    public double longitude = 0;
    public boolean hasFix = false;
    public boolean valid = false;
    public boolean differential = false;
    public int fixQuality = 0;
    public float speed = 0;
    public float altitude = 0;
    public float heading = 0;
    
    /**
     * A fix counts as held when the last GGA sentence reported a fix quality above 0.
     */
    public void updateFixFlag() {
        hasFix = (fixQuality>0);
    }

    public String toString() {
        return String.format("LAT"+latitude+" LON "+longitude+time+fixQuality+speed+altitude+heading);
    }
    
}
