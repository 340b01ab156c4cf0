/*
 * Holds the application's fixed values: error and HTTP status codes, preference names and keys,
 * request content types and URL roots, file-extension strings in lower and upper case, MIME types,
 * view and action-bar state codes, cache and recent-file defaults, and decryption outcome codes.
 * Every field is a public static final primitive or String initialized with a constant expression,
 * so the compiler copies each value into the classes that use it, and changing one means
 * recompiling those classes as well.
 */
package com.telbevex.cloudz.util;

//Constants class used globally in the application
public class Constants {
	
	public static final int ERROR_CODE_EXCEPTION = 0;
	/**
	 * Held as a String rather than an int; AndroidID passes it as the code argument of
	 * ErrorManager.sendError.
	 */
	public static final String ERROR_LOG_PLATFORM_ID = "1";
	/**
	 * Pairs with ERROR_LOGS_KEY below; as with the other *_PREFS constants, changing the string
	 * changes the name under which stored data is looked up, so data saved under the old name is
	 * no longer found.
	 */
	public static final String ERROR_LOGS_PREFS = "errorLogsShared";
	public static final String ERROR_LOGS_KEY = "errorNameLog";
	
	public static final String GUEST_LOGGED = "guestLogged";
	
	public static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
	
	public static final String CACHE_FILES_PREFS = "cacheFilesPrefs";
	public static final String CACHE_FILE_LIST = "cachedFilesName";
	
	public static final String RECENT_FILES_PREFS = "recentFilesPrefs";
	/**
	 * Kept as strings, not ints, so they must be parsed before any numeric comparison; the phone
	 * limit is 35 and the tablet limit 50.
	 */
	public static final String CONTENT_PHONE_LIMIT = "35";
	public static final String CONTENT_TABLET_LIMIT = "50";
	
	/**
	 * Standard HTTP status codes; BAD_CREDENTIALS is the name used here for 401.
	 */
	public static final int INTERNAL_SERVER_ERROR = 500;
	public static final int BAD_REQUEST = 400;
	public static final int BAD_CREDENTIALS = 401;
	public static final int PAYMENT_REQUIRED = 402;
	public static final int FORBIDDEN = 403;
	public static final int NOT_FOUND = 404;
	public static final int METHOD_NOT_ALLOWED = 405;
	
	/**
	 * Six-digit service error codes, separate from the three-digit HTTP statuses above; none
	 * equals a plain status, so compare whole values.
	 */
	public static final int ERROR_CODE_EXPIRED_TOKEN = 401503;
	public static final int ERROR_CODE_REFRESH_TOKEN_DOESNT_EXIST = 500114;
	public static final int ERROR_CODE_DEVICE_ALREADY_REGISTERED = 701151;
	/**
	 * This is 0, the same value as ERROR_CODE_EXCEPTION, so the two cannot both be case labels in
	 * one switch and cannot be told apart by value.
	 */
	public static final int ERROR_CODE_FORBIDDEN = 0;
	public static final int ERROR_CODE_MAINTENANCE = 701137;
	public static final int ERROR_FORGOT_PASSWORD = 701101;
	public static final int ERROR_UNABLE_REVOKE_NON_EXISTING_DEVICE = 701105;
	public static final int ERROR_EMAIL_ALREADY_VERIFIED = 701106;
	public static final int ERROR_HASH_CODE_DOES_NOT_MATCH = 701103;
	public static final int ERROR_USERNAME_ANSWER_NOT_MATCH = 701104;
	public static final int ERROR_EMAIL_NOT_VERIFIED = 701100;
	public static final int ERROR_UNKNOWN_RESPONSE = 900100;
	public static final int ERROR_VERIFICATION_MAIL_NOT_SENT = 701107;
	public static final int ERROR_EMAIL_OR_PASSWORD_NOT_VALID = 701150;
	
	// Main application version
	public static final String APP_VERSION = "1.0";
	
	//API included keys
	public static final String KEY = "key";
	/**
	 * A flag value held as the string "1"; INCLUDE_PROFILE below has the same value, so compare
	 * them with equals, not with ==.
	 */
	public static final String INCLUDE_KEY = "1";
	public static final String INCLUDE_PROFILE = "1";
	
	//base url
	public static final String URL_OBD_BASE = "https://filehost.example";
	public static final String URL_GO_TO_BLOG = "http://filehost.example";
	public static final String URL_TERMS_OF_USE = "http://filehost.example/tou/";
	public static final String URL_PRIVACY_POLICY = "http://filehost.example/privacy/";
	public static final String URL_SUPPORT = "http://filehost.example/faq/";
	
