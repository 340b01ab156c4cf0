package com.telbevex.cloudz.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.storage.StorageManager;

/**
 * Checks on the active network connection.
 */
public class NetworkUtil {
	
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * True while the active connection is up and is mobile data.
	 */
	public static boolean isConnectedMobile(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}
	
	/**
	 * True while a connection is up and the user's settings allow it: with the Wi-Fi-only setting
	 * on (the default), mobile data is not allowed. The alert manager is not used; every caller
	 * passes null.
	 */
	public static boolean isNetworkOperationPermitted(Context context, AlertManager alertManager) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		return !(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && StorageManager.getInstance(context).isWifiOnly());
	}
}
