package com.telbevex.cloudz.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {
	
	/**
	 * Current date and time as "dd.MM.yyyy HH:mm:ss", the pattern RecentFilesManager parses it
	 * with.
	 */
	public static String getTodayDateAndTime() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
	}
}
