package com.telbevex.cloudz.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Singleton lookup from a file extension to the view that opens it (Constants.EXTERNAL_VIEW to
 * PDF_VIEW). Extensions are matched case-insensitively; any extension with no entry opens in an
 * external application.
 */
public class ExtensionOpenMap {
	
	private static ExtensionOpenMap instance;
	
	// Opener ids, organized by lower-case file extension
	private HashMap<String, Integer> openerIds = new HashMap<String, Integer>();
	
	private ExtensionOpenMap() {
		// Containers the platform's video player plays
		this.openerIds.put(Constants.FILE_TYPE_MP4, Constants.VIDEO_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_3GP, Constants.VIDEO_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_WEBM, Constants.VIDEO_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_MKV, Constants.VIDEO_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_HTML, Constants.WEB_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_HTM, Constants.WEB_VIEW);
		// The text view shows the bytes as they are, so only plain text goes there
		this.openerIds.put(Constants.FILE_TYPE_TXT, Constants.TEXT_VIEW);
		// Formats BitmapFactory decodes
		this.openerIds.put(Constants.FILE_TYPE_JPG, Constants.IMAGE_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_PNG, Constants.IMAGE_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_GIF, Constants.IMAGE_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_BMP, Constants.IMAGE_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_WEBP, Constants.IMAGE_VIEW);
		this.openerIds.put(Constants.FILE_TYPE_PDF, Constants.PDF_VIEW);
	}
	
	public static ExtensionOpenMap getInstance() {
		if (instance == null) {
			instance = new ExtensionOpenMap();
		}
		return instance;
	}
	
	public int getExtensionOpenerId(String fileExtension) {
		String key = fileExtension.toLowerCase(Locale.US);
		if (this.openerIds.containsKey(key)) {
			return this.openerIds.get(key);
		}
		// Unknown file types open in an external application
		return Constants.EXTERNAL_VIEW;
	}
}
