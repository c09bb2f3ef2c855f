/*
 * Formats Kelvin sensor readings as Celsius and dates and times as German-style strings. The
 * temperature methods return "-" for a null, NaN or out-of-range reading and subtract 273.15
 * otherwise; most then print one decimal below 100 and a whole number from 100 up. java.util.Date
 * values get a fresh SimpleDateFormat per call, while Joda DateTime values use two formatters
 * built once.
 */
package com.ralrarex.logistics.util;

import android.content.Context;

import com.ralrarex.logistics.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Utility functions to perform comon formatting tasks
 */
public class FormatUtils {
    
	//Threashhold for temperatur sensors
	private static final float minTemp = 200f;
	/**
	 * The bounds are inclusive: 200 to 500 Kelvin, about -73 to 227 degrees Celsius. Outside this
	 * range "-" is returned.
	 */
	private static final float maxTemp = 500f;
	private static DecimalFormat TEMP_FORMAT = new DecimalFormat("#");
	private static DecimalFormat DEC_FORMAT = new DecimalFormat("0.0");
	
    /**
     * Formats temperature sensor output as degrees Celsius.
     * @param temp	temperature in Kelvin
     * @return "-" if the value is missing or out of range
     */
    public static String getTemperature(Context c, Float temp) {
    	if(temp == null)
    		return "-";
    	// NaN needs its own test because every comparison with NaN is false, so the range checks
    	// alone would let it through.
    	if(Float.isNaN(temp) || temp< minTemp || temp>maxTemp)
    		return "-";
    	Float val = temp - 273.15f;
    	
    	String format;
    	// Example: 293.15 K gives 20.0, printed "20.0", and 400 K gives 126.85, printed "127". The
    	// decimal separator follows the default locale.
    	if(val< 100f)
    		format = DEC_FORMAT.format(val);
    	else    	
    		format = TEMP_FORMAT.format(val);
    	
    	return c.getString(R.string.temperature, format );
    }
    
    /**
     * Uses the same check and conversion, but always prints a whole number, so 293.15 K gives
     * "20".
     */
    public static String getTempSimple(Float temp) {
    	if(temp == null)
    		return "-";
    	if(Float.isNaN(temp)|| temp< minTemp || temp>maxTemp)
    		return "-";
    	Float val = temp - 273.15f;
    	return  TEMP_FORMAT.format(val);
    }
    
    public static String getTemperature(Float temp) {
    	if(temp == null)
    		return "-";
    	if(Float.isNaN(temp)|| temp< minTemp || temp>maxTemp)
    		return "-";
    	Float val = temp - 273.15f;
    	
    	String format;
    	if(val< 100f)
    		format = DEC_FORMAT.format(val);
    	else    	
    		format = TEMP_FORMAT.format(val);
    	
    	return format;
    }
    
    /**
     * Makes the same one-decimal-or-whole choice, with no Kelvin conversion and no range check.
     */
    public static String format( float val ) {
    	if(val< 100f)
    		return DEC_FORMAT.format(val);
    	
    	return TEMP_FORMAT.format(val);
    }
    
	public static String formatDate(Date d) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
		dateFormat.setTimeZone(TimeZone.getDefault());
		return d != null ? dateFormat.format(d) : "";
	}

	public static String formatTime(Date d) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMAN);
		timeFormat.setTimeZone(TimeZone.getDefault());
		return d != null ? timeFormat.format(d) : "";
	}

	public static String formatDateTime(Date d) {
		DateFormat df = new SimpleDateFormat(
				"dd.MM.yyyy HH:mm", Locale.GERMAN);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(d);
	}

	private static DateTimeFormatter sTimeFmt;
	private static DateTimeFormatter sDateFmt;
	
	static {
		sTimeFmt = DateTimeFormat.forPattern("HH:mm");
		sDateFmt = DateTimeFormat.forPattern("dd.MM.yyyy");
	}

	/**
	 * Joda prints in the DateTime's own time zone, and null gives an empty string.
	 */
	public static String formatTime(DateTime d) {
		return d != null ? sTimeFmt.print(d) : "";
	}

	public static String formatDate(DateTime d) {
		return d != null ? sDateFmt.print(d) : "";	
	}

}