	//content types
	public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8"; 
	/**
	 * Each text content type carries its charset parameter, so using one as a header value also
	 * declares the body as UTF-8.
	 */
	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain; charset=UTF-8";
	public static final String CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
	/**
	 * The boundary parameter must match the delimiter lines written into the body: each part is
	 * preceded by two hyphens plus this boundary, and the body ends with the boundary followed by
	 * two more hyphens.
	 */
	public static final String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data; boundary=----uploadboundary";
	
	//key delimiters
	public static final String KEY_PREFIX = "beginkey--";
	/**
	 * KEY_PREFIX and KEY_SUFIX bracket a key in text; stripping both from "beginkey--abc--endkey"
	 * leaves "abc".
	 */
	public static final String KEY_SUFIX = "--endkey";
	
	// File type constants
	public static final String FILE_TYPE_DOC = "doc";
	/**
	 * Lower-case extensions, each with an upper-case twin below; a mixed-case form such as "Pdf"
	 * has no constant.
	 */
	public static final String FILE_TYPE_DOCX = "docx";
	public static final String FILE_TYPE_GIF = "gif";
	public static final String FILE_TYPE_HTM = "htm";
	public static final String FILE_TYPE_HTML = "html";
	public static final String FILE_TYPE_JPG = "jpg";
	public static final String FILE_TYPE_BMP = "bmp";
	public static final String FILE_TYPE_WEBP = "webp";
	public static final String FILE_TYPE_MP4 = "mp4";	
	public static final String FILE_TYPE_3GP = "3gp";	
	public static final String FILE_TYPE_WEBM = "webm";
	public static final String FILE_TYPE_MKV = "mkv";
	public static final String FILE_TYPE_WAV = "wav";
	public static final String FILE_TYPE_M4A = "m4a";
	public static final String FILE_TYPE_AAC = "aac";
	public static final String FILE_TYPE_FLAC = "flac";
	public static final String FILE_TYPE_OGG = "ogg";
	public static final String FILE_TYPE_M4V = "m4v";
	public static final String FILE_TYPE_MP3 = "mp3";
	public static final String FILE_TYPE_PDF = "pdf";
	public static final String FILE_TYPE_PNG = "png";
	public static final String FILE_TYPE_PPT = "ppt";
	public static final String FILE_TYPE_PPTX = "pptx";
	public static final String FILE_TYPE_RTF = "rtf";
	public static final String FILE_TYPE_TIF = "tif";
	public static final String FILE_TYPE_TIFF = "tiff";
	public static final String FILE_TYPE_TXT = "txt";
	public static final String FILE_TYPE_XLS = "xls";
	public static final String FILE_TYPE_XLSX = "xlsx";
	/**
	 * Upper-case twins of the extensions above. Maps keyed by these strings match exactly, so a
	 * map holding both forms still misses "Jpg".
	 */
	public static final String FILE_TYPE_DOC_BIG = "DOC";
	public static final String FILE_TYPE_DOCX_BIG = "DOCX";
	public static final String FILE_TYPE_GIF_BIG = "GIF";
	public static final String FILE_TYPE_HTM_BIG = "HTM";
	public static final String FILE_TYPE_HTML_BIG = "HTML";
	public static final String FILE_TYPE_JPG_BIG = "JPG";
	public static final String FILE_TYPE_BMP_BIG = "BMP";
	public static final String FILE_TYPE_WEBP_BIG = "WEBP";
	public static final String FILE_TYPE_MP4_BIG = "MP4";	
	public static final String FILE_TYPE_3GP_BIG = "3GP";
	public static final String FILE_TYPE_WEBM_BIG = "WEBM";
	public static final String FILE_TYPE_MKV_BIG = "MKV";
	public static final String FILE_TYPE_WAV_BIG = "WAV";
	public static final String FILE_TYPE_M4A_BIG = "M4A";
	public static final String FILE_TYPE_AAC_BIG = "AAC";
	public static final String FILE_TYPE_FLAC_BIG = "FLAC";
	public static final String FILE_TYPE_OGG_BIG = "OGG";
	public static final String FILE_TYPE_M4V_BIG = "M4V";
	public static final String FILE_TYPE_MP3_BIG = "MP3";
	public static final String FILE_TYPE_PDF_BIG = "PDF";
	public static final String FILE_TYPE_PNG_BIG = "PNG";
	public static final String FILE_TYPE_PPT_BIG = "PPT";
	public static final String FILE_TYPE_PPTX_BIG = "PPTX";
	public static final String FILE_TYPE_RTF_BIG = "RTF";
	public static final String FILE_TYPE_TIF_BIG = "TIF";
	public static final String FILE_TYPE_TIFF_BIG = "TIFF";
	public static final String FILE_TYPE_TXT_BIG = "TXT";
	public static final String FILE_TYPE_XLS_BIG = "XLS";
	public static final String FILE_TYPE_XLSX_BIG = "XLSX";
	
