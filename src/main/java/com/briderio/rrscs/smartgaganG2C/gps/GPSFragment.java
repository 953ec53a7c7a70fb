/*
 * Shows the phone's own location fix. Creating or resuming the view checks fine-location
 * permission, asking for it unless it was already denied, then registers one high-accuracy fused
 * callback at about one-second intervals. Each result is written into the shared static
 * LocationObj, and the text views are then filled by reading LocationObj back. onPause unregisters
 * the callback. The static helpers turn epoch milliseconds into HHmmss and ddMMyy numbers, which
 * the private formatters turn back into text.
 */
package com.briderio.rrscs.smartgaganG2C.gps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.location_interface.LocationObj;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GPSFragment extends Fragment {
    TextView txtGaganStatus,txtTime,txtDate,txtLat,txtLon,txtLocSource,txtAlti;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Request code matched in onRequestPermissionsResult; results with other codes are ignored
     * there.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1001;
    /**
     * Once set, nothing here clears it, so this fragment instance stops asking for permission
     * after one denial.
     */
    private boolean permissionDenied = false;

    public GPSFragment() {
    }

    /**
     * Returns the 6-digit long time.
     *
     * @return The time.
     */
    public static long getLongTimeFromEpoch(final long epoch) {
        final Date date = new Date(epoch);
        final SimpleDateFormat sdf = new SimpleDateFormat("HHmmss", Locale.US);
        // Uses the default time zone, and parsing drops the leading zero, so 09:05:07 becomes
        // 90507 rather than a fixed six digits.
        return Long.parseLong(sdf.format(date));
    }
    /**
     * Returns the 6-digit DDMMYY date.
     *
     * @return the date
     */
    public static long getLongDateFromEpoch(final long epoch) {
        final SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy", Locale.US);
        // The date works the same way: 5 March 2024 formats as 050324 and parses to 50324.
        return Long.parseLong(sdf.format(new Date(epoch)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gps, container, false);

        txtGaganStatus=(TextView) view.findViewById(R.id.txtgaganstatus);
        txtDate=(TextView) view.findViewById(R.id.txtDate);
        txtTime=(TextView) view.findViewById(R.id.txttime);
        txtLat=(TextView) view.findViewById(R.id.txtlat);
        txtLon=(TextView) view.findViewById(R.id.txtlon);
        txtLocSource=(TextView) view.findViewById(R.id.txtlocsource);
        txtAlti=(TextView) view.findViewById(R.id.txtalti);

        // The client is created before the first start so that stopLocationUpdates and
        // requestLocationUpdates have it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        startLocationUpdates();
        return view;

    }
    private void startLocationUpdates() {
        if (getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request permission if not granted, but not again once the user denied it
            if (!permissionDenied)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
            // Without permission nothing is registered; if the user grants it,
            // onRequestPermissionsResult calls this method again.
            return;
        }

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000); // 1 second interval
        locationRequest.setFastestInterval(500); // 0.5 second fastest interval
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Drop any callback still registered so only one stays active
        stopLocationUpdates();

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@Nullable LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                // Get the location from the result
                Location location = locationResult.getLastLocation();

                // Update the LocationObj with the new location
                LocationObj.updateLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        (float) location.getAltitude(),
                        location.getAccuracy(),
                        location.hasSpeed() ? location.getSpeed() : 0f,
                        location.getTime(),  // Time in epoch format
                        "INTERNALGPS",  // Set to INTERNALGPS as its internal GPS
                        "Active"  // Always set to Active
                );

                // Update UI
                txtGaganStatus.setText(LocationObj.getGaganStatus());
                // The source label is fixed here, not read back from LocationObj.
                txtLocSource.setText("Internal GPS");
                // Five decimals with at least one integer digit, so 12.9716 shows as 12.97160; the
                // separator follows the default locale.
                txtLat.setText(new DecimalFormat("#0.00000").format(LocationObj.getLatitude()));
                txtLon.setText(new DecimalFormat("#0.00000").format(LocationObj.getLongitude()));
                txtAlti.setText(String.valueOf(LocationObj.getAltitude()));
                // formatTime and formatDate read LocationObj's values as HHmmss and DDMMYY
                // numbers.
                txtTime.setText(formatTime(LocationObj.getTime()));
                txtDate.setText(formatDate(LocationObj.getDate()));
            }
        };

        // A null looper delivers callbacks on the calling thread's looper, here the main thread,
        // so the callback can update the views directly.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private String formatTime(long time) {
        // Format time from 6-digit format (HHmmss) to human-readable form
        String formattedTime = "";
        // Digits are split arithmetically: 90507 gives 9, 5 and 7, printed as 9:05:07, and hours
        // are not zero-padded.
        long hours = time / 10000;
        long minutes = (time / 100) % 100;
        long seconds = time % 100;

        formattedTime += hours + ":";
        if (minutes < 10) formattedTime += "0";
        formattedTime += minutes + ":";
        if (seconds < 10) formattedTime += "0";
        formattedTime += seconds;
        return formattedTime;
    }

    private String formatDate(long date) {
        // Format date from DDMMYY format to human-readable form
        long day = date / 10000;
        long month = (date / 100) % 100;
        // For 50324 this gives day 5, month 3 and year 24, returned as 5-3-2024 with no padding of
        // day or month.
        long year = date % 100;

        return day + "-" + month + "-20" + year;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback here keeps updates from arriving while paused; onResume registers
        // a new one.
        stopLocationUpdates();
    }

    /**
     * Runs after onCreateView, so startup calls startLocationUpdates twice; the stop call inside
     * it leaves only the newer callback registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restart location updates when the fragment resumes
        startLocationUpdates();
    }

    private void stopLocationUpdates() {
        // Skips removal when no callback exists yet, such as when permission was never granted.
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // If request is canceled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, initialize location updates
                startLocationUpdates();
            } else {
                // Permission denied
                permissionDenied = true;
                Log.d("GPSFragment", "Location permission denied");
            }
        }
    }
}
