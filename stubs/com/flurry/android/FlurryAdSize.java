/*
 * Stand-in for the Flurry ads SDK: where an ad space is placed.
 */
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_BOTTOM
}
