package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services' analytics (no jar of it is served; analytics services are
 * not rebuilt): hands out trackers that send nothing.
 */
public final class GoogleAnalytics {

	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
