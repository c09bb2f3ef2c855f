package com.ralrarex.utils;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Kernel formatting. Display formats and temperatures come from the logistics FormatUtils.
 */
public class FormatUtils {

	/**
	 * Server timestamp: ISO-8601 in UTC, e.g. "2015-06-01T06:00:00Z".
	 */
	public static String formatDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}

	public static String formatDate(DateTime d) {
		return com.ralrarex.logistics.util.FormatUtils.formatDate(d);
	}

	/** "HH:mm" in the default zone, "" for null. */
	public static String formatTimeToLocal(Date d) {
		return com.ralrarex.logistics.util.FormatUtils.formatTime(d);
	}

	/** "dd.MM.yyyy HH:mm" in the default zone, "" for null. */
	public static String formatDateTimeToLocal(Date d) {
		return d != null ? com.ralrarex.logistics.util.FormatUtils.formatDateTime(d) : "";
	}

	public static String getTemperature(Float temp) {
		return com.ralrarex.logistics.util.FormatUtils.getTemperature(temp);
	}

	public static String getTempSimple(Float temp) {
		return com.ralrarex.logistics.util.FormatUtils.getTempSimple(temp);
	}

	public static String format(float val) {
		return com.ralrarex.logistics.util.FormatUtils.format(val);
	}
}
