/*
 * Fetches products changed since the product table's stored timestamp from the products web
 * service, page by page, and writes each one into the local product table. The call reads the
 * timestamp first, then commits one transaction per page of 200 and stops after a page comes back
 * empty. Only when every page is stored is the timestamp moved on. Any exception ends the open
 * transaction uncommitted and returns false, leaving the timestamp as it was, so the next run asks
 * for the same range again.
 */
package com.brinerex.face.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.products.ProductsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductUpdateAsyncTask extends FroidAsyncTask<Boolean> {

    private Context appContext;

    @Inject
    private FaceOpenHelper helper;

    private SQLiteDatabase writableDatabase;
    private final ProductsWebServiceFacade productsWebService;

    @Inject
    protected ProductUpdateAsyncTask(Context context) {
        super(context);
        this.appContext = context;
        this.productsWebService = new ProductsWebServiceFacade(new MandatoryWebServiceParameters("asdf", "asdf"));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public Boolean call() throws Exception {
        TimestampUtils util = new TimestampUtils();

        try {
            // Read before anything is fetched, so every page of this run asks for changes since
            // the same moment, even though updateTimestamp changes it at the end.
            String timestamp = util.getTimestampForTable(FaceDatabaseContract.Product.TABLE_NAME, this.appContext);

            writableDatabase = helper.getWritableDatabase();

            int offset = 0;
            int limit = 200;
            JSONArray products;
            // With 450 changed products the requests use offsets 0, 200, 400 and 600 and get 200,
            // 200, 50 and 0 rows; the empty fourth page ends the loop after committing an empty
            // transaction.
            do {
                writableDatabase.beginTransaction();
                products = productsWebService.getUpdatedProducts(offset, limit, timestamp);
                updateOrInsertProduct(products);
                offset += limit;
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
            } while (products.length() != 0);

            util.updateTimestamp(FaceDatabaseContract.Product.TABLE_NAME, this.appContext);
        } catch (Exception e) {
            e.printStackTrace();
            // Ending without setTransactionSuccessful rolls back only the page being written when
            // the exception hit; earlier pages stay committed.
            if (writableDatabase.inTransaction()) {
                writableDatabase.endTransaction();
            }
            return false;
        } finally {
            if (writableDatabase.isOpen()) {
                writableDatabase.close();
            }
        }

        return true;
    }

    private void updateOrInsertProduct(JSONArray products) throws Exception {
        for (int i = 0; i < products.length(); i++) {
            ContentValues values = new ContentValues();
            JSONObject jsonObject = products.getJSONObject(i);

            // _id takes the nid, so with CONFLICT_REPLACE a product already stored under that key
            // is deleted and written again instead of being added twice.
            values.put("_id", jsonObject.getString("nid"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_NID, jsonObject.getString("nid"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_EAN, jsonObject.getString("ean"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_NAME, jsonObject.getString("node_title"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_DESCRIPTION, jsonObject.getString("nombre_descripcion"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_TRADEMARK, jsonObject.getString("marca"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_COMPANY, jsonObject.getString("empresa"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_WEIGHT, jsonObject.getString("gramaje"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_CATEGORY_ONE, jsonObject.getString("categoriafabricante1"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_CATEGORY_TWO, jsonObject.getString("categoriafabricante2"));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_CATEGORY_THREE, jsonObject.getString("categoriafabricante3"));
            // Only the exact string "Si" gives true; "si", "No" or any other text stores false. A
            // missing key makes getString throw JSONException, which fails the whole run.
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_GUARANTEED, "Si".equals(jsonObject.getString("marca_garantia")));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_ACTIVE, "Si".equals(jsonObject.getString("listado_libro")));
            values.put(FaceDatabaseContract.Product.COLUMN_NAME_ELS, "Si".equals(jsonObject.getString("els")));
            // When version_listado is absent the column is left out, and because a replace deletes
            // the old row first, the product does not keep its earlier version value.
            if (jsonObject.has("version_listado")) {
                values.put(FaceDatabaseContract.Product.COLUMN_NAME_VERSION, jsonObject.getString("version_listado"));
            }

            writableDatabase.insertWithOnConflict(FaceDatabaseContract.Product.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
