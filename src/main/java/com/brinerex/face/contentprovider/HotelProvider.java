package com.brinerex.face.contentprovider;

import android.net.Uri;

/**
 * The rows of the `hotel` table; HOTELS_GROUPBY_CONTENT_URI groups them by name and province, so
 * count(1) counts same-name places in a province.
 */
public class HotelProvider extends FaceTableProvider {

	public static final String AUTHORITY = "com.brinerex.face.contentprovider.hotel";
	public static final Uri HOTELS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/hotel");
	public static final Uri HOTELS_GROUPBY_CONTENT_URI = Uri.withAppendedPath(HOTELS_CONTENT_URI, "groupby");

	public HotelProvider() {
		super("hotel", "groupby", "node_title, provinciaagr");
	}
}
