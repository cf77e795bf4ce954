/*
 * Parses date-time text into a Calendar set to that instant. The SimpleDateFormat is built per
 * call in the default locale and time zone, and text that does not fit the pattern throws
 * ParseException.
 */
package com.vellano.ad.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class DateTimeUtil {
  
  public static Calendar toCalendar(String dateTime) throws ParseException {
    return toCalendar(dateTime, "MM/dd/yyyy HH:mm");
    };
  
  public static Calendar toCalendar(String dateTime, String pattern) throws ParseException {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new SimpleDateFormat(pattern).parse(dateTime));
    return calendar;
  }
}
