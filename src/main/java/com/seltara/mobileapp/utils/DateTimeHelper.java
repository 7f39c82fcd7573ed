/*
 * Gives the current moment as a Date or as a GMT-formatted string. Every current-time value comes
 * from a freshly created Calendar, and formatting builds a new SimpleDateFormat on each call.
 */
package com.seltara.mobileapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeHelper
{
	public static Date getToday()
	{
		return getGregorianCalendar().getTime();
	}

	public static String getGMTToday()
	{
		Date today = getGregorianCalendar().getTime();
		// Fixed 14-digit pattern running from year down to second, with no separators, rendered in
		// GMT whatever the device zone.
		return formatDate(today, "yyyyMMddHHmmss", TimeZone.getTimeZone("GMT"));
	}

	public static String getGMTToday(String format)
	{
		Date today = getGregorianCalendar().getTime();
		return formatDate(today, format, TimeZone.getTimeZone("GMT"));
	}

	public static String formatDate(Date date, String format, TimeZone timezone)
	{
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat tSimpleDateFormat = new SimpleDateFormat(format);
		tSimpleDateFormat.setTimeZone(timezone);
		return tSimpleDateFormat.format(date);
	}

	public static Calendar getGregorianCalendar()
	{
		// getInstance is Calendar's static factory, so the calendar follows the default locale and
		// zone; callers only read getTime, which is the same instant either way.
		Calendar rCal = GregorianCalendar.getInstance();
		return rCal;
	}
}
