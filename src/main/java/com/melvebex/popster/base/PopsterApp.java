/*
 * Application base that builds Google Analytics trackers and a custom typeface on first use and
 * then keeps them. Subclasses supply whether the build shows ads and the resource that configures
 * the app tracker.
 */
package com.melvebex.popster.base;

import android.app.Application;
import android.graphics.Typeface;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public abstract class PopsterApp extends Application{
	
	public static int GENERAL_TRACKER = 0;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * Synchronized so two callers cannot both build the same tracker. Only APP_TRACKER is ever
	 * created, so any other name returns null.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
			if (trackerId == TrackerName.APP_TRACKER) {
				Tracker t = analytics.newTracker(getGAResId());
				t.enableAdvertisingIdCollection(true);
				mTrackers.put(trackerId, t);
			}

		}
		return mTrackers.get(trackerId);
	}
	
	
    /**
     * Static, so the font is loaded from assets once per process and shared by every caller.
     */
    private static Typeface mTypeface = null;
    
    public Typeface getTypeface() {
        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(getAssets(), "nevis.ttf");
        }

        return mTypeface;
    }
	
	public abstract boolean hasAds();
	public abstract int getGAResId();
}
