package com.melvebex.popster.base;

/**
 * The free edition: it shows ads, which also keeps the Pro features gated.
 */
public class PopsterFreeApp extends PopsterApp {

	@Override
	public boolean hasAds() {
		return true;
	}

	@Override
	public int getGAResId() {
		return R.xml.app_tracker;
	}
}
