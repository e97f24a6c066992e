/*
 * Holds static logging settings (tag, level labels, flags, file path) that the static initializer
 * fills once. Loading the class also runs AppState.init(), so the first use of any Logger member
 * anywhere brings AppState up as a side effect.
 */
package com.pelsabex.android.sdk.network;

import android.content.Context;

public final class Logger {
	public static Context context;

	private static String tag;

	private static boolean debugEnabled;

	private static boolean infoEnabled;

	private static boolean fileEnabled;

	private static String logPath;

	private static String logFileName;

	private static String levelDebug;

	private static String levelInfo;

	private static String levelWarn;

	private static String levelError;

	private static String levelTrace;

	static {
		tag = "SAMPLENET";
		debugEnabled = false;
		infoEnabled = false;
		fileEnabled = false;
		logPath = "";
		logFileName = "";
		levelDebug = "DEBUG";
		levelInfo = "INFO ";
		levelWarn = "WARN ";
		levelError = "ERROR";
		levelTrace = "TRACE";
		// Runs exactly once, during Logger class initialization, e.g. on the first Logger.debug
		// call from any thread, before any other Logger code runs.
		AppState.init();
	}

	public static void logException(Exception e) {

	}

	public static void debug(String message) {

	}

	public static void info(String message) {

	}

	public static void warn(String message) {

	}

	public static void error(String message) {

	}

	public static void trace(String message) {

	}

}
