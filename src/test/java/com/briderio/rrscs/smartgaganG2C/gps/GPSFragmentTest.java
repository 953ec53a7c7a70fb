package com.briderio.rrscs.smartgaganG2C.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.location_interface.LocationObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GPSFragmentTest {

    @Test
    public void showsASimulatedPhoneLocationThroughLocationObj() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GPSFragment fragment = new GPSFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        Calendar fixTime = Calendar.getInstance();
        fixTime.set(2024, Calendar.MARCH, 5, 9, 7, 3);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(17.385044);
        location.setLongitude(78.486671);
        location.setAltitude(510);
        location.setTime(fixTime.getTimeInMillis());
        LocationManager locationManager = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(17.385044, LocationObj.getLatitude(), 1e-9);
        assertEquals(78.486671, LocationObj.getLongitude(), 1e-9);
        assertEquals(90703L, LocationObj.getTime());
        assertEquals(50324L, LocationObj.getDate());
        assertEquals("Internal GPS", text(fragment, R.id.txtlocsource));
        assertEquals("Active", text(fragment, R.id.txtgaganstatus));
        assertEquals("17.38504", text(fragment, R.id.txtlat));
        assertEquals("78.48667", text(fragment, R.id.txtlon));
        assertEquals("510.0", text(fragment, R.id.txtalti));
        assertEquals("9:07:03", text(fragment, R.id.txttime));
        assertEquals("5-3-2024", text(fragment, R.id.txtDate));
    }

    private static String text(GPSFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
