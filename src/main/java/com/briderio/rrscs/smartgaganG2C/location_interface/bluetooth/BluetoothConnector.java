/*
 * Drives a Bluetooth serial link to a paired NAVSHARE receiver and turns its NMEA output into
 * GpsStatus values. The public state field is how it talks to MyLocationService's loop.
 * connectToPairedDevice runs a blocking connect that leaves the state at 3 on success, 0 on
 * failure, or -1 when no device matches. The loop then calls startReader, whose thread sets 4,
 * then 5 or 6 for each parsed fix, and 0 when the stream fails.
 */
package com.briderio.rrscs.smartgaganG2C.location_interface.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.briderio.rrscs.smartgaganG2C.location_interface.GpsData;
import com.briderio.rrscs.smartgaganG2C.location_interface.GpsStatus;
import com.briderio.rrscs.smartgaganG2C.location_interface.MyLocationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnector {

	private ConnectThread connectThread;
	private BluetoothAdapter adapter;
	private BluetoothSocket socket;
	private BluetoothDevice device;
	final MyLocationService service;

	public final int stateUnpaired = -1;
	public final int stateInactive = 0;
	public final int stateConnecting = 1;
	public final int stateConnected = 2;
	public final int stateStarting = 3;
	public final int stateNoSignal = 4;
	public final int stateActive = 5;
	public final int stateDifferential = 6;
	public int state = 0;

	private static SocketReader reader;
	NmeaParser parser;

	public BluetoothConnector(MyLocationService service) {
		setState(stateInactive);
		parser = new NmeaParser();
		this.service = service;
	}

	private void setState(int state) {
		this.state = state;
	}

	/**
	 * Closes any earlier reader first, then calls run directly, so the connection attempt happens
	 * on the caller's thread and this returns only after it ends.
	 */
	private synchronized void connect(BluetoothDevice device) {
		setState(stateConnected);
		if (reader!=null) {
			reader.close();
			reader = null;
		}
		connectThread = new ConnectThread(device);
		connectThread.run();
	}

	/**
	 * Called after a successful connect. Closing the old reader sets state 0, which the final
	 * setState overrides with 3 so the service starts a fresh reader.
	 */
	private synchronized void resetConnection() {
		if(connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if(reader != null) {
			reader.close();
			reader = null;
		}
		setState(stateStarting);
	}

	/**
	 * Fetches the default adapter on first use; isEnabled relies on that, so connectToPairedDevice
	 * works only after isAvailable has run, as the service loop ensures.
	 */
	public boolean isAvailable(){
		if(adapter == null){
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		if(adapter == null || !adapter.isEnabled()){
			return false;
		}
		return true;
	}

	public boolean isEnabled(){
		if(adapter == null || !adapter.isEnabled()){
			return false;
		}
		return true;
	}

	/**
	 * Sets state 2 before searching; the first bonded device whose name contains "NAVSHARE" is
	 * connected and the rest are ignored.
	 */
	public void connectToPairedDevice(){
		setState(stateConnected);
		
		Log.d("GaganService","Onstart startBTGAGAN");
		
		boolean deviceFound = false; 
		if(isEnabled()) {
			Log.d("GaganService","bluetoothenabled");
			Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					Log.d("GaganService",device.getName());
					
					if (device.getName().contains("NAVSHARE")) {
						connect(device);
						deviceFound = true;
						break;
					}
				}
			}
			if(!deviceFound)
				setState(stateUnpaired);
		}
	}
		
	/**
	 * Must follow a successful connect, since it reads from the socket field that ConnectThread
	 * created.
	 */
	public synchronized void startReader() {
		reader = new SocketReader(socket);
		reader.start();
	}

	public synchronized void disconnect() {
		if (connectThread != null) {connectThread.cancel(); connectThread = null;}
		if (reader != null) {reader.close(); reader = null;}
		if (adapter != null) adapter.cancelDiscovery();
	}
	
	private class ConnectThread extends Thread{
		
		public ConnectThread(BluetoothDevice device2) {
			device = device2;						
			BluetoothSocket tmp = null;
			try {
				// Opens an RFCOMM socket with the well-known Serial Port Profile UUID; if creation
				// fails, socket stays null.
				tmp = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = tmp;
		}
		
		public void cancel() {
			try {
				socket.close();
				setState(stateInactive);
			} catch (IOException e) {
				Log.e("PrinterService", "close() of connect socket failed", e);
			}
		}
		
		public void run(){
			setName("ConnectThread");
			adapter.cancelDiscovery();
			try {	
				socket.connect();
			}catch(IOException e1) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setState(stateInactive);
				return;
			}
			// Clearing connectThread before resetConnection keeps it from cancelling this thread
			// and closing the socket that was just opened.
			synchronized (this.getContextClassLoader()) {				
				connectThread = null;
				setState(stateInactive);
			}
			resetConnection();
		}
	}

	private class SocketReader extends Thread {
		
		private final BluetoothSocket socket;
		private final InputStream inputStream;
		BufferedReader reader;
		
		public SocketReader(BluetoothSocket socket) {
			this.socket = socket;
			InputStream tmpIn = null;

			try {
				tmpIn = socket.getInputStream();
			} catch (IOException e) {
				Log.e("Printer Service", "temp sockets not created", e);
			}
			inputStream = tmpIn;
		}

		public void close() {
			try {
				socket.close();
				setState(stateInactive);
			} catch (IOException e) {
				Log.e("PrinterService", "close() of connect socket failed", e);
			}
		}
		
		public void applyFix(GpsData fix){
			if(!fix.valid)
				setState(stateNoSignal);
			else{
				String mode = "GAGAN_ACTIVE";
				if(fix.differential){
					setState(stateDifferential);
					mode = "GAGAN_DIFFERENTIAL";
				}
				else
					setState(stateActive);
				
				Log.d("CONN","INSIDE SENDBROADCAST GAGAN");
				Log.d("GAGAN","PARSED POSITION: "+fix.toString());
				
				GpsStatus.latitude = fix.latitude;
				GpsStatus.longitude = fix.longitude;
				// Field 1 of a GGA or RMC sentence, held in time, is read as UTC hhmmss; the
				// cast drops fractional seconds.
				long seconds = (long)fix.time%100;
				long minutes = ((long)fix.time/100)%100;
				long hours = ((long)fix.time/10000)%100;
				
				// shift the UTC time by +5:30 and roll the ddmmyy date over past midnight
				minutes += 30;
				// Example: time 183512 and date 310123 give 18:35:12, then 19:05 and 24:05,
				// which overflows to 00:05:12 on 010223, stored as 10223.
				if(minutes > 59) { hours++; minutes -= 60; };
				hours += 5;
				boolean overflow = false;
				if(hours > 23) { overflow = true; hours -= 24; };
				if(!overflow) GpsStatus.date = fix.date;
				else {
					int DD = ((int)fix.date/10000)%100; int MM = ((int)fix.date/100)%100; int YY = ((int)fix.date)%100; 
					DD++;
					int monthDays = 30;
					switch(MM){
						// Months not listed, and any other value, keep 30 days.
						case 2: if(YY%4==0 && (YY%100!=0||YY%400==0)) monthDays=29; else monthDays=28; break;
						case 1: case 3: case 5: case 7: case 8: case 10: case 12: monthDays = 31; break;
					}
					if(DD>monthDays) { DD = 1; MM++; if(MM>12){ MM = 1; YY++; } }
					GpsStatus.date = DD*10000 + MM*100 + YY;
				}
				GpsStatus.time = hours*10000 + minutes*100 + seconds;
				
				GpsStatus.heading = fix.heading;
				GpsStatus.altitude = fix.altitude;
				GpsStatus.mode = mode;
				// Stamps the phone clock, not the receiver time, so the service can tell how
				// recent the last valid fix is.
				GpsStatus.lastFixTime = System.currentTimeMillis();
			}
		}
		
		public void run() {
			try {
				reader = new BufferedReader(new InputStreamReader(inputStream, "US-ASCII"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			Log.d("GAGAN","GETTING INFO");
			// No fix yet once reading starts. An IOException, including one from a closed socket,
			// or the end of the stream sets 0 and ends the thread so the service reconnects.
			setState(stateNoSignal);
			while (true) {
				try {
					Log.d("GAGAN","IN GET LOOP");
					String data = reader.readLine();
					if (data == null) { setState(stateInactive); break; }
					Log.d("GAGAN","WRITE MESSAGE: "+data);
					GpsData fix = parser.parse(data);
					applyFix(fix);
				} catch (IOException e) {
					setState(stateInactive);
					break;
				}
			}
		}
	}
}
