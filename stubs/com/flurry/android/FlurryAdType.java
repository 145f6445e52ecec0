/*
 * Stand-in for the Flurry ads SDK: the kind of an ad.
 */
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER
}
