/*
 * Exposes the asociation table through FaceTableProvider's read-only query, with only a plain URI
 * and no grouped form.
 */
package com.brinerex.face.contentprovider;

import android.net.Uri;

/**
 * The rows of the `asociation` table.
 */
public class AssociationProvider extends FaceTableProvider {

	public static final String AUTHORITY = "com.brinerex.face.contentprovider.asociation";
	public static final Uri ASOCIATIONS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/asociation");

	public AssociationProvider() {
		// With a null grouped path no URI groups rows, but a numeric last segment still filters by
		// _id.
		super("asociation", null, null);
	}
}
