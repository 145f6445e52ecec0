/*
 * Checks the product browsing screens against four product rows inserted before each test; the one
 * with listado_libro 0 never shows in any list checked here. Each test opens a screen and compares
 * its list with the header|row|count text from Screens.rows. It then clicks a row and follows the
 * started intent into the next screen, walking a path from a list to a product detail. The molde
 * field keeps the row id of "Pan de molde", so tests can check the idProducto extra that a detail
 * screen receives.
 */
package com.brinerex.face.browse;

import static com.brinerex.face.browse.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brinerex.face.R;
import com.brinerex.face.activity.Category1Activity;
import com.brinerex.face.activity.Category2Activity;
import com.brinerex.face.activity.ProductDetailActivity;
import com.brinerex.face.activity.ProductsActivity;
import com.brinerex.face.activity.ProductsCategoryTwoActivity;
import com.brinerex.face.activity.ProductsSearchActivity;
import com.flurry.android.FlurryAgent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	/**
	 * Row id that insert returns for "Pan de molde". It is set again before every test.
	 */
	private long molde;

	@Before
	public void products() {
		// marca_garantia 1 and els 0 on this row are what the detail test checks: the approval
		// mark is shown and the els mark is hidden.
		molde = insert("product", "nid", "1", "node_title", "Pan de molde", "marca", "Harinas Sol", "categoriafabricante1", "Pan",
				"categoriafabricante2", "Molde", "marca_garantia", 1, "els", 0, "listado_libro", 1);
		insert("product", "nid", "2", "node_title", "Pan rallado", "marca", "Harinas Sol", "categoriafabricante1", "Pan",
				"categoriafabricante2", "Rallado", "marca_garantia", 0, "els", 1, "listado_libro", 1);
		insert("product", "nid", "3", "node_title", "Galletas de limón", "marca", "Dulcesa", "categoriafabricante1", "Dulces",
				"categoriafabricante2", "Galletas", "marca_garantia", 0, "els", 0, "listado_libro", 1);
		// This row has the same brand and category pair as "Galletas de limón" but listado_libro
		// 0, and no listing expected in these tests contains "Retirado".
		insert("product", "nid", "4", "node_title", "Retirado", "marca", "Dulcesa", "categoriafabricante1", "Dulces",
				"categoriafabricante2", "Galletas", "marca_garantia", 0, "els", 0, "listado_libro", 0);
	}

	@Test
	public void categoriesTabListsPairsAndLeadsToTheirProducts() throws Exception {
		ProductsActivity products = open(ProductsActivity.class, new Intent());
		// Category pairs are sorted by the first category and then the second. Pan is shown only
		// as the header of its first pair.
		assertEquals("Dulces|Galletas|\nPan|Molde|\n|Rallado|\n", rows(list(products, R.id.tab_content)));

		// Position 1 is the Pan|Molde row.
		click(list(products, R.id.tab_content), 1);
		Intent category = next(products);
		assertEquals("Pan", category.getStringExtra("category1"));
		assertEquals("Molde", category.getStringExtra("category2"));
		ProductsCategoryTwoActivity pair = follow(category);
		ListView productsOfPair = pair.getListView();
		// Only "Pan de molde" has the Pan and Molde pair.
		assertEquals(1, productsOfPair.getAdapter().getCount());
		// No row view is passed; the item id taken from the adapter is what the click carries to
		// the next screen.
		productsOfPair.performItemClick(null, 0, productsOfPair.getAdapter().getItemId(0));
		assertEquals(molde, next(pair).getLongExtra("idProducto", 0));
	}

	@Test
	public void aCategoryPairShowsOneHeaderPerBrandAndABrandListLogsTheClickedProduct() {
		// These two extra products give the Dulces and Galletas pair three listed products under
		// two brands.
		insert("product", "nid", "5", "node_title", "Almendrados", "marca", "Dulcesa", "categoriafabricante1", "Dulces",
				"categoriafabricante2", "Galletas", "marca_garantia", 0, "els", 0, "listado_libro", 1);
		insert("product", "nid", "6", "node_title", "Barquillos", "marca", "Artesanos", "categoriafabricante1", "Dulces",
				"categoriafabricante2", "Galletas", "marca_garantia", 0, "els", 0, "listado_libro", 1);
		ProductsCategoryTwoActivity pair = open(ProductsCategoryTwoActivity.class,
				new Intent().putExtra("category1", "Dulces").putExtra("category2", "Galletas"));
		// Brands are sorted, and each brand is shown only as the header of its first product.
		// Under Dulcesa, "Almendrados" comes before "Galletas de limón", and "Retirado" is absent.
		assertEquals("Artesanos|Barquillos|\nDulcesa|Almendrados|\n|Galletas de limón|\n", rows(pair.getListView()));

		// Turns Flurry logging on, so the test can read the logged event from ShadowLog under the
		// FlurryAgent tag.
		FlurryAgent.setLogEnabled(true);
		ListView brands = list(open(Category2Activity.class, new Intent().putExtra("category2", "Galletas")), R.id.category2_fragment).getListView();
		long first = brands.getAdapter().getItemId(0);
		// Builds every row view through the adapter before the click. The returned text is not
		// checked.
		rows(brands);
		brands.performItemClick(null, 0, first);
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FlurryAgent");
		// Item 0 is Barquillos of Artesanos, so the last FlurryAgent log line names that product
		// and brand in this format.
		assertEquals("pulsacion DETALLE-PRODUCTO {Producto=Barquillos - (Artesanos)}", events.get(events.size() - 1).msg);
	}

	@Test
	public void trademarksTabListsProductsByBrandAndOpensTheDetail() throws Exception {
		ProductsActivity products = open(ProductsActivity.class, new Intent());
		// Tab 1 lists products by brand. idle runs the main looper so the tab's list is filled
		// before it is read.
		products.getSupportActionBar().selectTab(products.getSupportActionBar().getTabAt(1));
		idle();
		assertEquals("Dulcesa|Galletas de limón|\nHarinas Sol|Pan de molde|\n|Pan rallado|\n", rows(list(products, R.id.tab_content)));

		// Position 1 is "Pan de molde", the first product under Harinas Sol.
		click(list(products, R.id.tab_content), 1);
		ProductDetailActivity detail = follow(next(products));
		assertEquals("Pan de molde", text(detail, R.id.texto_nombre_producto));
	}

	@Test
	public void searchMatchesAccentVariantsAndToastsWhenNothingMatches() {
		// "LIMON" has no accent and is in upper case, yet it matches "Galletas de limón".
		ProductsSearchActivity search = open(ProductsSearchActivity.class, new Intent().putExtra("stringSearch", "LIMON"));
		assertEquals("Dulcesa|Galletas de limón|\n", rows(list(search, R.id.products_list_fragment)));

		open(ProductsSearchActivity.class, new Intent().putExtra("stringSearch", "ARROZ"));
		// Unlike the association search, here the exact toast wording is checked.
		assertEquals("No hay productos que coincidan con la busqueda", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsTheRowAndItsCategoryButtonsLeadOn() throws Exception {
		ProductDetailActivity detail = open(ProductDetailActivity.class, new Intent().putExtra("idProducto", molde));
		assertEquals("Pan de molde", text(detail, R.id.texto_nombre_producto));
		assertEquals("Harinas Sol", text(detail, R.id.texto_marca));
		assertEquals("Pan", text(detail, R.id.texto_tipo_producto));
		assertEquals("Molde", text(detail, R.id.texto_tipo_producto2));
		// These visibilities follow from the row's marca_garantia 1 and els 0.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.approval).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.els).getVisibility());

		// This button opens the first-category screen for Pan. That screen lists Pan's two pairs,
		// and clicking position 1 carries Rallado on as category2.
		detail.findViewById(R.id.cmdTipoProducto).performClick();
		Category1Activity category1 = follow(next(detail));
		assertEquals("Pan|Molde|\n|Rallado|\n", rows(list(category1, R.id.category1_fragment)));
		click(list(category1, R.id.category1_fragment), 1);
		assertEquals("Rallado", next(category1).getStringExtra("category2"));

		// This button opens the second-category screen for Molde. It lists only "Pan de molde"
		// under its brand, and that row leads back to the same product id.
		detail.findViewById(R.id.cmdTipoProducto2).performClick();
		Category2Activity category2 = follow(next(detail));
		assertEquals("Harinas Sol|Pan de molde|\n", rows(list(category2, R.id.category2_fragment)));
		click(list(category2, R.id.category2_fragment), 0);
		assertEquals(molde, next(category2).getLongExtra("idProducto", 0));
	}
}
