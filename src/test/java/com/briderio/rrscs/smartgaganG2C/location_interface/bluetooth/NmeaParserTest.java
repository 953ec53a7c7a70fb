/*
 * Tests NmeaParser sentence by sentence, and BluetoothConnector against a shadow Bluetooth
 * receiver. The first test feeds one parser a series of GGA, RMC, GLL, RMZ and VTG sentences. The
 * parser updates and returns the same GpsData object, so each assertion sees the accumulated fix,
 * and malformed lines must leave it untouched. The second test builds a connector on a created
 * service, connects it and starts its reader. It then writes RMC sentences into the socket's input
 * feeder and polls GpsStatus and the connector state. These show that UTC times and dates are
 * shifted to Indian time across day, month, leap-year and year boundaries, and that closing the
 * stream makes the connector inactive.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.briderio.rrscs.smartgaganG2C.location_interface.GpsData;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.location_interface.MyLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NmeaParserTest {

    @Test
    public void eachSentenceTypeFillsItsFieldsAndABadLineLeavesTheFix() {
        NmeaParser parser = new NmeaParser();

        // South and west hemispheres make the coordinates negative. The time is kept as the number
        // hhmmss, 063512 → 63512. Fix quality 2 sets hasFix, but a GGA sentence does not set
        // valid.
        GpsData fix = parser.parse(line("GPGGA,063512.00,1723.1026,S,07829.2003,W,2,09,0.9,510.2,M,-74.9,M,,"));
        assertEquals(-17.385043, fix.latitude, 1e-6);
        assertEquals(-78.486672, fix.longitude, 1e-6);
        assertEquals(63512f, fix.time, 0f);
        assertEquals(510.2f, fix.altitude, 1e-4f);
        assertTrue(fix.hasFix);
        assertFalse(fix.valid);

        // The return value is ignored because parse fills the same object it returned before. RMC
        // status "A" sets valid, and field 12 "D" sets differential. 1723.1030 → 17 + 23.1030/60 =
        // 17.38505.
        parser.parse(line("GPRMC,063514.00,A,1723.1030,N,07829.2010,E,0.4,87.5,050324,,,D"));
        assertTrue(fix.valid);
        assertTrue(fix.differential);
        assertEquals(17.38505, fix.latitude, 1e-6);
        assertEquals(78.486683, fix.longitude, 1e-6);
        assertEquals(63514f, fix.time, 0f);
        assertEquals(50324L, fix.date);
        assertEquals(0.4f, fix.speed, 0f);
        assertEquals(87.5f, fix.heading, 0f);
        // Mode "A" clears differential again.
        parser.parse(line("GPRMC,063515.00,A,1723.1030,N,07829.2010,E,0.4,87.5,050324,,,A"));
        assertFalse(fix.differential);
        // A void fix (status "V") clears valid but keeps the previous time, 63515, rather than
        // taking 063516.
        parser.parse(line("GPRMC,063516.00,V,,,,,,,050324,,,N"));
        assertFalse(fix.valid);
        assertEquals(63515f, fix.time, 0f);

        // GLL updates the position and time: 23.1040/60 = 0.385067 and 29.2020/60 = 0.4867.
        parser.parse(line("GPGLL,1723.1040,N,07829.2020,E,063517.00,A,D"));
        assertEquals(17.385067, fix.latitude, 1e-6);
        assertEquals(78.4867, fix.longitude, 1e-6);
        assertEquals(63517f, fix.time, 0f);
        // RMZ sets the altitude only.
        parser.parse(line("GPRMZ,512.5,f,3"));
        assertEquals(512.5f, fix.altitude, 0f);
        // VTG takes the knots field, 0.6, as speed, and leaves the position and the RMZ altitude
        // unchanged.
        parser.parse(line("GPVTG,87.5,T,85.1,M,0.6,N,1.1,K,D"));
        assertEquals(0.6f, fix.speed, 0f);
        assertEquals(17.385067, fix.latitude, 1e-6);
        assertEquals(512.5f, fix.altitude, 0f);

        // a line cut short, one with an empty time, and one without "$"
        for (String bad : new String[] {"$GPRMC,0635", line("GPGGA,,1000.0000,N,01000.0000,E,1,09,0.9,1.0,M,,M,,"),
                "GPGGA,063519.00,1000.0000,N,01000.0000,E,1,09,0.9,1.0,M,,M,,"}) {
            // A bad line returns the same object with no field changed.
            assertTrue(fix == parser.parse(bad));
            assertEquals(17.385067, fix.latitude, 1e-6);
            assertEquals(78.4867, fix.longitude, 1e-6);
            assertEquals(63517f, fix.time, 0f);
            assertEquals(512.5f, fix.altitude, 0f);
            assertEquals(50324L, fix.date);
        }
    }

    @Test
    public void receiverFixSetsTheStateAndIsShiftedToIndianTime() throws Exception {
        BluetoothDevice receiver = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(receiver).setName("NAVSHARE 1042");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(receiver));
        // The connector needs only a created service, not a started one.
        BluetoothConnector connector = new BluetoothConnector(Robolectric.buildService(MyLocationService.class).create().get());
        // Available here because Bluetooth is enabled and one bonded device exists.
        assertTrue(connector.isAvailable());
        // Connecting alone leaves stateStarting. Only startReader moves the connector on, to
        // stateNoSignal once it reads.
        connector.connectToPairedDevice();
        assertEquals(connector.stateStarting, connector.state);
        connector.startReader();
        waitFor(() -> connector.state == connector.stateNoSignal);
        // Bytes written here are what the connector's reader receives from the receiver.
        OutputStream feeder = shadowOf(receiver.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();

        // UTC hhmmss, ddmmyy and field 12, then the shifted time and date
        long[][] fixes = {
                {183512, 310124, 'D', 512, 10224},     // past midnight at a month's end
                {182959, 310124, 'A', 235959, 310124}, // one second before midnight
                {183000, 280224, 'D', 0, 290224},      // leap February
                {190000, 290224, 'D', 3000, 10324},
                {183000, 280223, 'D', 0, 10323},       // plain February
                {200000, 311224, 'D', 13000, 10125},   // year's end
        };
        // lastFixTime is zeroed before each sentence, so the wait below ends only when this
        // sentence has been handled.
        for (long[] f : fixes) {
            GpsStatus.lastFixTime = 0;
            // %06d keeps leading zeros, so 10224 is not relevant here and 183000 stays six digits.
            // The time is followed by ".00", as receivers send it.
            String rmc = String.format("GPRMC,%06d.00,A,1723.1026,N,07829.2003,E,0.4,87.5,%06d,,,%c", f[0], f[1], (char) f[2]);
            feeder.write(line(rmc).getBytes(StandardCharsets.US_ASCII));
            feeder.flush();
            waitFor(() -> GpsStatus.lastFixTime != 0);
            assertEquals(f[2] == 'D' ? "GAGAN_DIFFERENTIAL" : "GAGAN_ACTIVE", GpsStatus.getMode());
            assertEquals(f[2] == 'D' ? connector.stateDifferential : connector.stateActive, connector.state);
            // For the first row, 18:35:12 plus 5 h 30 m is 24:05:12. That becomes 00:05:12 the
            // next day, 512, and 31-01-24 rolls to 01-02-24, packed as 10224.
            assertEquals(f[3], GpsStatus.getTime());
            assertEquals(f[4], GpsStatus.getDate());
        }

        // A void fix drops the connector to stateNoSignal, but GpsStatus keeps the time of the
        // last valid fix.
        feeder.write(line("GPRMC,200001.00,V,,,,,,,311224,,,N").getBytes(StandardCharsets.US_ASCII));
        feeder.flush();
        waitFor(() -> connector.state == connector.stateNoSignal);
        assertEquals(13000L, GpsStatus.getTime());

        // the receiver ends the stream: 0, so the service connects again
        feeder.close();
        // After end of stream the connector goes to stateInactive. disconnect then releases the
        // socket.
        waitFor(() -> connector.state == connector.stateInactive);
        connector.disconnect();
    }

    /** The sentence as a receiver sends it: "$", the body, "*" and its checksum, CR LF. */
    private static String line(String body) {
        // XOR of every body character, printed as two uppercase hex digits after "*".
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X\r\n", body, sum);
    }

    /**
     * Plain polling without idling the main looper, because the conditions read state the reader
     * thread sets directly. It gives up after 5 s.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