	// File name suffix for decrypted files
	public static final String DECRYPTED_FILE_SUFFIX = "_temp";
	
	// Suffix for files downloaded with file name with duplicates
	public static final String DOWNLOADED_DOUBLE_FILE_SUFFIX = "-1";
	
	// Extra key for new users
	public static final String NEW_USER = "new_user";
	
	// Extra key for returning users
	public static final String OLD_USER = "old_user";
	
	// Types of view used for opened files
	public static final int EXTERNAL_VIEW = 0x01;	
	/**
	 * With EXTERNAL_VIEW above, the view types take the distinct values 1 through 6, so they can
	 * be switched on; they are not declared in numeric order, since WEB_VIEW is 3 and VIDEO_VIEW
	 * is 2.
	 */
	public static final int TEXT_VIEW = 0x04;
	public static final int IMAGE_VIEW = 0x05;
	public static final int PDF_VIEW = 0x06;
	public static final int WEB_VIEW = 0x03;
	public static final int VIDEO_VIEW = 0x02;
	
	// Content types
	public static final String IMAGE_CONTENT = "image/*";
	/**
	 * Wildcard MIME types match any subtype of their top-level type; UNKNOWN_CONTENT uses the same
	 * form for the application type.
	 */
	public static final String VIDEO_CONTENT = "video/*";
	public static final String AUDIO_CONTENT = "audio/*";
	public static final String PDF_CONTENT = "application/pdf";
	public static final String DOC_CONTENT = "application/msword";
	/**
	 * Full Office Open XML types for the x-suffixed extensions; the older doc, xls and ppt formats
	 * use the shorter types on the neighbouring lines.
	 */
	public static final String DOCX_CONTENT = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
	public static final String XLS_CONTENT = "application/vnd.ms-excel";
	public static final String XLSX_CONTENT = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
	public static final String PPT_CONTENT = "application/vnd.ms-powerpoint";
	public static final String PPTX_CONTENT = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
	public static final String TEXT_CONTENT = "text/plain";
	public static final String HTML_CONTENT = "text/html";
	public static final String RTF_CONTENT = "application/rtf";
	public static final String UNKNOWN_CONTENT = "application/*";
	
	// Action bar menu states
	public static final int ACTION_BAR_MENU_NONE = 0x01;
	/**
	 * Action bar states take the distinct values 1 through 5, starting from ACTION_BAR_MENU_NONE.
	 */
	public static final int ACTION_BAR_MENU_SAVE = 0x02;
	public static final int ACTION_BAR_MENU_FULL = 0x03;
	public static final int ACTION_BAR_MENU_NAVIGATION = 0x04;
	public static final int ACTION_BAR_MENU_TITLE = 0x05;
	
	// Key-value preferences file
	public static final String USER_DATA_PREFS = "userDataPrefs";
	
	// User logged flag
	public static final String USER_LOGGED_PREFS = "userLoggedPrefs";
	/**
	 * USER_LOGGED and CURRENT_USER are entry names, while USER_LOGGED_PREFS and CURRENT_USER_PREFS
	 * are separate store names, so the flag and the user name do not share a store.
	 */
	public static final String USER_LOGGED = "userLogged";
	public static final String CURRENT_USER_PREFS = "currentUserNamePrefs";
	public static final String CURRENT_USER = "currentUserName";
	/**
	 * REFRESH_TOKEN and USER_KEYS are plain name strings; their values are not kept in this class.
	 */
	public static final String REFRESH_TOKEN = "refreshToken";
	public static final String USER_KEYS = "userKeysPrefs";
	
	// User mobile settings
	public static final String USER_MOBILE_DATA_PREFS = "userMobileDataPrefs";
	/**
	 * Two separate entry names, so the mobile-data and wifi-only settings are stored independently
	 * of each other.
	 */
	public static final String USER_MOBILE_DATA = "userMobileData";
	public static final String USER_WIFI_ONLY = "userWifiOnly";
	
	// User device status indicator
	public static final String DEVICE_REGISTERED_PREFS = "deviceRegisteredPrefs";
	/**
	 * The store name and entry name differ only by the "Prefs" ending, so mixing them up silently
	 * reads the wrong place.
	 */
	public static final String DEVICE_REGISTERED = "deviceRegistered";
	
