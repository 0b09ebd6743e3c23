/*
 * Estimates the offset between the server clock and the device clock from two timed HTTP requests,
 * and stores their average in AppPrefs under keyTimeDif. resetAndSync zeroes the shared timing
 * fields and starts a thread that calls syncFirstTime. On success that calls retrySyncTime, which
 * on success calls calcDif. A failure at any step ends the chain and leaves the stored offset
 * unchanged.
 */
package net.renretix.fdtodolist.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import java.net.HttpURLConnection;

import app.core.session.AppPrefs;

public class ServerTimeSync {
	/**
	 * Start and end times, in device milliseconds, of the first request (sst, set) and the second
	 * (rst, ret).
	 */
	private long sst = 0, set = 0, rst = 0, ret = 0;
	private long dif1 = 0, dif2 = 0, dif = 0;
	
	private void calcDif() {
		// Example: dif1 of 3900 and dif2 of 3950 average to 3925, which is saved. Integer division
		// truncates toward zero.
		dif = (dif1 + dif2) / 2;
		AppPrefs.getInstance().saveSettingSynced(
		        AppPrefs.keyTimeDif, dif);
	}
	
	public void syncFirstTime() {		
		try {
			sst = System.currentTimeMillis();

			URL url = new URL(ServerAddress.resolve("https://www.clock-host.example/api/v6/time.php"));
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();

			con.setDoInput(true);
			con.setUseCaches(false);

			StringBuffer stringBuffer = new StringBuffer();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
				        con.getInputStream()));
				try {
					String line = "";
					while ((line = br.readLine()) != null) {
						stringBuffer.append(line);
					}
					// set is taken only after the whole body is read, so the measured interval
					// includes transfer time.
					set = System.currentTimeMillis();
				} finally {
					br.close();
				}
			} finally {
				con.disconnect();
			}

			long serverTimeMilliseconds = Long.parseLong(stringBuffer
					.toString());
			// The body must be a plain number of milliseconds: a non-numeric body throws into the
			// empty catch, and values of 1000 or less are ignored. Example: sst 1000, set 1200 and
			// server 5000 give (10000 - 2200) / 2 = 3900.
			if (serverTimeMilliseconds> 1000) {
				// offset of server time against the midpoint of the request
				dif1 = (serverTimeMilliseconds * 2 - sst - set) / 2;
				retrySyncTime();
			}
		} catch (Exception ex) {

		}
	}

	public void retrySyncTime() {
		try {
			rst = System.currentTimeMillis();

			URL url = new URL(ServerAddress.resolve("https://www.clock-host.example/api/v6/time.php"));
			HttpURLConnection con = (HttpURLConnection) url
					.openConnection();

			con.setDoInput(true);
			con.setUseCaches(false);

			StringBuffer stringBuffer = new StringBuffer();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
				        con.getInputStream()));
				try {
					String line = "";
					while ((line = br.readLine()) != null) {
						stringBuffer.append(line);
					}
					ret = System.currentTimeMillis();
				} finally {
					br.close();
				}
			} finally {
				con.disconnect();
			}

			long serverTimeMilliseconds = Long.parseLong(stringBuffer
					.toString());
			if (serverTimeMilliseconds> 1000) {
				// offset of server time against the midpoint of the request
				dif2 = (serverTimeMilliseconds * 2 - rst - ret) / 2;
				calcDif();
			}
		} catch (Exception ex) {

		}
	}
	
	public void resetAndSync() {
		sst = 0;
		set = 0;
		rst = 0;
		ret = 0;
		dif1 = 0;
		dif2 = 0;
		dif = 0;

		// The network work runs on a new thread, so callers return before the offset is saved.
		new Thread() {

			@Override
			public void run() {
				syncFirstTime();
			}
		}.start();
	}
}
