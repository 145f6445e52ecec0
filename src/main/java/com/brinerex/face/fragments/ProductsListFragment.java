/*
 * Lists products either by category pair or by brand, drawing on two content providers, and opens
 * the next screen when a row is tapped. The tag given at construction picks the branch:
 * "categories" queries the category provider sorted by both category levels, and any other value,
 * null included, queries products sorted by brand and title. onLoadFinished wraps the cursor in
 * the matching adapter. onListItemClick either looks up the tapped category row to pass both
 * category names on, or logs an analytics event and opens the product by id. Either list shows
 * only rows with listado_libro = 1.
 */
package com.brinerex.face.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.brinerex.face.activity.ProductDetailActivity;
import com.brinerex.face.activity.ProductsCategoryTwoActivity;
import com.brinerex.face.adapter.ProductsCategoryAdapter;
import com.brinerex.face.adapter.ProductsTrademarkAdapter;
import com.brinerex.face.contentprovider.CategoryProvider;
import com.brinerex.face.contentprovider.ProductProvider;
import com.brinerex.face.database.FaceDatabaseContract.Product;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboListFragment;

public class ProductsListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	ProductsCategoryAdapter cursorCategoryAdapter;
	ProductsTrademarkAdapter cursorTrademarkAdapter;

	/**
	 * Last loader built by onCreateLoader.
	 */
	CursorLoader loader;
	
	private LayoutInflater mInflater;

	/**
	 * Only an exact match with TAB_CATEGORIES takes the category path; any other value, null
	 * included, lists products by brand.
	 */
	private String tag;

	/**
	 * Kind last loaded. It is set to TAB_CATEGORIES in onActivityCreated, and onLoadFinished uses
	 * it to restart the loader once.
	 */
	private String previous;

	public static final String TAB_CATEGORIES = "categories";
	public static final String TAB_TRADEMARKS = "trademarks";

	public ProductsListFragment(){

	}

	public ProductsListFragment(String tag){
		this.tag = tag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		previous = TAB_CATEGORIES;
				
		mInflater = LayoutInflater.from(getActivity());

		// Uses the fragment's own loader manager, the same one that onLoadFinished restarts.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs = null;
		String sortOrder;

		if (TAB_CATEGORIES.equals(tag)){
			uri = CategoryProvider.CATEGORIES_CONTENT_URI;
			projection = new String[]	{
					"_id",
					Product.COLUMN_NAME_CATEGORY_ONE, 
					Product.COLUMN_NAME_CATEGORY_TWO,
					Product.COLUMN_NAME_CATEGORY_ONE,
					null,
			};
			// Drops rows where either category is the text 'NULL' or 'null' and keeps only
			// listado_libro = 1; rows with a SQL NULL category drop out as well.
			selection = "categoriafabricante1 <> 'NULL' "+" AND "+ 
					"categoriafabricante1 <> 'null' "+" AND "+ 
					"categoriafabricante2 <> 'NULL'"+" AND "+
					"listado_libro = 1"+" AND "+
					"categoriafabricante2 <> 'null' ";
			sortOrder = "categoriafabricante1, categoriafabricante2 ASC";	
		}
		else{
			uri = ProductProvider.PRODUCTS_CONTENT_URI;
			projection = new String[]	{
					"_id",
					Product.COLUMN_NAME_TRADEMARK, 
					Product.COLUMN_NAME_NAME,
					Product.COLUMN_NAME_GUARANTEED,
					Product.COLUMN_NAME_ELS,
			};
			// Same text-null checks on title and brand, again limited to listado_libro = 1.
			selection = "node_title <> 'NULL' "+" AND "+ 
					"node_title <> 'null' "+" AND "+ 
					"marca <> 'NULL' "+" AND "+
					"marca <> 'null'"+" AND "+
					"listado_libro= 1";
			sortOrder = "marca, node_title ASC";
		}

		loader = new CursorLoader(
				getActivity(),
				uri,
				projection,
				selection,
				selectionArgs,
				sortOrder);  

		return loader;

	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (TAB_CATEGORIES.equals(tag)){

			if (previous.equals(TAB_TRADEMARKS)){
				previous = TAB_CATEGORIES;
				getLoaderManager().restartLoader(0, null, this);
			}
			//		Assign the adapter to the ListView in your Fragment class with setListAdapter(). 
			cursorCategoryAdapter = new ProductsCategoryAdapter(getActivity().getApplicationContext(),data);
			cursorCategoryAdapter.notifyDataSetChanged();
			setListAdapter(cursorCategoryAdapter);
		}
		else{
			// For a trademarks fragment, previous starts as TAB_CATEGORIES, so the first finished
			// load switches it and reloads once; the second finish only sets the adapter. A
			// categories fragment never reloads here.
			if (previous.equals(TAB_CATEGORIES)){
				previous = TAB_TRADEMARKS;
				getLoaderManager().restartLoader(0, null, this);
			}
			cursorTrademarkAdapter = new ProductsTrademarkAdapter(getActivity().getApplicationContext(),data);
			cursorTrademarkAdapter.notifyDataSetChanged();
			setListAdapter(cursorTrademarkAdapter);
		}


	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 

		if (TAB_CATEGORIES.equals(tag)){
			// Single-row URI; for example, id 42 appends "/42" to the categories URI.
			Uri uri = Uri.parse(CategoryProvider.CATEGORIES_CONTENT_URI + "/" + id);
			String[] whereArg = new String[1];
			whereArg[0] = String.valueOf(id);
			String[] projection = new String[] { "_id",
					Product.COLUMN_NAME_CATEGORY_TWO, 
					Product.COLUMN_NAME_CATEGORY_ONE};

			Cursor productCursor;

			productCursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

			Intent intent = new Intent(getActivity().getApplicationContext(), ProductsCategoryTwoActivity.class);
			// Columns 1 and 2 follow the projection order, category two then category one. With no
			// row, the activity opens without these extras.
			if (productCursor.moveToFirst()){ 
				intent.putExtra("category2", productCursor.getString(1));
				intent.putExtra("category1", productCursor.getString(2));
			}
				// Closed before the activity starts, since the values have already been copied
				// into the intent.
				productCursor.close();
			startActivity(intent);

		}
		else{
			// The product detail screen gets the list row id as idProducto. cursorTrademarkAdapter
			// is set only in onLoadFinished, so this branch relies on a finished load.
			Intent intent = new Intent(getActivity().getApplicationContext(), ProductDetailActivity.class);
			intent.putExtra("idProducto",id);	
			Map<String,String> detalle = new HashMap<String, String>();
			// Reads the adapter cursor at the clicked row, where 2 is node_title and 1 is marca,
			// giving "Title - (Brand)".
			cursorTrademarkAdapter.getCursor().moveToPosition(position);
			detalle.put("Producto",cursorTrademarkAdapter.getCursor().getString(2) +" - ("+cursorTrademarkAdapter.getCursor().getString(1)+")");
			FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PRODUCT_DETAIL,detalle);
			startActivity(intent);
		}
	}

}
