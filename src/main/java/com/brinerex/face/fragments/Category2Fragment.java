/*
 * Lists the active products of the second-level category stored in SharedPreferences as
 * "category2", sorted by the trademark column, and opens a product's detail on tap.
 * onActivityCreated starts loader 0. onCreateLoader returns a CursorLoader on the products
 * provider with that filter, and onLoadFinished shows the cursor through a new
 * ProductsTrademarkAdapter. The click handler reads the clicked row from that adapter's cursor to
 * log an analytics event, so it depends on a finished load.
 */
package com.brinerex.face.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.activity.ProductDetailActivity;
import com.brinerex.face.adapter.ProductsTrademarkAdapter;
import com.brinerex.face.contentprovider.ProductProvider;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.database.FaceDatabaseContract.Product;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboListFragment;

public class Category2Fragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	ProductsTrademarkAdapter cursorTrademarkAdapter;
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
		String wildcard = this.settings.getString("category2", "").replace("'", "''");

		String[] projection = new String[] {
			"_id",
			Product.COLUMN_NAME_TRADEMARK,
			Product.COLUMN_NAME_NAME,
			Product.COLUMN_NAME_GUARANTEED,
			Product.COLUMN_NAME_ELS
		}; 

		// Sorts by trademark and then by the raw column categoriafabricante2. ASC applies to the
		// last key, and the first key uses the default ascending order.
		String sortOrder = 
			Product.COLUMN_NAME_TRADEMARK + 
			", categoriafabricante2" +
			" ASC";
		
		// Name, trademark and second category must each differ from the texts 'NULL', 'null' and
		// '', and the active flag must be 1. The second category must equal the saved value after
		// quote doubling; for example, "d'Or" is compared as 'd''Or'.
		String whereProducts = 
			Product.COLUMN_NAME_NAME + " <> 'NULL' AND " +
		    Product.COLUMN_NAME_NAME + " <> 'null' AND " +
		    Product.COLUMN_NAME_NAME + " <> '' AND " +
		    Product.COLUMN_NAME_TRADEMARK + " <> 'NULL' AND " +
			Product.COLUMN_NAME_TRADEMARK + " <> 'null' AND " +
			Product.COLUMN_NAME_TRADEMARK + " <> '' AND " +
			Product.COLUMN_NAME_ACTIVE + "= 1 AND " +
		    Product.COLUMN_NAME_CATEGORY_TWO + " <> 'NULL' AND " +
		    Product.COLUMN_NAME_CATEGORY_TWO + " <> 'null' AND " +
		    Product.COLUMN_NAME_CATEGORY_TWO + " <> ''" +
	        " AND " + Product.COLUMN_NAME_CATEGORY_TWO +
	        " = '" + wildcard + "'";


		CursorLoader cursorLoader = new CursorLoader(
			getActivity(), 
			ProductProvider.PRODUCTS_CONTENT_URI, 
			projection, 
			whereProducts, 
			null, 
			sortOrder);
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    	//cargando un Adapter personalizado para mi ListView
		cursorTrademarkAdapter = new ProductsTrademarkAdapter(getActivity().getApplicationContext(), data);
		// Each load builds a new adapter, and the click handler reads through whichever adapter
		// was set last.
		this.setListAdapter(cursorTrademarkAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(
			getActivity().getApplicationContext(),
			ProductDetailActivity.class);

		// id is the clicked row's _id from the loader's cursor and is passed as the "idProducto"
		// extra.
		intent.putExtra(
		    "idProducto", 
		    id);
		 
		//Mandamos info a flurry
		Map<String, String> articleParams = new HashMap<String, String>();
	    // Logged as "title - (brand)": index 2 is node_title and index 1 is marca in this
	    // projection, read at the clicked row.
	    cursorTrademarkAdapter.getCursor().moveToPosition(position);
	    // A null column value is written into the text as "null", giving for example "Pan -
	    // (null)".
	    articleParams.put("Producto", "" + cursorTrademarkAdapter.getCursor().getString(2) + " - (" + cursorTrademarkAdapter.getCursor().getString(1) +")");
	    FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PRODUCT_DETAIL, articleParams);
	    
		startActivity(intent);
		
	}
}
