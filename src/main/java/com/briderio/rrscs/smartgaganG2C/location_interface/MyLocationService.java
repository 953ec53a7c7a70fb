/*
 * Runs a polling loop that chooses the location source: a Bluetooth receiver through
 * BluetoothConnector, or the phone's own location through FusedLocationManager or GpsTracker.
 * onCreate builds the three helpers and records whether the fused provider can be used.
 * onHandleIntent then enters StateMonitor's loop, which keeps the worker thread busy until
 * onDestroy clears running. Each pass reads the connector's state, pushes the connection forward,
 * writes a status text to GpsStatus, turns phone location updates on or off, and toasts when the
 * fix source changes.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.briderio.rrscs.smartgaganG2C.location_interface.bluetooth.BluetoothConnector;
import com.briderio.rrscs.smartgaganG2C.location_interface.tracking.FusedLocationManager;
import com.briderio.rrscs.smartgaganG2C.location_interface.tracking.GpsTracker;

public class MyLocationService extends IntentService {
	
	/**
	 * 1 once GpsTracker updates run or GPS is enabled, 0 otherwise; it keeps startLocationUpdates
	 * from restarting the tracker on every pass when the fused provider is not used.
	 */
	protected int gpsMode;
	StateMonitor monitor;
	BluetoothConnector bluetoothConnector;
	FusedLocationManager locationUpdater;
	GpsTracker internalGps;
	boolean playServicesAvailable, running;
	
	public MyLocationService(){
		super("myLocationService-thread");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("SERVICE","ON HANDLE INTENT");
		monitor = new StateMonitor();
		running = true;
		monitor.start();
	}
	
	private void setStatus(String status){
		GpsStatus.status = status;
	}
	
	public class StateMonitor extends Thread{
		
		private int sleepMillis;
		public int lastState;
		
		public final int stateUnpaired=-1, stateInactive = 0, stateConnecting = 1, stateConnected = 2, stateStarting = 3, stateNoSignal = 4, stateActive = 5, stateDifferential = 6;

		// Runs the polling loop on the calling thread instead of starting a new one
		public void start(){
			// -1 means no mode toast has been shown yet, so the first fresh fix always produces
			// one.
			lastState = -1;
			while(running){
				sleepMillis = 5000;
				
				Log.d("STATE_OF_GAGAN","STATE_"+bluetoothConnector.state);
				if(bluetoothConnector.isAvailable()){
					sleepMillis = 4000;
					// States -1 to 3 all mean the receiver is not yet giving fixes: 0 triggers a
					// blocking connection attempt, 3 starts the NMEA reader, and -1 means no
					// paired receiver was found.
					if(bluetoothConnector.state <= stateStarting){
						setStatus("Searching for Gagan");
						if(bluetoothConnector.state == stateInactive){
							bluetoothConnector.connectToPairedDevice();
							// A state still at 0 after the attempt means connecting failed, so
							// phone location is used while the loop retries in 4.5 seconds.
							if(bluetoothConnector.state == stateInactive){
								setStatus("Gagan Inactive");
								sleepMillis = 4500;
								if(running)
									startLocationUpdates();
							}
						} else if(bluetoothConnector.state == stateStarting){
							setStatus("Starting Gagan");
							sleepMillis = 1500;
							bluetoothConnector.startReader();
						}else if(bluetoothConnector.state == stateUnpaired){
							setStatus("Please pair with GAGAN (NAVSHARE)");
							startLocationUpdates();
							sleepMillis = 8000;
						}
					}
					else if(bluetoothConnector.state == stateNoSignal ){
						setStatus("Gagan No Signal");
						startLocationUpdates();
					}
					else{
						if(bluetoothConnector.state == stateActive){
							setStatus("Gagan Active");
							stopLocationUpdates();
						}
						else if(bluetoothConnector.state == stateDifferential){
							setStatus("Gagan Differential");
							stopLocationUpdates();
						}
						sleepMillis = 5000;
						gpsMode = 0;
					}
				}
				else{	
					setStatus("Bluetooth Disabled");
						
					if(!GpsStatus.getMode().equals("INTERNALGPS"))
						GpsStatus.mode="BTDISABLED";
						
					Log.d("NO BT","ONLY GPS");
					startLocationUpdates();
				}
						
				// If no fix has been written to GpsStatus within the last second, this counts as
				// no signal, and resetting lastState makes the next fix toast again. The initial
				// lastFixTime of -4001 makes the first pass take this branch.
				if(GpsStatus.getLastFixTime() + 1000L < System.currentTimeMillis()){
					if(lastState != -1)
						Log.d("TOASTING","NO SIGNAL");
					lastState = -1;
				}
				else if(lastState != bluetoothConnector.state){
					Log.d("TOASTING","CHANGING TYPE FLAG");
					if(bluetoothConnector.state == stateActive){
						Log.d("TOASTING","Gagan Active Mode On");
						new Handler(getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Gagan Active Mode On", Toast.LENGTH_SHORT).show());
					}	
					else if(bluetoothConnector.state == stateDifferential){
						Log.d("TOASTING","Gagan DIFFERENTIAL Mode On");
						new Handler(getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Gagan DIFFERENTIAL Mode On", Toast.LENGTH_SHORT).show());
					}
					else if(bluetoothConnector.state <= stateNoSignal ){
						Log.d("TOASTING","Internal GPS Mode On");
						new Handler(getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Internal GPS Mode On", Toast.LENGTH_SHORT).show());
					}
					lastState = bluetoothConnector.state;
				}
						
				try {
					Thread.sleep(sleepMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * With the fused provider, connecting it is what starts updates, and this is skipped while it
	 * is connected; otherwise the tracker is started only when gpsMode is 0.
	 */
	private void startLocationUpdates(){
		Log.d("PLAY SERVICES","PLAY SERVICES: "+playServicesAvailable);
		if(playServicesAvailable){
			if(!locationUpdater.isConnected()) {
				locationUpdater.connect();
				Log.d("GAGAN_status","Start gps updates");		
			}
		}
		else{
			if(gpsMode==0){
				Log.d("GAGAN_status","Start gps updates 2");
				internalGps.startLocationUpdates();
			}
			if(internalGps.gpsEnabled)
				gpsMode=1;
		}
	}

	/**
	 * Reverse of startLocationUpdates: disconnects the fused provider, or stops the tracker only
	 * when gpsMode says it was started.
	 */
	public void stopLocationUpdates() {
		if(playServicesAvailable){
			Log.d("GAGAN_status","Stop gps updates 5");
			if(locationUpdater.isConnected()){
				Log.d("GAGAN_status","Stop gps updates 1");
				locationUpdater.stopLocationUpdates();
				locationUpdater.disconnect();
			}
		}
		else if(gpsMode!=0){
			internalGps.stopLocationUpdates();
			gpsMode=0;
			Log.d("GAGAN_status","Stop gps updates 2");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getBaseContext());
		if (resultCode == ConnectionResult.SUCCESS) 
			playServicesAvailable = true;
		else
			playServicesAvailable = false;
		
		bluetoothConnector = new BluetoothConnector(this);
		locationUpdater = new FusedLocationManager(this);
		internalGps = new GpsTracker(this);
		
		// check whether gps is enabled
		if (internalGps.gpsEnabled) 
			gpsMode = 1;
		else
			gpsMode = 0;
		
		Log.d("SERVICE","ONCREATE");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d("GAGAN_status","on destroy");
		
		// Clearing running lets the polling loop exit at its next check.
		running = false;
		monitor.interrupt();

		Log.d("GAGAN_status","on destroy 2");
		stopLocationUpdates();
		bluetoothConnector.disconnect();
	}
}
