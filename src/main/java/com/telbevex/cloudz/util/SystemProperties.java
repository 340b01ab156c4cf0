package com.telbevex.cloudz.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Checks on the device's storage.
 */
public class SystemProperties {
	
	public boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * True when the app's external files folder, where downloads and decrypted copies are written,
	 * has room for size bytes plus DOWNLOAD_FILE_SIZE_MARGIN_PERCENTAGE of it (1000 bytes need
	 * 1500 free). False when that folder is not available.
	 */
	public boolean isMemoryAvailable(Context context, long size) {
		File filesDir = context.getExternalFilesDir(null);
		if (filesDir == null) {
			return false;
		}
		return filesDir.getUsableSpace() >= size + size * Constants.DOWNLOAD_FILE_SIZE_MARGIN_PERCENTAGE;
	}
}
