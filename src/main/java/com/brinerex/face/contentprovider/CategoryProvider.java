package com.brinerex.face.contentprovider;

import android.net.Uri;

/**
 * The distinct (categoriafabricante1, categoriafabricante2) pairs of the `product` table;
 * CATEGORIES_CONTENT_URI/<id> is the product row with that _id.
 */
public class CategoryProvider extends FaceTableProvider {

	public static final String AUTHORITY = "com.brinerex.face.contentprovider.category";
	public static final Uri CATEGORIES_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/product");

	public CategoryProvider() {
		super("product", "product", "categoriafabricante1, categoriafabricante2");
	}
}
