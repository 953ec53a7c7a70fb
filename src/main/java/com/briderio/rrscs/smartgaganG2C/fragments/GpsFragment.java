/*
 * Shows the live position fix in a fragment. onCreateView inflates the layout, binds the value
 * views and scales every label and value to the screen's size class. onResume starts a GpsUpdater
 * thread that wakes every 500 ms and posts a UI-thread task. That task reads GpsStatus and fills
 * in the fix source, time, date, latitude, longitude and altitude, or dashes once the last fix is
 * more than 4 s old. The pause, stop, destroy-view and destroy callbacks clear the static running
 * flag that the loop checks, which ends the thread.
 */
package com.briderio.rrscs.smartgaganG2C.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briderio.rrscs.smartgaganG2C.R;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GpsFragment extends Fragment{

	/**
	 * Bound in onCreateView; applyTextSize and the updater's UI task both write to them, so both
	 * need the view to exist first.
	 */
	TextView statusText, dateText, latText, lonText, altText, locSourceText, timeText;
	/**
	 * Static, so one flag is shared by every instance and every updater thread. startThread sets
	 * it to true and stopThread sets it to false.
	 */
	public static boolean running = true;

	/**
	 * Each startThread call replaces these with a new updater and a new thread.
	 */
	private GpsUpdater updateTask = null;
	private Thread updateThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	/**
	 * Uses the default time zone. The ddMMyy text is parsed base 10, so a string such as 050324
	 * becomes the long 50324 and loses its leading zero; showDate works on the long by arithmetic.
	 */
	public static long formatDate(long dateTime)	//returns date in 'ddmmyy' format
	{
		Date date = new Date(dateTime);
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
		return Long.parseLong(sdf.format(date), 10);
	}

	public void startThread() {
		// Set before starting, or the new loop would see the false left by an earlier stopThread
		// and exit at once.
		running = true;
		updateTask = new GpsUpdater();
		updateThread = new Thread(updateTask);
		updateThread.start();
		Log.d("GPSVIEWTHREAD", "RESTARTED");
	}
	/**
	 * Uses the 24-hour clock in the default zone, e.g. 09:05:07 gives "090507", which parses to
	 * 90507.
	 */
	public static long formatTime(long dateTime)	//returns time in 'hhmmss' format
	{
		Date date = new Date(dateTime);
		SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
		return Long.parseLong(sdf.format(date), 10);
	}

	/**
	 * getDimension gives a pixel value, which setTextSize(float) then reads in sp units. The fixed
	 * labels and the value fields get the same size.
	 */
	private void applyTextSize(View v, int dimension) {
		((TextView) v.findViewById(R.id.tv1)).setTextSize(getResources().getDimension(dimension));
		((TextView) v.findViewById(R.id.tv2)).setTextSize(getResources().getDimension(dimension));
		((TextView) v.findViewById(R.id.tv4)).setTextSize(getResources().getDimension(dimension));
		((TextView) v.findViewById(R.id.tv5)).setTextSize(getResources().getDimension(dimension));
		((TextView) v.findViewById(R.id.tv6)).setTextSize(getResources().getDimension(dimension));
		((TextView) v.findViewById(R.id.tv7)).setTextSize(getResources().getDimension(dimension));
		((TextView) v.findViewById(R.id.tv8)).setTextSize(getResources().getDimension(dimension));
		statusText.setTextSize(getResources().getDimension(dimension));
		dateText.setTextSize(getResources().getDimension(dimension));
		timeText.setTextSize(getResources().getDimension(dimension));
		latText.setTextSize(getResources().getDimension(dimension));
		lonText.setTextSize(getResources().getDimension(dimension));
		locSourceText.setTextSize(getResources().getDimension(dimension));
		altText.setTextSize(getResources().getDimension(dimension));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_gps, container, false);

		statusText = (TextView) v.findViewById(R.id.txtgaganstatus);
		dateText = (TextView) v.findViewById(R.id.txtDate);
		timeText = (TextView) v.findViewById(R.id.txttime);
		latText = (TextView) v.findViewById(R.id.txtlat);
		lonText = (TextView) v.findViewById(R.id.txtlon);
		locSourceText = (TextView) v.findViewById(R.id.txtlocsource);
		altText = (TextView) v.findViewById(R.id.txtalti);

		// Masking screenLayout gives the size class. Xlarge, large, normal and small map to their
		// dimens, and any other class falls back to the large size.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			applyTextSize(v, R.dimen.XLargeTextsize);
		} else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			applyTextSize(v, R.dimen.LargeTextsize);
		} else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			applyTextSize(v, R.dimen.MediumTextsize);
		} else if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			applyTextSize(v, R.dimen.SmallTextsize);
		} else {
			applyTextSize(v, R.dimen.LargeTextsize);
		}

		return v;
	}

	/**
	 * Only clears the flag and does not interrupt. The loop finishes its current sleep, posts one
	 * more update and then exits.
	 */
	public static void stopThread() {
		running = false;
		Log.d("GPSVIEWTHREAD", "TERMINATED");
	}

	/**
	 * Pause, stop, destroy-view and destroy all call stopThread; repeat calls just write false
	 * again and log.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopThread();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopThread();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		stopThread();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume creates a fresh thread.
		startThread();
	}

	/**
	 * A non-static inner class, so it reaches the fragment's views and getActivity directly.
	 */
	public class GpsUpdater implements Runnable {

		// shows a time given as hhmmss in the form h:mm:ss
		void showTime(long timeN, TextView T) {
			// Minutes and seconds are zero-padded and hours are not, e.g. 90507 gives "9:05:07".
			String time = "";
			time = timeN / 10000 + ":";
			if (((timeN / 100) % 100) < 10) {
				time += "0" + ((timeN / 100) % 100) + ":";
			} else {
				time += ((timeN / 100) % 100) + ":";
			}
			if (timeN % 100 < 10) {
				time += "0" + timeN % 100;
			} else {
				time += timeN % 100;
			}
			T.setText(time);
		}

		// shows a date given as ddmmyy in the form d-m-20yy
		void showDate(long date, TextView T) {
			// No field is padded and the year is prefixed with "20", e.g. 50324 gives "5-3-2024".
			String dateTxt = "";
			dateTxt = date / 10000 + "-" + ((date / 100) % 100) + "-20"
					+ (date % 100);
			T.setText(dateTxt);
		}

		@Override
		public void run() {

			// The loop also ends on any exception, such as interruption or the fragment having no
			// activity when getActivity() is called.
			while (running) {

				try{
					// Refresh the views every half second until stopped
					Thread.sleep(500);
					// The views are changed only inside this posted task, which runs on the UI
					// thread.
					getActivity().runOnUiThread(new Runnable(){
						public void run(){
							statusText.setText(GpsStatus.getStatus());
							// Only these three modes show the live fix; every other mode falls
							// through to the stale-fix check.
							if(GpsStatus.getMode().equals("INTERNALGPS")|| GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL") || GpsStatus.getMode().equals("GAGAN_ACTIVE"))	//when internalGPS or GAGAN is selected
							{
								if(GpsStatus.getMode().equals("INTERNALGPS"))
								{
									locSourceText.setText("Internal GPS");
								}
								else if(GpsStatus.getMode().equals("GAGAN_DIFFERENTIAL")||GpsStatus.getMode().equals("GAGAN_ACTIVE"))
								{
									locSourceText.setText("GAGAN receiver");	
								}
								showTime(GpsStatus.getTime(), timeText);
								showDate(GpsStatus.getDate(), dateText);
								// "#0.00000" keeps at least one integer digit and exactly five
								// decimals with half-even rounding, e.g. 12.3456789 gives
								// "12.34568".
								latText.setText("" + new DecimalFormat("#0.00000").format(GpsStatus.getLatitude()));
								lonText.setText("" + new DecimalFormat("#0.00000").format(GpsStatus.getLongitude()));
								altText.setText(String.valueOf(GpsStatus.getAltitude()));

							}
							else	//when GPS device not available or nothing selected
							{
								// Fields are blanked only when the last fix is more than 4000 ms
								// old; a newer fix leaves the previous values on screen.
								if(GpsStatus.getLastFixTime() < (System.currentTimeMillis() - 4000))	//GPS no signal
								{
									if(GpsStatus.getMode().equals("GPSINACTIVE"))	//GPS stopped
									{
										locSourceText.setText("GPS Stopped");
									}
									else if(GpsStatus.getMode().equals("GPSNOSIGNAL"))
									{
										locSourceText.setText("GPS no signal");
									}
									else
									{
										locSourceText.setText("No Signal");
									}
									timeText.setText("-");
									latText.setText("-");
									lonText.setText("-");
									altText.setText("-");
									dateText.setText("-");
									Log.d("CONN", "nothing chosen");

								}
								// Logged on every pass through this branch, whatever the fix age.
								Log.d("CONN", "NOTHING CHOASEN");	
							}
						}
					});			
				} catch (Exception e) {
					// Any exception ends the loop, including the NullPointerException thrown when
					// getActivity returns null after detach.
					break;
				}

			}

			Log.d("GPSVIEWTHREAD", "ACTUALLY TERMINATED");
		}
	}
}
