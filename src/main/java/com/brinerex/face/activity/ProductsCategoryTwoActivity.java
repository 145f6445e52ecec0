/*
 * Queries the product table for rows matching the two category extras and sorts them by brand,
 * then title. Rows whose categories, title or brand are stored as the text "NULL" or "null", and
 * rows with listado_libro other than 1, are left out. The cursor feeds a list adapter and stays in
 * a field for click handling. A tap opens ProductDetailActivity with the row id and logs the
 * product title and brand.
 */
package com.brinerex.face.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockListActivity;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.adapter.ProductsSecondCategoryAdapter;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;

/**
 * Lists the products that match both manufacturer categories from the intent, sorted by brand and title.
 */
@ContentView(R.layout.products_second_list)
public class ProductsCategoryTwoActivity extends RoboSherlockListActivity {

	@Inject
	private MenuAction menuAction;

	private FaceOpenHelper helper;
	private ProductsSecondCategoryAdapter adapter;
	/**
	 * Kept open after the database is closed so that onListItemClick can read the title and brand
	 * of the tapped row.
	 */
	private Cursor categoryCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configureActionBar();

		helper = new FaceOpenHelper(getApplicationContext());

		// Cargo el cursor
		SQLiteDatabase readableDatabase = helper.getReadableDatabase();
		String[] columns = { "_id", "node_title", "categoriafabricante2",
				"marca", "marca_garantia", "els" };

		// categorias recibidas en el intent
		String[] selectionArgs = {
				String.valueOf(getIntent().getExtras().getString("category1")),
				String.valueOf(getIntent().getExtras().getString("category2")) };

		String where = "(categoriafabricante1=?"
				+ " AND categoriafabricante2=?"
				+ " ) "
				+
				// dejamos fuera productos que esten mal definidos
				"AND categoriafabricante1 <> 'NULL' AND categoriafabricante1 <> 'null' AND categoriafabricante2 <> 'NULL' "
				+ "AND categoriafabricante2 <> 'null' AND node_title <> 'NULL' AND node_title <> 'null' AND marca <> 'NULL' AND marca <> 'null'"
				+ " AND listado_libro= 1";

		// Sorts ascending by brand, then by title within each brand.
		String orderBy = "marca, node_title" + " ASC";

		categoryCursor = readableDatabase.query(FaceDatabaseContract.Product.TABLE_NAME, columns, where,
				selectionArgs, null, null, orderBy);

		// The adapter is created only when at least one row matches; an empty result leaves the
		// list without an adapter.
		if (categoryCursor.moveToFirst()) {
			adapter = new ProductsSecondCategoryAdapter(this, categoryCursor);
			setListAdapter(adapter);
		}

		if (categoryCursor != null && categoryCursor.getCount() > 0) {
			adapter.changeCursor(categoryCursor);
		}

		readableDatabase.close();
	}

	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.productos));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(this, ProductDetailActivity.class);
		// The id passed is the row id that the adapter reports for the tapped item.
		intent.putExtra("idProducto", id);

		// Moves the shared cursor to the tapped row, where columns 1 and 3 are node_title and
		// marca.
		categoryCursor.moveToPosition(position);
		Map<String, String> detalle = new HashMap<String, String>();
		detalle.put("Producto", categoryCursor.getString(1) + " - (" + categoryCursor.getString(3) + ")");
		FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PRODUCT_DETAIL, detalle);
		
		startActivity(intent);
	}

}
