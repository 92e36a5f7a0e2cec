/*
 * Sends messages to Android's Log at one of five levels, using a static tag and a static on/off
 * flag. All state is static, so the constructors, enable, disable, setEnabled and setTag change
 * logging for every caller in the process. The log folder and file paths are fixed when the class
 * loads, and subclasses write to them.
 */
package com.mividor.paybox.helper;

import android.os.Environment;
import android.util.Log;

public class AppLogger {

	protected static boolean enabled = true;
	protected static String tag = "zft";
	/**
	 * Built once from the external storage directory when the class loads; logFile is a file
	 * inside this folder.
	 */
	protected static final String logDir = Environment
			.getExternalStorageDirectory() + "/log";
	protected static final String logFile = logDir + "/LogInfo.txt";

	public static final int LEVEL_VERBOSE = 0;
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_WARN = 3;
	public static final int LEVEL_ERROR = 4;

	public AppLogger() {
		super();
	}

	/**
	 * Writes the shared static fields, so creating an instance changes the tag and flag for every
	 * caller.
	 */
	public AppLogger(String tag, boolean enabled) {
		AppLogger.tag = tag;
		AppLogger.enabled = enabled;
	}

	public static void logInfo(String message) {
		log(AppLogger.LEVEL_INFO, message);
	}

	public static void disable() {
		AppLogger.enabled = false;
	}
	public static void setEnabled(boolean enabled) {
		AppLogger.enabled = enabled;
	}
	public static void enable() {
		AppLogger.enabled = true;
	}
	public static void setTag(String tag) {
		AppLogger.tag = tag;
	}

	/**
	 * A level outside 0 to 4 logs nothing, because the switch has no default branch.
	 */
	public static void log(int level, String message) {
		if (enabled) {
			switch (level) {
			case LEVEL_VERBOSE:
				Log.v(tag, message);
				break;
			case LEVEL_DEBUG:
				Log.d(tag, message);
				break;
			case LEVEL_INFO:
				Log.i(tag, message);
				break;
			case LEVEL_WARN:
				Log.w(tag, message);
				break;
			case LEVEL_ERROR:
				Log.e(tag, message);
				break;
			}
		}
	}

	/**
	 * Uses the caller's tag instead of the shared one, but still obeys the shared enabled flag.
	 */
	public static void logWithLevel(String tag, int level, String message) {
		if (AppLogger.enabled) {
			switch (level) {
			case LEVEL_VERBOSE:
				Log.v(tag, message);
				break;
			case LEVEL_DEBUG:
				Log.d(tag, message);
				break;
			case LEVEL_INFO:
				Log.i(tag, message);
				break;
			case LEVEL_WARN:
				Log.w(tag, message);
				break;
			case LEVEL_ERROR:
				Log.e(tag, message);
				break;
			}
		}
	}

	public static void logMemoryUsage() {
		// Integer division truncates to whole KB: 2,097,152 free bytes gives 2048.
		long mfree = Runtime.getRuntime().freeMemory() / 1024;
		long mtotal = Runtime.getRuntime().totalMemory() / 1024;
		logInfo(tag + "  " + mfree + "KB,total = " + mtotal + "KB");
	}

	public static void logInfoWithTag(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

}
