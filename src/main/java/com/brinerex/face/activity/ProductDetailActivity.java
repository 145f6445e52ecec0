/*
 * Shows the details of one product, found by the "idProducto" long extra in the product table. It
 * fills the title, two manufacturer categories and brand, and shows or hides two images from flag
 * columns. Each category button opens its own category list, passing the category text. Action bar
 * items go through MenuAction.
 */
package com.brinerex.face.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.FontTextView;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.detalle_producto)
public class ProductDetailActivity extends FaceRoboSherlockActivity implements
		View.OnClickListener {

	@Inject
	private MenuAction menuAction;

	@InjectView(R.id.texto_marca)
	private FontTextView textoMarca;

	@InjectView(R.id.texto_nombre_producto)
	private FontTextView textoNombreProducto;

	@InjectView(R.id.texto_tipo_producto)
	private FontTextView textoTipoProducto1;

	@InjectView(R.id.cmdTipoProducto)
	private Button categoria1;

	@InjectView(R.id.texto_tipo_producto2)
	private FontTextView textoTipoProducto2;
	
	@InjectView(R.id.approval)
	private ImageView approval;
	
	@InjectView(R.id.els)
	private ImageView els;

	@InjectView(R.id.categoria1)
	private LinearLayout linearCategoria1;

	@InjectView(R.id.categoria2)
	private LinearLayout linearCategoria2;

	@InjectView(R.id.cmdTipoProducto2)
	private Button categoria2;

	@InjectView(R.id.titulo_tipo_producto)
	private ImageView tituloTipo;

	/**
	 * Created in onCreate with the application context; the detail query opens and closes its own
	 * readable database from it.
	 */
	private FaceOpenHelper helper;

	/**
	 * Set only when the matching column holds a real value. Otherwise they stay null, but then the
	 * button that would pass them on is hidden.
	 */
	private String categoria1string, categoria2string;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		configureActionBar();

		helper = new FaceOpenHelper(getApplicationContext());
		poblarDetalleProducto(getIntent().getExtras().getLong("idProducto"));

		categoria1.setOnClickListener(this);
		categoria2.setOnClickListener(this);

	}

	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.detalleProducto));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}

	/**
	 * Looks the product up by _id. If no row matches, every view keeps its layout default. Column
	 * indexes follow the projection order: title, category 1, category 2, brand, marca_garantia,
	 * els.
	 */
	private void poblarDetalleProducto(long idProducto) {

		String argumentos[] = { String.valueOf(idProducto) };
		String where = "_id=?";

		SQLiteDatabase readableDatabase = helper.getReadableDatabase();
		String[] projection = { "node_title", "categoriafabricante1",
				"categoriafabricante2", "marca", "marca_garantia", "els"};
		Cursor productsCursor = readableDatabase.query(FaceDatabaseContract.Product.TABLE_NAME, projection,
				where, argumentos, null, null, null);

		if (productsCursor.moveToFirst()) {
			// Stored text "null" or "NULL" counts as absent, the same as SQL NULL.
			if (productsCursor.getString(0) != null
					&& !"null".equals(productsCursor.getString(0))
					&& !"NULL".equals(productsCursor.getString(0))) {
				textoNombreProducto.setText(productsCursor.getString(0));
			}

			if (productsCursor.getString(1) != null
					&& !"null".equals(productsCursor.getString(1))
					&& !"NULL".equals(productsCursor.getString(1))) {
				textoTipoProducto1.setText(productsCursor.getString(1));

				categoria1string = productsCursor.getString(1);

			} else {
				categoria1.setVisibility(View.GONE);
				textoTipoProducto1.setVisibility(View.GONE);

			}

			if (productsCursor.getString(2) != null
					&& !"null".equals(productsCursor.getString(2))
					&& !"NULL".equals(productsCursor.getString(2))) {
				textoTipoProducto2.setText(productsCursor.getString(2));

				categoria2string = productsCursor.getString(2);
			} else {
				categoria2.setVisibility(View.GONE);
				textoTipoProducto2.setVisibility(View.GONE);

			}

			// The category containers and the type title are hidden only when both categories are
			// absent. With one real category, its row stays visible.
			String categoryOne = productsCursor.getString(1);
			String categoryTwo = productsCursor.getString(2);

			if ((categoryOne == null || "null".equals(categoryOne)
					|| "NULL".equals(categoryOne)) && (categoryTwo == null
					|| "null".equals(categoryTwo) || "NULL".equals(categoryTwo))) {

				linearCategoria1.setVisibility(View.GONE);
				linearCategoria2.setVisibility(View.GONE);
				tituloTipo.setVisibility(View.GONE);

			}

			// Unlike the other text columns, the brand also counts an empty string as absent.
			if (productsCursor.getString(3) != null
					&& !"null".equals(productsCursor.getString(3))
					&& !"".equals(productsCursor.getString(3))
					&& !"NULL".equals(productsCursor.getString(3))) {

				textoMarca.setText(productsCursor.getString(3));

			} else {
				textoMarca.setVisibility(View.GONE);

			}
			
			// The text "0" hides the image and any other value shows it, so "1" shows the approval
			// image.
			if (productsCursor.getString(4).equals("0")) {

				approval.setVisibility(View.GONE);

			} else {

				approval.setVisibility(View.VISIBLE);
			}
			
			if (productsCursor.getString(5).equals("0")) {

				els.setVisibility(View.GONE);

			} else {

				els.setVisibility(View.VISIBLE);
			}

		}

		// All values have already been copied into the views, so the cursor and the database can
		// be closed here.
		productsCursor.close();
		readableDatabase.close();
	}

	@Override
	public void onClick(View v) {

		// Each button carries the category string captured while the detail was being filled.
		switch (v.getId()) {
		case (R.id.cmdTipoProducto): {

			Intent intentCat = new Intent(this, Category1Activity.class);
			intentCat.putExtra("category1", categoria1string);
			startActivity(intentCat);

			break;
		}
		case (R.id.cmdTipoProducto2): {

			Intent intentCat = new Intent(this, Category2Activity.class);
			intentCat.putExtra("category2", categoria2string);
			startActivity(intentCat);

			break;
		}
		}

	}

}
