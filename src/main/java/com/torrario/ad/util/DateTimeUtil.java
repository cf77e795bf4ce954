/*
 * Parses date-time strings into Calendar objects, using either the shared
 * Constants.DATE_TIME_PATTERN or a pattern the caller supplies.
 */
package com.torrario.ad.util;

import com.torrario.ad.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class DateTimeUtil {
	
	public static Calendar toCalendar(String dateTime) throws ParseException {
		return toCalendar(dateTime, Constants.DATE_TIME_PATTERN);
	}
	
	public static Calendar toCalendar(String dateTime, String pattern) throws ParseException {
		// A new formatter on each call means no SimpleDateFormat instance is shared across
		// threads; text that does not fit the pattern throws ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sdf.parse(dateTime));
		return calendar;
	}
}
