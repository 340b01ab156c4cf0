package com.telbevex.cloudz.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads the application's version.
 */
public class Version {
	
	private static final String logTag = Version.class.getSimpleName();
	
	/**
	 * The versionName from the package info, or an empty string when the lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(logTag, "getVersionName " + e.getMessage());
		}
		return versionName;
	}
}
