/*
 * Reports whether any network listed by the ConnectivityManager is currently connected.
 */
package ru.vellavio.popmech.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
	public static boolean isConnected(Context currectContext) {
		/* Значение, сообщающее о наличии/отсутствии подключения */
		boolean isConnected = false;
		ConnectivityManager connectionManager = (ConnectivityManager) currectContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] nerworksInfo = null;
		
		// Any exception here is swallowed and leaves the array null, so the method then returns
		// false instead of failing.
		try {
			nerworksInfo = connectionManager.getAllNetworkInfo();
		} catch (Exception e) {
		}

		if (nerworksInfo != null) {
		    for (NetworkInfo nerworkInfo : nerworksInfo) {
				if (nerworkInfo.isConnected()) {
					isConnected = true;
				}
			}
		}
	    
	    return isConnected;
	}
}
