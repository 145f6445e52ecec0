package com.brinerex.face.contentprovider;

import android.net.Uri;

/**
 * The rows of the `sellpoint` table; SELLPOINTS_GROUPBY_CONTENT_URI groups them by name and
 * province, so count(1) counts same-name places in a province.
 */
public class SellpointProvider extends FaceTableProvider {

	public static final String AUTHORITY = "com.brinerex.face.contentprovider.sellpoint";
	public static final Uri SELLPOINTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sellpoint");
	public static final Uri SELLPOINTS_GROUPBY_CONTENT_URI = Uri.withAppendedPath(SELLPOINTS_CONTENT_URI, "groupby");

	public SellpointProvider() {
		super("sellpoint", "groupby", "node_title, provinciaagr");
	}
}
