package com.torraro;

import android.util.Log;

public final class Logger {
	private static final String TAG = "torraro";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(Class cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(Class cls, String msg) {
		Log.d(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void info(Class cls, String msg) {
		Log.i(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void verbose(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void warn(Class cls, String msg) {
		Log.w(cls.getSimpleName(), String.valueOf(msg));
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
