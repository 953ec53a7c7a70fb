/*
 * Tests that the location service fills the shared GpsStatus fields and the GPS tab's labels, once
 * from a simulated phone GPS fix and once from an NMEA sentence fed through a shadow Bluetooth
 * socket. A third test checks that GpsTracker registers one listener however often it is started.
 * Each test starts the service through startService and attaches a GpsFragment through showTab. It
 * then polls with waitFor, which idles the main looper, because the service works on its own
 * thread and the labels change only through posted main-looper work. setUp resets the static
 * GpsStatus fields, and stop tears the activity and the service down and joins the service thread,
 * so no test sees another test's fix.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.fragments.GpsFragment;
import com.briderio.rrscs.smartgaganG2C.location_interface.tracking.GpsTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {

    /**
     * The application context, used to build the service intent and to reach the shadowed
     * LocationManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by startService and checked for null in stop, so tests that never start the service
     * skip its teardown.
     */
    private ServiceController<MyLocationService> service;
    private ActivityController<Activity> host;

    @Before
    public void setUp() {
        // The service needs fine location permission before it will use the GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GpsStatus keeps its values in static fields, which outlive a single test in the same
        // JVM, so every test starts from the same blank values.
        GpsStatus.mode = "";
        GpsStatus.status = "";
        GpsStatus.lastFixTime = -4001;
    }

    @After
    public void stop() throws InterruptedException {
        // The host is paused, stopped and destroyed first, so the GpsFragment is gone before the
        // service it reads from stops.
        if (host != null) host.pause().stop().destroy();
        if (service != null) service.destroy();
        // the loop sees running cleared after its current sleep (at most 8 s)
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().contains("myLocationService-thread")) t.join(9000);
    }

    @Test
    public void phoneGpsFixFillsGpsStatusAndTheTab() {
        // With Bluetooth off the service has no receiver to use and falls back to the phone's GPS,
        // and the tab reports "Bluetooth Disabled".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startService();
        GpsFragment tab = showTab();
        // simulateLocation reaches only listeners already registered, so the test waits until the
        // service has asked for GPS updates.
        waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        Calendar fixTime = Calendar.getInstance();
        // Calendar.set keeps the milliseconds of the current time. Only the fields down to seconds
        // matter, because the date and time come out as 50324 and 90703.
        fixTime.set(2024, Calendar.MARCH, 5, 9, 7, 3);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(17.385044);
        location.setLongitude(78.486671);
        location.setAccuracy(8);
        location.setAltitude(510);
        location.setTime(fixTime.getTimeInMillis());
        // Taken before the fix is simulated. lastFixTime must come out at or after it, which shows
        // it holds the time of receipt and not the fix's own time.
        long before = System.currentTimeMillis();
        shadowOf(locationManager).simulateLocation(location);
        // Waits for both labels, because the source label and the receiver status label can be
        // posted separately.
        waitFor(() -> text(tab, R.id.txtlocsource).equals("Internal GPS") && !text(tab, R.id.txtgaganstatus).isEmpty());

        assertEquals("INTERNALGPS", GpsStatus.getMode());
        // Day 5, month 3 and year 24 pack as ddmmyy 050324, kept as the long 50324. Likewise
        // 09:07:03 becomes hhmmss 90703.
        assertEquals(50324L, GpsStatus.getDate());
        assertEquals(90703L, GpsStatus.getTime());
        assertEquals(8f, GpsStatus.getAccuracy(), 0f);
        assertTrue(GpsStatus.getLastFixTime() >= before);
        assertEquals("Bluetooth Disabled", text(tab, R.id.txtgaganstatus));
        // The tab shows five decimals, so 17.385044 displays as "17.38504" and 78.486671 as
        // "78.48667".
        assertEquals("17.38504", text(tab, R.id.txtlat));
        assertEquals("78.48667", text(tab, R.id.txtlon));
        assertEquals("510.0", text(tab, R.id.txtalti));
        // The tab writes the date as d-m-yyyy and the time as h:mm:ss, without a leading zero on
        // the day, month or hour.
        assertEquals("5-3-2024", text(tab, R.id.txtDate));
        assertEquals("9:07:03", text(tab, R.id.txttime));
    }

    @Test
    public void gaganReceiverFixFillsGpsStatusAndTheTab() throws Exception {
        // The single bonded device is the receiver the service connects to once Bluetooth is
        // enabled.
        BluetoothDevice receiver = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(receiver).setName("NAVSHARE 1042");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(receiver));
        MyLocationService running = startService();
        GpsFragment tab = showTab();
        // stateNoSignal means the reader is connected and reading but has no valid fix yet.
        // Writing before this point could race the connection.
        waitFor(() -> running.bluetoothConnector.state == running.bluetoothConnector.stateNoSignal);

        // RMC status "A" marks a valid fix and the last field "D" marks differential. The UTC time
        // 06:35:12 plus 5 h 30 m gives 120512. The latitude 1723.1026 is 17 degrees plus
        // 23.1026/60 = 17.385043.
        String rmc = "GPRMC,063512.00,A,1723.1026,N,07829.2003,E,0.4,87.5,050324,,,D";
        // Bytes written to this feeder arrive on the receiver's input stream, which the service's
        // reader consumes, so the UUID passed here does not matter.
        OutputStream feeder = shadowOf(receiver.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        // A receiver frames each sentence this way: "$", the body, "*" with the two-digit XOR
        // checksum, then CR LF.
        feeder.write(("$" + rmc + "*" + checksum(rmc) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        feeder.flush();
        waitFor(() -> text(tab, R.id.txtgaganstatus).equals("Gagan Differential"));

        assertEquals(running.bluetoothConnector.stateDifferential, running.bluetoothConnector.state);
        assertEquals("GAGAN_DIFFERENTIAL", GpsStatus.getMode());
        assertEquals(17.385043, GpsStatus.getLatitude(), 1e-6);
        assertEquals(78.486672, GpsStatus.getLongitude(), 1e-6);
        assertEquals(120512L, GpsStatus.getTime());
        assertEquals(50324L, GpsStatus.getDate());
        assertEquals("GAGAN receiver", text(tab, R.id.txtlocsource));
        assertEquals("12:05:12", text(tab, R.id.txttime));
    }

    @Test
    public void startingPhoneGpsTwiceKeepsOneListener() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsTracker tracker = new GpsTracker(context);
        tracker.startLocationUpdates();
        tracker.startLocationUpdates();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        tracker.stopLocationUpdates();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    private MyLocationService startService() {
        // The controller is kept in the field so stop can destroy the service after the test.
        service = Robolectric.buildService(MyLocationService.class, new Intent(context, MyLocationService.class));
        // Passes flags 0 and start id 1 to onStartCommand, and returns the instance so tests can
        // read its bluetoothConnector.
        return service.create().startCommand(0, 1).get();
    }

    private GpsFragment showTab() {
        host = Robolectric.buildActivity(Activity.class).setup();
        GpsFragment tab = new GpsFragment();
        // commitNow creates the fragment's view at once, so text can read the labels straight
        // away.
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static String text(GpsFragment tab, int id) {
        // Works only after the fragment's view exists, otherwise getView returns null.
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private static String checksum(String body) {
        int sum = 0;
        // XOR of every character of the body, which is everything between "$" and "*". Its low
        // byte is written as two uppercase hex digits, such as "0A".
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("%02X", sum);
    }

    /** Runs the main looper's posted work until the condition holds, for at most 15 s. */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before each check, because the service posts label updates to the main looper
            // from its thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails the test once 15 s have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The pause lets the service thread make progress between idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
