package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' banner sizes; the stand-in banner has one size.
 */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
