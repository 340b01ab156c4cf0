/*
 * Maps file extensions to drawable resource ids in two tables, one for the main ic_* icons and one
 * for the recent_files_* drawables, and answers lookups with a fallback to an unknown icon. A
 * single lazily created instance fills both tables once in its constructor. getExtensionIcon
 * decodes a Bitmap from the main table, while getExtensionResourceId returns a raw id from the
 * secondary table for the caller to load. Keys are matched exactly, so only the all-lower and
 * all-upper forms from Constants are recognized.
 */
package com.telbevex.cloudz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telbevex.cloudz.R;

import java.util.HashMap;

/**
 * Holds no per-call state; both maps are filled in the constructor and only read afterwards.
 */
public class ExtensionIconMap {
	
	/**
	 * Null until the first getInstance call creates it; nothing in this class resets it
	 * afterwards.
	 */
	private static ExtensionIconMap instance;
	
	// Extension icon map
	private HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();
	/**
	 * Assigned in the constructor, unlike iconResIds which is initialized at its declaration; both
	 * exist before any method can run.
	 */
	private HashMap<String, Integer> secondaryIconResIds;
	
	// Icon resource ids, organized by file extension
	private ExtensionIconMap() {
		// Every extension is registered twice, lower and upper case, to the same drawable, because
		// HashMap lookups are case-sensitive: "pdf" and "PDF" hit, while "Pdf" falls back to the
		// unknown icon.
		this.iconResIds.put(Constants.FILE_TYPE_DOC, R.drawable.ic_doc);
		this.iconResIds.put(Constants.FILE_TYPE_DOC_BIG, R.drawable.ic_doc);
		this.iconResIds.put(Constants.FILE_TYPE_DOCX, R.drawable.ic_docx);
		this.iconResIds.put(Constants.FILE_TYPE_DOCX_BIG, R.drawable.ic_docx);
		this.iconResIds.put(Constants.FILE_TYPE_GIF, R.drawable.ic_gif);
		this.iconResIds.put(Constants.FILE_TYPE_GIF_BIG, R.drawable.ic_gif);
		this.iconResIds.put(Constants.FILE_TYPE_HTM, R.drawable.ic_htm);
		this.iconResIds.put(Constants.FILE_TYPE_HTM_BIG, R.drawable.ic_htm);
		this.iconResIds.put(Constants.FILE_TYPE_HTML, R.drawable.ic_html);
		this.iconResIds.put(Constants.FILE_TYPE_HTML_BIG, R.drawable.ic_html);
		this.iconResIds.put(Constants.FILE_TYPE_JPG, R.drawable.ic_jpg);
		this.iconResIds.put(Constants.FILE_TYPE_JPG_BIG, R.drawable.ic_jpg);
		this.iconResIds.put(Constants.FILE_TYPE_BMP, R.drawable.ic_bmp);
		this.iconResIds.put(Constants.FILE_TYPE_BMP_BIG, R.drawable.ic_bmp);
		this.iconResIds.put(Constants.FILE_TYPE_WEBP, R.drawable.ic_webp);
		this.iconResIds.put(Constants.FILE_TYPE_WEBP_BIG, R.drawable.ic_webp);
		this.iconResIds.put(Constants.FILE_TYPE_MP4, R.drawable.ic_mp4);
		this.iconResIds.put(Constants.FILE_TYPE_MP4_BIG, R.drawable.ic_mp4);
		this.iconResIds.put(Constants.FILE_TYPE_3GP, R.drawable.ic_3gp);
		this.iconResIds.put(Constants.FILE_TYPE_3GP_BIG, R.drawable.ic_3gp);
		this.iconResIds.put(Constants.FILE_TYPE_WEBM, R.drawable.ic_webm);
		this.iconResIds.put(Constants.FILE_TYPE_WEBM_BIG, R.drawable.ic_webm);
		this.iconResIds.put(Constants.FILE_TYPE_MKV, R.drawable.ic_mkv);
		this.iconResIds.put(Constants.FILE_TYPE_MKV_BIG, R.drawable.ic_mkv);
		this.iconResIds.put(Constants.FILE_TYPE_WAV, R.drawable.ic_wav);
		this.iconResIds.put(Constants.FILE_TYPE_WAV_BIG, R.drawable.ic_wav);
		this.iconResIds.put(Constants.FILE_TYPE_M4A, R.drawable.ic_m4a);
		this.iconResIds.put(Constants.FILE_TYPE_M4A_BIG, R.drawable.ic_m4a);
		this.iconResIds.put(Constants.FILE_TYPE_AAC, R.drawable.ic_aac);
		this.iconResIds.put(Constants.FILE_TYPE_AAC_BIG, R.drawable.ic_aac);
		this.iconResIds.put(Constants.FILE_TYPE_FLAC, R.drawable.ic_flac);
		this.iconResIds.put(Constants.FILE_TYPE_FLAC_BIG, R.drawable.ic_flac);
		this.iconResIds.put(Constants.FILE_TYPE_OGG, R.drawable.ic_ogg);
		this.iconResIds.put(Constants.FILE_TYPE_OGG_BIG, R.drawable.ic_ogg);
		this.iconResIds.put(Constants.FILE_TYPE_M4V, R.drawable.ic_m4v);
		this.iconResIds.put(Constants.FILE_TYPE_M4V_BIG, R.drawable.ic_m4v);
		this.iconResIds.put(Constants.FILE_TYPE_MP3, R.drawable.ic_mp3);
		this.iconResIds.put(Constants.FILE_TYPE_MP3_BIG, R.drawable.ic_mp3);
		this.iconResIds.put(Constants.FILE_TYPE_PDF, R.drawable.ic_pdf);
		this.iconResIds.put(Constants.FILE_TYPE_PDF_BIG, R.drawable.ic_pdf);
		this.iconResIds.put(Constants.FILE_TYPE_PNG, R.drawable.ic_png);
		this.iconResIds.put(Constants.FILE_TYPE_PNG_BIG, R.drawable.ic_png);
		this.iconResIds.put(Constants.FILE_TYPE_PPT, R.drawable.ic_ppt);
		this.iconResIds.put(Constants.FILE_TYPE_PPT_BIG, R.drawable.ic_ppt);
		this.iconResIds.put(Constants.FILE_TYPE_PPTX, R.drawable.ic_pptx);
		this.iconResIds.put(Constants.FILE_TYPE_PPTX_BIG, R.drawable.ic_pptx);
		this.iconResIds.put(Constants.FILE_TYPE_RTF, R.drawable.ic_rtf);
		this.iconResIds.put(Constants.FILE_TYPE_RTF_BIG, R.drawable.ic_rtf);
		// TIF and TIFF both map to ic_tiff, so the four keys tif, TIF, tiff and TIFF share one
		// icon.
		this.iconResIds.put(Constants.FILE_TYPE_TIF, R.drawable.ic_tiff);
		this.iconResIds.put(Constants.FILE_TYPE_TIF_BIG, R.drawable.ic_tiff);
		this.iconResIds.put(Constants.FILE_TYPE_TIFF, R.drawable.ic_tiff);
		this.iconResIds.put(Constants.FILE_TYPE_TIFF_BIG, R.drawable.ic_tiff);
		this.iconResIds.put(Constants.FILE_TYPE_TXT, R.drawable.ic_txt);
		this.iconResIds.put(Constants.FILE_TYPE_TXT_BIG, R.drawable.ic_txt);
		this.iconResIds.put(Constants.FILE_TYPE_XLS, R.drawable.ic_xls);
		this.iconResIds.put(Constants.FILE_TYPE_XLS_BIG, R.drawable.ic_xls);
		this.iconResIds.put(Constants.FILE_TYPE_XLSX, R.drawable.ic_xlsx);
		this.iconResIds.put(Constants.FILE_TYPE_XLSX_BIG, R.drawable.ic_xlsx);
		// getExtensionIcon never looks this entry up for its fallback, since it decodes ic_unknown
		// directly; the entry only makes "unknown" itself a valid key.
		this.iconResIds.put("unknown", R.drawable.ic_unknown);
		
		// Secondary icon resource ids, organized by file extension
		secondaryIconResIds = new HashMap<String, Integer>();
		// The secondary table mirrors the main one key for key but points at recent_files_*
		// drawables; a new extension has to be added to both maps to keep them in step.
		secondaryIconResIds.put(Constants.FILE_TYPE_DOC, R.drawable.recent_files_doc);
		secondaryIconResIds.put(Constants.FILE_TYPE_DOC_BIG, R.drawable.recent_files_doc);
		secondaryIconResIds.put(Constants.FILE_TYPE_DOCX, R.drawable.recent_files_docx);
		secondaryIconResIds.put(Constants.FILE_TYPE_DOCX_BIG, R.drawable.recent_files_docx);
		secondaryIconResIds.put(Constants.FILE_TYPE_GIF, R.drawable.recent_files_gif);
		secondaryIconResIds.put(Constants.FILE_TYPE_GIF_BIG, R.drawable.recent_files_gif);
		secondaryIconResIds.put(Constants.FILE_TYPE_HTM, R.drawable.recent_files_htm);
		secondaryIconResIds.put(Constants.FILE_TYPE_HTM_BIG, R.drawable.recent_files_htm);
		secondaryIconResIds.put(Constants.FILE_TYPE_HTML, R.drawable.recent_files_html);
		secondaryIconResIds.put(Constants.FILE_TYPE_HTML_BIG, R.drawable.recent_files_html);
		secondaryIconResIds.put(Constants.FILE_TYPE_JPG, R.drawable.recent_files_jpg);
		secondaryIconResIds.put(Constants.FILE_TYPE_JPG_BIG, R.drawable.recent_files_jpg);
		secondaryIconResIds.put(Constants.FILE_TYPE_BMP, R.drawable.recent_files_bmp);
		secondaryIconResIds.put(Constants.FILE_TYPE_BMP_BIG, R.drawable.recent_files_bmp);
		secondaryIconResIds.put(Constants.FILE_TYPE_WEBP, R.drawable.recent_files_webp);
		secondaryIconResIds.put(Constants.FILE_TYPE_WEBP_BIG, R.drawable.recent_files_webp);
		secondaryIconResIds.put(Constants.FILE_TYPE_MP4, R.drawable.recent_files_mp4);
		secondaryIconResIds.put(Constants.FILE_TYPE_MP4_BIG, R.drawable.recent_files_mp4);
		secondaryIconResIds.put(Constants.FILE_TYPE_3GP, R.drawable.recent_files_3gp);
		secondaryIconResIds.put(Constants.FILE_TYPE_3GP_BIG, R.drawable.recent_files_3gp);
		secondaryIconResIds.put(Constants.FILE_TYPE_WEBM, R.drawable.recent_files_webm);
		secondaryIconResIds.put(Constants.FILE_TYPE_WEBM_BIG, R.drawable.recent_files_webm);
		secondaryIconResIds.put(Constants.FILE_TYPE_MKV, R.drawable.recent_files_mkv);
		secondaryIconResIds.put(Constants.FILE_TYPE_MKV_BIG, R.drawable.recent_files_mkv);
		secondaryIconResIds.put(Constants.FILE_TYPE_WAV, R.drawable.recent_files_wav);
		secondaryIconResIds.put(Constants.FILE_TYPE_WAV_BIG, R.drawable.recent_files_wav);
		secondaryIconResIds.put(Constants.FILE_TYPE_M4A, R.drawable.recent_files_m4a);
		secondaryIconResIds.put(Constants.FILE_TYPE_M4A_BIG, R.drawable.recent_files_m4a);
		secondaryIconResIds.put(Constants.FILE_TYPE_AAC, R.drawable.recent_files_aac);
		secondaryIconResIds.put(Constants.FILE_TYPE_AAC_BIG, R.drawable.recent_files_aac);
		secondaryIconResIds.put(Constants.FILE_TYPE_FLAC, R.drawable.recent_files_flac);
		secondaryIconResIds.put(Constants.FILE_TYPE_FLAC_BIG, R.drawable.recent_files_flac);
		secondaryIconResIds.put(Constants.FILE_TYPE_OGG, R.drawable.recent_files_ogg);
		secondaryIconResIds.put(Constants.FILE_TYPE_OGG_BIG, R.drawable.recent_files_ogg);
		secondaryIconResIds.put(Constants.FILE_TYPE_M4V, R.drawable.recent_files_m4v);
		secondaryIconResIds.put(Constants.FILE_TYPE_M4V_BIG, R.drawable.recent_files_m4v);
		secondaryIconResIds.put(Constants.FILE_TYPE_MP3, R.drawable.recent_files_mp3);
		secondaryIconResIds.put(Constants.FILE_TYPE_MP3_BIG, R.drawable.recent_files_mp3);
		secondaryIconResIds.put(Constants.FILE_TYPE_PDF, R.drawable.recent_files_pdf);
		secondaryIconResIds.put(Constants.FILE_TYPE_PDF_BIG, R.drawable.recent_files_pdf);
		secondaryIconResIds.put(Constants.FILE_TYPE_PNG, R.drawable.recent_files_png);
		secondaryIconResIds.put(Constants.FILE_TYPE_PNG_BIG, R.drawable.recent_files_png);
		secondaryIconResIds.put(Constants.FILE_TYPE_PPT, R.drawable.recent_files_ppt);
		secondaryIconResIds.put(Constants.FILE_TYPE_PPT_BIG, R.drawable.recent_files_ppt);
		secondaryIconResIds.put(Constants.FILE_TYPE_PPTX, R.drawable.recent_files_pptx);
		secondaryIconResIds.put(Constants.FILE_TYPE_PPTX_BIG, R.drawable.recent_files_pptx);
		secondaryIconResIds.put(Constants.FILE_TYPE_RTF, R.drawable.recent_files_rtf);
		secondaryIconResIds.put(Constants.FILE_TYPE_RTF_BIG, R.drawable.recent_files_rtf);
		secondaryIconResIds.put(Constants.FILE_TYPE_TIF, R.drawable.recent_files_tif);
		secondaryIconResIds.put(Constants.FILE_TYPE_TIF_BIG, R.drawable.recent_files_tif);
		// As in the main table, tif and tiff share one drawable; here it is recent_files_tif.
		secondaryIconResIds.put(Constants.FILE_TYPE_TIFF, R.drawable.recent_files_tif);
		secondaryIconResIds.put(Constants.FILE_TYPE_TIFF_BIG, R.drawable.recent_files_tif);
		secondaryIconResIds.put(Constants.FILE_TYPE_TXT, R.drawable.recent_files_txt);
		secondaryIconResIds.put(Constants.FILE_TYPE_TXT_BIG, R.drawable.recent_files_txt);
		secondaryIconResIds.put(Constants.FILE_TYPE_XLS, R.drawable.recent_files_xls);
		secondaryIconResIds.put(Constants.FILE_TYPE_XLS_BIG, R.drawable.recent_files_xls);
		secondaryIconResIds.put(Constants.FILE_TYPE_XLSX, R.drawable.recent_files_xlsx);
		secondaryIconResIds.put(Constants.FILE_TYPE_XLSX_BIG, R.drawable.recent_files_xlsx);
		// Required: getExtensionResourceId falls back to this key, and if it were missing, the
		// null Integer would throw NullPointerException when unboxed to the int return type.
		secondaryIconResIds.put("unknown", R.drawable.recent_files_unknown);
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; the constructor
	 * takes no Context, so ids are stored but nothing is decoded until a method is called.
	 */
	public static ExtensionIconMap getInstance() {
		if (instance == null) {
			instance = new ExtensionIconMap();
		}
		return instance;
	}
	
	/**
	 * Decodes a new Bitmap on every call with no caching, so repeated calls for the same extension
	 * each allocate an image. Example: "PNG" finds ic_png and decodes it; "Png" is not a key,
	 * result stays null, and ic_unknown is decoded instead.
	 */
	public Bitmap getExtensionIcon(Context context, String fileExtension){
		Bitmap result = null;

		// A null extension is not a key in this map, so it takes the fallback below.
		if(this.iconResIds.containsKey(fileExtension)){
			int resId = this.iconResIds.get(fileExtension);
			// decodeResource returns null when the resource cannot be decoded as a bitmap, and the
			// null check below catches that case too.
			result = BitmapFactory.decodeResource(context.getResources(),resId);
		}
		
		// Unknown file type resource in this case
		if(result == null){
			// Decodes ic_unknown by id rather than through the map's "unknown" key, so this
			// fallback works even without that entry; if ic_unknown itself fails to decode, null
			// is returned.
			result = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_unknown);
		}
		
		return result;
	}
	
	// Get extension resource Id
	public int getExtensionResourceId(String fileExtension) {
		// Unlike getExtensionIcon, this returns only an id and never decodes, so no Context is
		// needed; a null or unlisted extension returns the id stored under "unknown". Example:
		// "mp3" gives recent_files_mp3, while "Mp3" gives recent_files_unknown.
		if (secondaryIconResIds.containsKey(fileExtension)) {
			return secondaryIconResIds.get(fileExtension);
		}
		// Unknown file by default
		return secondaryIconResIds.get("unknown");
	}
}
