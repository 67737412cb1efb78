/*
 * Reports whether the device has an active network that is connected, asking ConnectivityManager;
 * false when there is no active network.
 */
package com.vellevia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {
	
	public static boolean isNetworkAvailable(Context con){
		boolean isConnected = false;
		
		//Check network connectivity
				ConnectivityManager connMgr = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
				if (activeInfo != null && activeInfo.isConnected())
					isConnected = true;		
		
		return isConnected;
	}
}
