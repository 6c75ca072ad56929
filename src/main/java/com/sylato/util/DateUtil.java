/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone.
 */
package com.sylato.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static String formatToNormalStyle(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
