package com.google.android.gms.analytics;

/**
 * Stand-in for Google Play services' analytics logger; the stand-in logs nothing.
 */
public final class Logger {

	public static final class LogLevel {
		public static final int VERBOSE = 0;
	}

	public void setLogLevel(int level) {
	}
}
