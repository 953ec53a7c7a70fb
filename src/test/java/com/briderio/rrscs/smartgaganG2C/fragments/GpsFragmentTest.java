/*
 * Drives GpsFragment through the static GpsStatus fields it reads. Its updater refreshes the views
 * through posts to the main looper, so every check goes through waitFor, which sleeps and runs
 * those posts until the expected text appears. One test checks the live readout and its switch to
 * dashes once the fix is old. The other checks that a removed tab's updater does not stop the tab
 * that replaced it.
 */
package com.briderio.rrscs.smartgaganG2C.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GpsFragmentTest {

    @Test
    public void fixOlderThanFourSecondsShowsNoSignalAndDashes() {
        // GpsStatus is static and shared across tests, so each field the fragment shows is set
        // before it is added.
        GpsStatus.mode = "GAGAN_ACTIVE";
        GpsStatus.status = "Gagan Active";
        GpsStatus.latitude = -17.5;
        GpsStatus.longitude = -78.25;
        GpsStatus.altitude = 505.5f;
        GpsStatus.date = 10224;
        GpsStatus.time = 512;
        GpsStatus.lastFixTime = System.currentTimeMillis();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        GpsFragment tab = new GpsFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(tab, R.id.txtlocsource, "GAGAN receiver");
        assertEquals("Gagan Active", text(tab, R.id.txtgaganstatus));
        assertEquals("-17.50000", text(tab, R.id.txtlat));
        assertEquals("-78.25000", text(tab, R.id.txtlon));
        // The packed values read as day-month-year and hours-minutes-seconds: date 10224 shows as
        // 1-2-2024 and time 512 as 0:05:12, with no leading zero on the first part.
        assertEquals("1-2-2024", text(tab, R.id.txtDate));
        assertEquals("0:05:12", text(tab, R.id.txttime));

        // the phone's updates were stopped and nothing came for five seconds
        GpsStatus.mode = "GPSNOSIGNAL";
        GpsStatus.status = "Gagan No Signal";
        // Five seconds old, past the four-second limit in the test name, so every reading turns to
        // a dash.
        GpsStatus.lastFixTime = System.currentTimeMillis() - 5000;
        waitFor(tab, R.id.txtlocsource, "GPS no signal");
        assertEquals("Gagan No Signal", text(tab, R.id.txtgaganstatus));
        for (int id : new int[] {R.id.txtlat, R.id.txtlon, R.id.txtalti, R.id.txtDate, R.id.txttime})
            assertEquals("-", text(tab, id));
        host.pause().stop().destroy();
    }

    @Test
    public void aRemovedTabsFailingUpdaterLeavesTheNewTabRefreshing() throws InterruptedException {
        GpsStatus.mode = "GAGAN_ACTIVE";
        GpsStatus.status = "Gagan Active";
        GpsStatus.lastFixTime = System.currentTimeMillis();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        GpsFragment old = new GpsFragment();
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, old).commitNow();
        GpsFragment tab = new GpsFragment();
        // Removing the old tab and adding the new one in a single transaction leaves one fragment
        // in the container.
        host.get().getFragmentManager().beginTransaction().remove(old).add(android.R.id.content, tab).commitNow();

        // the old updater wakes with no activity and fails; the new one must keep going
        Thread.sleep(1500);
        waitFor(tab, R.id.txtgaganstatus, "Gagan Active");
        // Changed only after the new tab already shows the old status, so seeing the new text
        // proves its updater still runs.
        GpsStatus.status = "Gagan Differential";
        waitFor(tab, R.id.txtgaganstatus, "Gagan Differential");
        host.pause().stop().destroy();
    }

    private static String text(GpsFragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /** Runs the updater's posts on the main looper until the view shows the text, for at most 5 s. */
    private static void waitFor(GpsFragment tab, int id, String expected) {
        // Gives up after five seconds. Each pass sleeps 50 ms to let the updater thread run, then
        // idles the looper to apply what it posted.
        long deadline = System.currentTimeMillis() + 5000;
        while (!text(tab, id).equals(expected)) {
            assertTrue("timed out waiting for " + expected, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
