/*
 * Helpers for date strings. Each parse and format uses GMT+0 and the US locale, so results do not
 * depend on the device's zone or language. Parse failures are printed and give a neutral result: 0
 * or false.
 */
package com.melvalia.inputmethod.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	public static final Locale locale = Locale.US;

	public static int daysBetween(String fromDate, String afterDate) {
		int result = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));               //设置时区为GMT+0
		try {
			Date from = format.parse(fromDate);
			Date after = format.parse(afterDate);
			long between = after.getTime() - from.getTime();       //毫秒
			// Integer division truncates toward zero: a 36-hour gap gives 1, and an afterDate
			// earlier than fromDate gives a negative count.
			result = (int) (between / (24 * 60 * 60 * 1000));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	* 判断是否是不同天
	 * @param afterDate
	 * @param fromDate
	 */
	public static boolean isDifferentDay(String afterDate,String fromDate) {
	boolean different = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
			format.setTimeZone(TimeZone.getTimeZone("GMT+0")); //设置时区为GMT+0
			Date from = format.parse(fromDate);
			Date after = format.parse(afterDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			calendar.setTime(from);
			int fromDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			calendar.setTime(after);
			int afterDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			// Both strings are parsed at day precision in the same zone, so equal times mean the
			// same day and any difference yields true.
			if(afterDayOfYear !=fromDayOfYear || from.getTime() != after.getTime()) {
				different = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return different;
	}
	public static long millisSince(String pattern, String datetime) {

		long elapsed = 0l;
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		try {
			Date date = format.parse(datetime);
			// A datetime in the future gives a negative value.
			elapsed = System.currentTimeMillis() - date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return elapsed;
	}

	public static String today() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", locale);
		format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return format.format(date);
	}

	public static String formatNow(String pattern) {
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		DateFormat dForm = new SimpleDateFormat(pattern, locale);
		dForm.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return dForm.format(date);
	}

	public static String formatYesterday(String pattern) {
		Calendar cal = Calendar.getInstance();
		// The day is subtracted in the device's default calendar, then the instant is formatted in
		// GMT+0.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		Date date = cal.getTime();
		DateFormat dForm = new SimpleDateFormat(pattern, locale);
		dForm.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return dForm.format(date);
	}
}
