/*
 * Stand-in for Google Play services: the status codes used by the app.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
}
