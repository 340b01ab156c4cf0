/*
 * Reads the platform's ANDROID_ID setting through one shared instance created when the class
 * loads. On any exception it logs the message, reports it to ErrorManager under
 * ERROR_LOG_PLATFORM_ID, and returns the empty string it started with.
 */
package com.telbevex.cloudz.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;

//Class used to get Android Id
public class AndroidID {
	
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static AndroidID instance = new AndroidID();
	private static final String logTag = AndroidID.class.getSimpleName();
	
	private AndroidID() {
	}
	
	public static AndroidID getInstance() {
		return instance;
	}
	
	public String getAndroidID(Context context) {
		String androidId = "";
		try{
			androidId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e){
			Log.d(logTag, ("getAndroidID "+e.getMessage()));
			ErrorManager.getInstance(context).sendError(logTag+">getAndroidID", Constants.ERROR_LOG_PLATFORM_ID, e.getMessage());
		}
		return androidId;
	}

}