	// User recently opened files
	public static final String USER_OPENED_FILES = "userOpenedFiles";
	
	// Download file size margin
	public static final double DOWNLOAD_FILE_SIZE_MARGIN_PERCENTAGE = 0.5;
	
	// User security preferences
	public static final String USER_SECURITY_PREFS = "userSecurityPrefs";
	public static final String USER_SECURITY = "userSecurity";
	/**
	 * The two security level strings are lower case; comparisons with equals are case-sensitive,
	 * so "Standard" matches neither.
	 */
	public static final String SECURITY_STANDARD = "standard";
	public static final String SECURITY_MAXIMUM = "maximum";
	
	// Application timeout for server requests
	public static final int SERVER_REQUEST_TIMEOUT = 20;
	
	// Application subscription types
	public static final String ACCOUNT_SUBSCRIPTION_GUEST = "Guest";
	/**
	 * Subscription names are capitalized, unlike the security and device strings, so exact
	 * comparisons must keep the capital letter.
	 */
	public static final String ACCOUNT_SUBSCRIPTION_FREE = "Free";
	public static final String ACCOUNT_SUBSCRIPTION_PREMIUM = "Premium";
	public static final String ACCOUNT_SUBSCRIPTION_ULTIMATE = "Ultimate";
	
	// Cache settings
	public static final String CACHE_SIZE_LIMIT = "maxCacheInMegabytes";
	/**
	 * Each cache limit has an entry name, a default and an on/off entry name: the defaults are 50
	 * megabytes and 20 files.
	 */
	public static final int CACHE_DEFAULT_MEGABYTES = 50;
	public static final String CACHE_NUMBER_LIMIT = "maxNumberDownloadedFiles";
	public static final int CACHE_DEFAULT_NUMBER_FILES = 20;
	/**
	 * Separate on/off entries let a limit keep its stored value while it is switched off.
	 */
	public static final String CACHE_NUMBER_LIMIT_ACTIVE = "maxNumberDownloadedFilesTurnedOn";
	public static final String CACHE_SIZE_LIMIT_ACTIVE = "maxCacheInMegabytesTurnedOn";
	public static final String CACHE_SETTINGS_PREFS = "cacheSettingsPrefs";
	
	// Maximum number of files to view in recently opened files list
	public static final String NUMBER_RECENT_FILES = "numberRecentFiles";
	/**
	 * Recent-files list default of 20 entries, stored under the NUMBER_RECENT_FILES name in
	 * RECENT_SETTINGS_PREFS.
	 */
	public static final int RECENT_DEFAULT_NUMBER_FILES = 20;
	public static final String RECENT_SETTINGS_PREFS = "recentSettingsPrefs";
	
	// Passcode preferences
	public static final String USER_PASSCODE_PREFS = "userPasscodePrefs";
	public static final String USER_PASSCODE = "passCode";
	public static final String USER_PASSCODE_USE = "userPasscodeUser";
	/**
	 * Passcode data uses three entry names in one store: the code itself, whether it is in use,
	 * and the logout alert flag.
	 */
	public static final String USER_PASSCODE_TURN_OFF_LOGOUT_ALERT = "passCodeTurnedOffOnLogout";
	
	// Id for root folder
	public static final String CONTENT_GET_ROOT = "0";
	/**
	 * PLATFORM_ID is "4" while ERROR_LOG_PLATFORM_ID is "1"; they are different values and are not
	 * interchangeable.
	 */
	public static final String PLATFORM_ID = "4";
	public static final String SECRET ="secret";
	
	// User agent prefix and device types
	public static final String USER_AGENT_PREFIX = "OBD_";
	/**
	 * Device type strings are lower case and kept next to USER_AGENT_PREFIX in this group.
	 */
	public static final String PHONE_DEVICE = "phone";
	public static final String TABLET_DEVICE = "tablet";
	
	// Decryption decision constants
	public static final int DECRYPTION_FAILED = 0;
	/**
	 * With DECRYPTION_FAILED above, the three decryption outcomes take the distinct values 0, 1
	 * and 2; DECRYPTION_FILE_SIZE_THRESHOLD below is one decimal million, not 1,048,576.
	 */
	public static final int DECRYPTION_IN_FILE = 1;
	public static final int DECRYPTION_IN_MEMORY = 2;
	
	// File size threshold for decryption
	public static final long DECRYPTION_FILE_SIZE_THRESHOLD = 1000000;
}
