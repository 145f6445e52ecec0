/*
 * Exposes the product table through FaceTableProvider's read-only query, without any grouped URI.
 */
package com.brinerex.face.contentprovider;

import android.net.Uri;

/**
 * The rows of the `product` table.
 */
public class ProductProvider extends FaceTableProvider {

	public static final String AUTHORITY = "com.brinerex.face.contentprovider.product";
	public static final Uri PRODUCTS_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/product");

	public ProductProvider() {
		// A null grouped path means no URI groups rows, though a numeric last segment still
		// selects that _id.
		super("product", null, null);
	}
}
