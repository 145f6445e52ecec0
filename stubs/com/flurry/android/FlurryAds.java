/*
 * Stand-in for the Flurry ads SDK (an ad service is not rebuilt): a fetch never receives an ad, so
 * the listener hears that the space failed and nothing is displayed.
 */
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public final class FlurryAds {

	private static FlurryAdListener listener;

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
		if (listener != null)
			listener.spaceDidFailToReceiveAd(adSpace);
	}

	public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
	}
}
