/*
 * Mutable holder for one receiver fix, filled field by field by NmeaParser's handlers and read by
 * BluetoothConnector.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

public class GpsData {
	public float accuracy = 0;
    public long time = 0;
    public double latitude = 0;
    public double longitude = 0;
    public boolean hasFix = false;
    public boolean valid = false;
    public boolean differential = false;
    public int satellites = 0;
    public float speed = 0;
    public float altitude = 0;
    public float heading = 0;
    
    /**
     * A fix counts as held when the last GGA sentence reported at least one satellite.
     */
    public void updateFixFlag() {
        hasFix = (satellites>0);
    }

    public String toString() {
        return String.format("LAT"+latitude+" LON "+longitude+accuracy+satellites+speed+altitude+heading);
    }
    
}
