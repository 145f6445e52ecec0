/*
 * Lists the second-level product categories under the first-level category stored in
 * SharedPreferences as "category1", and opens the products of a tapped entry. onActivityCreated
 * starts loader 0. onCreateLoader builds a CursorLoader on the categories provider, filtered to
 * active products of that category, and onLoadFinished shows the cursor through a
 * ProductsCategoryAdapter. A click looks up the tapped row by its id and passes its two category
 * values to ProductsCategoryTwoActivity.
 */
package com.brinerex.face.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.brinerex.face.activity.ProductsCategoryTwoActivity;
import com.brinerex.face.adapter.ProductsCategoryAdapter;
import com.brinerex.face.contentprovider.CategoryProvider;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.database.FaceDatabaseContract.Product;

import roboguice.fragment.RoboListFragment;

public class Category1Fragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	ProductsCategoryAdapter cursorCategoryAdapter;
	@Inject private SharedPreferences settings;

	String word;
	private FaceOpenHelper helper;
	
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// retainInstance is true so the loader can get re-attached to this
		// fragment
		this.setRetainInstance(true);

		// Init the loader when the activity gets created
		this.getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Single quotes are doubled so the text stays inside the SQL literal
		String wildcard = this.settings.getString("category1", "").replace("'", "''");

		Uri uri = CategoryProvider.CATEGORIES_CONTENT_URI;
		String[] projection = new String[] {
			"_id",
			Product.COLUMN_NAME_CATEGORY_ONE,
			Product.COLUMN_NAME_CATEGORY_TWO,
			Product.COLUMN_NAME_CATEGORY_ONE
		}; 

		String[] selectionArgs = null;
		String sortOrder = 
			Product.COLUMN_NAME_CATEGORY_ONE + 
			", " + 
			Product.COLUMN_NAME_CATEGORY_TWO + " ASC";
		
		// Keeps rows whose second category is neither the text 'null' nor empty, whose active flag
		// is 1, and whose first category equals the saved value. An unset preference gives = ''
		// and so matches only rows with an empty first category.
		String whereProducts = 
			Product.COLUMN_NAME_CATEGORY_TWO +
	        " <> 'null' " +
	        " AND " + Product.COLUMN_NAME_CATEGORY_TWO +
	        " <> '' AND " + 
			Product.COLUMN_NAME_ACTIVE + " = 1 AND " +
			Product.COLUMN_NAME_CATEGORY_ONE +
	        " = '" + wildcard + "' ";

		CursorLoader cursorLoader = new CursorLoader(
			getActivity(), 
			uri, 
			projection, 
			whereProducts, 
			selectionArgs, 
			sortOrder);
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    	//cargando un Adapter personalizado para mi ListView
		cursorCategoryAdapter= new ProductsCategoryAdapter(getActivity().getApplicationContext(), data);
		this.setListAdapter(cursorCategoryAdapter);
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	public void onListItemClick(
		ListView l, 
		View v, 
		int position, 
		long id) {

		// Appends the row id to the provider URI to address that single row; for example, id 42
		// gives CATEGORIES_CONTENT_URI followed by "/42".
		Uri uri = Uri.parse(
		    CategoryProvider.CATEGORIES_CONTENT_URI + 
		    "/" + 
		    id);
		
		String[] projection = new String[] {
				"_id", 
				Product.COLUMN_NAME_CATEGORY_TWO,
				Product.COLUMN_NAME_CATEGORY_ONE
		};
		
		Cursor productCursor = getActivity().getContentResolver().query(
			uri, 
			projection, 
			null,
			null, 
			null);
		
		Intent intent = new Intent(getActivity().getApplicationContext(), ProductsCategoryTwoActivity.class);
		
        // If the row is not found, the activity still starts, but without the category extras.
        if (productCursor.moveToFirst()) {

			// Columns 1 and 2 of this projection are the second and first category, stored as
			// "category2" and "category1".
			intent.putExtra("category2", productCursor.getString(1)).putExtra("category1", productCursor.getString(2));
            
        }
        
        productCursor.close();
        
		startActivity(intent);
	}
}
