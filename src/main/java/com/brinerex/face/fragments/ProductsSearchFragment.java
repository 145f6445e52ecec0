/*
 * Shows the products that match a search text read from shared preferences under stringSearch.
 * onActivityCreated starts loader 0. onCreateLoader turns the text into words and builds a
 * filtered, sorted query on the products content URI, which the CursorLoader runs in the
 * background. onLoadFinished binds the cursor through a new ProductsTrademarkAdapter and shows a
 * toast when nothing matched. A tap logs the product to Flurry and opens ProductDetailActivity
 * with the row id.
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
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.activity.ProductDetailActivity;
import com.brinerex.face.adapter.ProductsTrademarkAdapter;
import com.brinerex.face.contentprovider.ProductProvider;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.utils.Utils;
import com.brinerex.face.database.FaceDatabaseContract.Product;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboListFragment;

public class ProductsSearchFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * RoboGuice injects this; SettingsModule names the preferences file face_preferences.
	 */
	@Inject
	private SharedPreferences settings;
	
	private FaceOpenHelper helper;
	
	String word;
	
	ProductsTrademarkAdapter cursorAdapter;

	public void arguments (String str) {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keeps this instance across activity recreation, such as a rotation.
		setRetainInstance(true);
		
		// When loader 0 already exists in the activity's loader manager, initLoader reuses it and
		// its last cursor without calling onCreateLoader again.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		Uri provider = null;
		
		String[] columnas =  null;
		String whereProducts = null;
		String orderBy = null;
		
		boolean segunda = false;

		// A missing key reads as an empty string; an empty word list keeps only the fixed filters.
		ArrayList<String> wordsList = Utils.calculateSqlStringsForSearch(settings.getString("stringSearch", ""));
		
		provider = ProductProvider.PRODUCTS_CONTENT_URI;
		// onListItemClick reads column 1 (trademark) and column 2 (name) by index, so this order
		// must stay.
		columnas = new String[] { "_id", Product.COLUMN_NAME_TRADEMARK, 
				Product.COLUMN_NAME_NAME, Product.COLUMN_NAME_GUARANTEED , Product.COLUMN_NAME_ELS};
		
		// ASC applies only to name; trademark uses SQL's default ascending order.
		orderBy = Product.COLUMN_NAME_TRADEMARK + ", "+ Product.COLUMN_NAME_NAME  +" ASC"; 
		// Rows whose title or brand holds the literal text 'NULL' or 'null' are excluded, and only
		// rows with listado_libro = 1 are kept. With words, the clause ends with an open
		// parenthesis for the word conditions.
		whereProducts = Product.COLUMN_NAME_NAME + " <> 'NULL' "
				+ " AND " + Product.COLUMN_NAME_NAME + " <> 'null' "
				+ " AND "  + Product.COLUMN_NAME_TRADEMARK  + " <> 'NULL' "
				+ " AND "  + Product.COLUMN_NAME_TRADEMARK  + " <> 'null' AND listado_libro= 1" + (wordsList.isEmpty() ? "" : " AND ("); 
		
		ArrayList<String> selectionArgs = new ArrayList<String>();
		// Each word adds four LIKE tests, and the groups are joined by OR, so a row matching any
		// word in any of the four columns passes; two words give eight placeholders.
		for(String word : wordsList){
			if(segunda){
				whereProducts += " OR ";
			}else{
				segunda = true;
			}
			whereProducts += ""+ 
			Product.COLUMN_NAME_TRADEMARK + " LIKE ? OR "+
			Product.COLUMN_NAME_NAME + " LIKE ? OR "+
			Product.COLUMN_NAME_CATEGORY_ONE + " LIKE ? OR "+
			Product.COLUMN_NAME_CATEGORY_TWO + " LIKE ?";
			String pattern = "%" + word + "%";
			// Four arguments per word, matching the placeholders in order; a % or _ inside a word
			// still acts as a LIKE wildcard.
			for (int i = 0; i < 4; i++) {
				selectionArgs.add(pattern);
			}
		}
		// Closes the group only when it was opened; the parentheses keep the ORs inside the AND
		// filters, since AND binds tighter than OR.
		whereProducts += wordsList.isEmpty() ? "" : ")";
		
		loader = new CursorLoader(getActivity(), provider, columnas, whereProducts,
				selectionArgs.toArray(new String[selectionArgs.size()]), orderBy);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursorAdapter = new ProductsTrademarkAdapter(getActivity().getApplicationContext(), data);
		setListAdapter(cursorAdapter);
		if (data.getCount() == 0) {
			Toast.makeText(getActivity(), "No hay productos que coincidan con la busqueda", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) { }
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    	// Creamos el Intent para lanzar el siguiente Activity con los datos adecuados
    	Intent intent = new Intent(getActivity().getApplicationContext(), ProductDetailActivity.class);

    	// Indicamos el nombre del atributo identificador para capturar en el nuevo Activity
    	intent.putExtra("idProducto", id);
    			
		// Flurry
		Map<String, String> detalle = new HashMap();
		// Situamos el cursor en la fila pulsada antes de leerla
		cursorAdapter.getCursor().moveToPosition(position);
		// Builds a value like "name - (trademark)" from columns 2 and 1 of the clicked row.
		detalle.put("Producto", cursorAdapter.getCursor().getString(2) + " - (" + cursorAdapter.getCursor().getString(1)+ ")");
		FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PRODUCT_DETAIL, detalle);
		
    	startActivity(intent);
	}
}
