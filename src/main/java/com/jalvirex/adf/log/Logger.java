/*
 * Writes info-level log entries tagged with the given class's simple name.
 */
package com.jalvirex.adf.log;

import android.util.Log;

/**
 * 框架日志
 */
public class Logger {

	public static void info(Class<?> clazz, String message) {
		Log.i(clazz.getSimpleName(), message);
	}

	public static void info(Class<?> clazz, String message, Throwable e) {
		Log.i(clazz.getSimpleName(), message, e);
	}
}
