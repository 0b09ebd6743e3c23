/*
 * Estimates how far the device clock is from a server clock and stores the result in DUserInfo
 * under TIME_DIF. refreshTime clears all fields and starts a thread that runs two timed HTTPS
 * requests, one after the other. Each request reads the reply as a millisecond count and compares
 * it with the midpoint of the request. The second request runs only if the first succeeds, and the
 * average is stored only if both succeed, so any failure leaves the stored value as it was.
 */
package net.renretix.fdtodolist.util;

import cn.fenvefen.xsqlite.data.DUserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class RefreshTimeDiff {
	private long clientTimeStartOnT1 = 0;
	private long clientTimeEndOnT1 = 0;
	private long clientTimeStartOnT2 = 0;
	private long clientTimeEndOnT2 = 0;
	private long timeDiff1 = 0;
	private long timeDiff2 = 0;
	private long timeDiff = 0;
	private MyHostnameVerifier hnv = new MyHostnameVerifier();
	private SystemTrustManager xtm = new SystemTrustManager();
	
	public void getTimeDiff1_d(){
		try{
			String str= new String("https://time.example/api/v6/time.php");
	        
			clientTimeStartOnT1 = System.currentTimeMillis();
			URL url = new URL(str);
			HttpsURLConnection urlCon = (HttpsURLConnection) url
					.openConnection();
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);

			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlCon.getInputStream()));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					clientTimeEndOnT1 = System.currentTimeMillis();
				} finally {
					in.close();
				}
			} finally {
				urlCon.disconnect();
			}
			long newtime = Long.parseLong(sb.toString());
			// A reply of 1000 or less ends the chain without storing anything.
			if (newtime > 1000) {
				// offset of server time against the midpoint of the request
				long td = newtime * 2 - clientTimeStartOnT1 - clientTimeEndOnT1;
				// Example: start 1000, end 1200 and server 5100 give td 8000 and an offset of
				// 4000, meaning the server is 4000 ms ahead.
				timeDiff1 = td / 2;
				getTimeDiff2_d();
			}
		}catch(Exception e){
			return ;
		}
	}
	
	public void getTimeDiff2_d(){
		try{
			String str= new String("https://time.example/api/v6/time.php");
	        
			clientTimeStartOnT2 = System.currentTimeMillis();
			URL url = new URL(str);
			HttpsURLConnection urlCon = (HttpsURLConnection) url
					.openConnection();
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);

			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						urlCon.getInputStream()));
				try {
					String line;
					while ((line = in.readLine()) != null) {
						sb.append(line);
					}
					clientTimeEndOnT2 = System.currentTimeMillis();
				} finally {
					in.close();
				}
			} finally {
				urlCon.disconnect();
			}
			long newtime = Long.parseLong(sb.toString());
			if (newtime > 1000) {
				long td = newtime * 2 - clientTimeStartOnT2 - clientTimeEndOnT2;
				timeDiff2 = td / 2;
				calculateTimeDiff();
			}
		}catch(Exception e){
			return ;
		}
	}
	
	private void calculateTimeDiff(){
		// Example: offsets 4000 and 4200 average to 4100, and that value is stored.
		timeDiff = (timeDiff1+timeDiff2)/2;
		DUserInfo.getInstance().set(DUserInfo.TIME_DIF, timeDiff);
	}
	
	public void refreshTime()
	{
		clientTimeStartOnT1 = 0;
		clientTimeEndOnT1 = 0;
		clientTimeStartOnT2 = 0;
		clientTimeEndOnT2 = 0;
		timeDiff1 = 0;
		timeDiff2 = 0;
		timeDiff = 0;
		
		new Thread(){
			@Override
			public void run()
			{
				getTimeDiff1_d();
			}
		}.start();
		
	}
	
	
}
