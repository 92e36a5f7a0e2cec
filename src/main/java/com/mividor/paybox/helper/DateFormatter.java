package com.mividor.paybox.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Screen and version facts read once at start (init), and the date formats the lists show. */
public class DateFormatter {

	private static DisplayMetrics metrics = new DisplayMetrics();
	private static String versionName = "";

	public static void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			FileLogger.logException("DateFormatter", e);
		}
	}

	public static int dpToPx(int dp) {
		return (int) (dp * metrics.density + 0.5f);
	}

	public static int getScreenWidth() {
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		return metrics.heightPixels;
	}

	public static String getVersionName() {
		return versionName;
	}

	/** "yyyy-MM-dd HH:mm:ss" from the server as "yyyy-MM-dd"; other text is returned unchanged. */
	public static String formatDate(String time) {
		return reformat(time, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm:ss" from the server as "MM-dd HH:mm"; other text is returned unchanged. */
	public static String formatDateTime(String time) {
		return reformat(time, "MM-dd HH:mm");
	}

	private static String reformat(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA)
					.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
