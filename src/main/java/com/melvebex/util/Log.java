package com.melvebex.util;

import com.melvebex.popster.base.Constants;

/**
 * The app's logging: android.util.Log, switched on and off by Constants.WITH_LOG.
 */
public final class Log {

	public static void d(String tag, String message) {
		if (Constants.WITH_LOG) android.util.Log.d(tag, message);
	}

	public static void v(String tag, String message) {
		if (Constants.WITH_LOG) android.util.Log.v(tag, message);
	}

	public static void e(String tag, String message) {
		if (Constants.WITH_LOG) android.util.Log.e(tag, message);
	}
}
