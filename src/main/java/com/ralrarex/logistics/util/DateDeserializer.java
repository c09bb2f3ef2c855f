/*
 * Gson deserializer that tries each form in turn: a JSON number as epoch milliseconds, the
 * Date(ms) form, a string of nine or more digits, then ISO-8601. A non-primitive element or any
 * parse error gives null.
 */
package com.ralrarex.logistics.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient date reader: ISO-8601 with or without zone (no zone = UTC), epoch milliseconds and
 * "/Date(ms)/". Anything else gives null.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	/**
	 * The optional +hhmm offset is matched but ignored; e.g. "/Date(1000+0100)/" gives 1000 ms.
	 */
	private static final Pattern MS_DATE = Pattern.compile("/?Date\\((-?\\d+)([+-]\\d{4})?\\)/?");
	private static final DateTimeFormatter ISO = ISODateTimeFormat.dateTimeParser().withZoneUTC();

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		if (json == null || !json.isJsonPrimitive())
			return null;
		JsonPrimitive p = json.getAsJsonPrimitive();
		try {
			if (p.isNumber())
				return new Date(p.getAsLong());
			String s = p.getAsString().trim();
			Matcher m = MS_DATE.matcher(s);
			if (m.matches())
				return new Date(Long.parseLong(m.group(1)));
			// Shorter digit strings fall through to the ISO parser, which can read them as a year,
			// e.g. "2014".
			if (s.matches("-?\\d{9,}"))
				return new Date(Long.parseLong(s));
			return ISO.parseDateTime(s).toDate();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
