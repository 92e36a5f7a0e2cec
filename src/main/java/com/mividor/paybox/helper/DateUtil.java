/*
 * Formats the current local date and time as strings read from Calendar. The getters store their
 * readings in shared static fields before building the result, so each call replaces the values
 * left by the one before it. getDateWithWeekday adds a weekday name to getDateString's output.
 */
package com.mividor.paybox.helper;

import java.util.Calendar;
import java.util.Date;

/** 获取日期时间相关数据 */
public class DateUtil {

	/** 获取当前日期（带星期几） */
	public static String getDateWithWeekday() {
		Date date = new Date();
		String[] weekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index from 0
		// to 6 into weekNames: Wednesday, 4, picks index 3.
		int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekday < 0) {
			weekday = 0;
		}
		return DateUtil.getDateString() + " " + weekNames[weekday];
	}

	/**
	 * Hold the values read by the last getter call; every getter overwrites them.
	 */
	private static Calendar calendar;
	private static int year;
	private static int month;
	private static int day;
	private static int hour;
	private static int minute;
	private static int second;

	/** 获取当前日期 */
	public static String getDateString() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the return adds 1.
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		return year + "." + (month + 1) + "." + day;
	}

	/** 获取当前日期(纯数字) */
	public static String getDateDigits() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);

		// Parts are not zero-padded, so the length varies: month 3 and day 5 add "35" after the
		// year.
		return year + "" + (month + 1) + "" + day;
	}

	/** 获取当前时间(纯数字) */
	public static String getDateTimeDigits() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Here month is already shifted to the range 1 to 12 before padding.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		String monthString = month + "";
		String dayString = day + "";
		String hourString = hour + "";
		String minuteString = minute + "";
		String secondString = second + "";

		// Each part below 10 gets a leading zero, so with a four-digit year the result is always
		// 14 digits, year then MMddHHmmss.
		if (month < 10) {
			monthString = "0" + monthString;
		}
		if (day < 10) {
			dayString = "0" + dayString;
		}
		if (hour < 10) {
			hourString = "0" + hourString;
		}
		if (minute < 10) {
			minuteString = "0" + minuteString;
		}
		if (second < 10) {
			secondString = "0" + secondString;
		}

		return year + monthString + dayString + hourString + minuteString
				+ secondString;
	}

	/** 获取当前日期时间 */
	public static String getDateTimeString() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		String monthString = month + "";
		String dayString = day + "";
		String hourString = hour + "";
		String minuteString = minute + "";
		String secondString = second + "";

		if (month < 10) {
			monthString = "0" + monthString;
		}
		if (day < 10) {
			dayString = "0" + dayString;
		}
		if (hour < 10) {
			hourString = "0" + hourString;
		}
		if (minute < 10) {
			minuteString = "0" + minuteString;
		}
		if (second < 10) {
			secondString = "0" + secondString;
		}

		// Gives "yyyy-MM-dd HH-mm", with a hyphen between hour and minute; seconds are read but
		// left out of the result.
		return year + "-" + monthString + "-" + dayString + " " + hourString
				+ "-" + minuteString;
	}
}
