/*
 * Static Wi-Fi helpers: a one-shot signal level reading, a background thread that logs the level
 * repeatedly, and a check of whether the active network is Wi-Fi.
 */
package com.lannelor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class ToolsConnexion{

	public static ToolsLog log = new ToolsLog("Tools/ToolsConnexion", ToolsLog.NIVEAU_DEBUG_VVV);

	public static void checkWifi(Context context){
		log.d(ToolsLog.NIVEAU_NORMAL, "checkWifi", "");
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();


	    // The WifiInfo is taken once, before the thread starts. The loop logs the level computed
	    // from that object every 500 ms and ends only on an interrupt or another exception, and no
	    // reference to the thread is kept.
	    new Thread(new Runnable() {
			public void run() {
			    try {
	            while (true) {
	                Thread.sleep(500);
				    int level = WifiManager.calculateSignalLevel(
							    wifiInfo.getRssi(), 10);
					log.d(ToolsLog.NIVEAU_NORMAL, "checkWifi", "level : "+level);
	            }
			    } catch (InterruptedException e) {
	        
			    }catch(Exception e){
			    	log.e("checkWifi", "erreur");
			    	e.printStackTrace();
			}


				
		}}).start();
		
	}

	public static int getForceWifi(Context context){
		log.d(ToolsLog.NIVEAU_NORMAL, "getForceWifi", "");
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// calculateSignalLevel with 10 levels gives a value from 0 to 9.
		int level = WifiManager.calculateSignalLevel( wifiInfo.getRssi(), 10);
		return level;
	}

	public static Boolean isConnecteWifi(Context pContext){
		ConnectivityManager cm = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network, or an active network of any other type, such as mobile, gives false.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			// connected to the internet
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}
}
