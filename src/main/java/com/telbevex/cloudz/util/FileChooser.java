/*
 * Maps a file extension to the MIME type string used when a file is handed to another application,
 * by lowercasing the extension and switching on it. A String switch compares with equals, so each
 * Constants.FILE_TYPE_ value must be a lower-case compile-time constant to ever match. A null
 * extension throws NullPointerException at toLowerCase.
 */
package com.telbevex.cloudz.util;

import java.util.Locale;

/**
 * MIME types for handing a file to another application.
 */
public class FileChooser {
	
	/**
	 * The MIME type for a file extension, matched case-insensitively. Extensions with no type of
	 * their own get UNKNOWN_CONTENT.
	 */
	public static String getTypeForFileChooser(String fileExtension) {
		// Locale.US keeps the lowercasing fixed: under a Turkish default locale "GIF" would become
		// "gıf" with a dotless i and miss the gif case.
		switch (fileExtension.toLowerCase(Locale.US)) {
			case Constants.FILE_TYPE_JPG:
			case Constants.FILE_TYPE_PNG:
			case Constants.FILE_TYPE_GIF:
			case Constants.FILE_TYPE_BMP:
			case Constants.FILE_TYPE_WEBP:
			// TIF and TIFF get an image type here but have no entry in ExtensionOpenMap, so they
			// are not opened in-app but still get the image type when handed on.
			case Constants.FILE_TYPE_TIF:
			case Constants.FILE_TYPE_TIFF:
				return Constants.IMAGE_CONTENT;
			case Constants.FILE_TYPE_MP4:
			case Constants.FILE_TYPE_3GP:
			case Constants.FILE_TYPE_WEBM:
			case Constants.FILE_TYPE_MKV:
			case Constants.FILE_TYPE_M4V:
				return Constants.VIDEO_CONTENT;
			case Constants.FILE_TYPE_WAV:
			case Constants.FILE_TYPE_M4A:
			case Constants.FILE_TYPE_AAC:
			case Constants.FILE_TYPE_FLAC:
			case Constants.FILE_TYPE_OGG:
			case Constants.FILE_TYPE_MP3:
				return Constants.AUDIO_CONTENT;
			case Constants.FILE_TYPE_PDF:
				return Constants.PDF_CONTENT;
			case Constants.FILE_TYPE_DOC:
				return Constants.DOC_CONTENT;
			case Constants.FILE_TYPE_DOCX:
				return Constants.DOCX_CONTENT;
			case Constants.FILE_TYPE_XLS:
				return Constants.XLS_CONTENT;
			case Constants.FILE_TYPE_XLSX:
				return Constants.XLSX_CONTENT;
			case Constants.FILE_TYPE_PPT:
				return Constants.PPT_CONTENT;
			case Constants.FILE_TYPE_PPTX:
				return Constants.PPTX_CONTENT;
			case Constants.FILE_TYPE_TXT:
				return Constants.TEXT_CONTENT;
			case Constants.FILE_TYPE_HTML:
			case Constants.FILE_TYPE_HTM:
				return Constants.HTML_CONTENT;
			case Constants.FILE_TYPE_RTF:
				return Constants.RTF_CONTENT;
			default:
				return Constants.UNKNOWN_CONTENT;
		}
	}
}
