/*
 * Checks the GPS status fragment hosted in a plain Activity. The first test grants location
 * permission and feeds a simulated phone fix. It then reads the result back from LocationObj's
 * static fields and the fragment's text views: five-decimal coordinates, altitude, and time and
 * date both as packed numbers and as text. The second test denies the permission request and
 * checks that a later resume starts no new request.
 */
package com.briderio.rrscs.smartgaganG2C.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GPSFragmentTest {

    @Test
    public void showsASimulatedPhoneLocationThroughLocationObj() {
        // Granting fine location first lets the fragment listen to the location manager instead of
        // asking for permission.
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
        // Running the main looper delivers the simulated fix to the fragment's listener before the
        // asserts read it.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(17.385044, LocationObj.getLatitude(), 1e-9);
        assertEquals(78.486671, LocationObj.getLongitude(), 1e-9);
        // Time is packed as hours*10000 + minutes*100 + seconds, so 9:07:03 becomes 90703; the
        // date below packs day, month and two-digit year in the same way.
        assertEquals(90703L, LocationObj.getTime());
        assertEquals(50324L, LocationObj.getDate());
        assertEquals("Internal GPS", text(fragment, R.id.txtlocsource));
        assertEquals("Active", text(fragment, R.id.txtgaganstatus));
        // The view rounds to five decimals, so 17.385044 shows as 17.38504.
        assertEquals("17.38504", text(fragment, R.id.txtlat));
        assertEquals("78.48667", text(fragment, R.id.txtlon));
        assertEquals("510.0", text(fragment, R.id.txtalti));
        assertEquals("9:07:03", text(fragment, R.id.txttime));
        assertEquals("5-3-2024", text(fragment, R.id.txtDate));
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainOnResume() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new GPSFragment()).commitNow();
        // Without the permission, adding the fragment starts the system permission request.
        Intent request = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());

        // the user denies; the dialog closes and the screen resumes
        shadowOf(host.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_DENIED}));
        // (Robolectric also keeps the first onResume's repeat, which a device drops while one is open)
        shadowOf(host.get()).clearNextStartedActivities();
        // This pause and resume is the one that must not ask again after the denial.
        host.pause().resume();
        assertNull(shadowOf(host.get()).getNextStartedActivityForResult());
    }

    private static String text(GPSFragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }
}
