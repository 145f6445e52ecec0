/*
 * Brings the local sell point table up to date with sell points changed since that table's stored
 * timestamp, fetched from the sell points web service in pages of 200. Before fetching, call waits
 * a bounded time for the database lock. It then writes each page in its own transaction through
 * insertOrUpdateSellPoints, which uses the readable handle to look a sell point up by nid and the
 * writable one to update or insert it. The timestamp is updated only when every page has been
 * stored. Any exception makes call return false, and both handles are closed on the way out
 * whether the run succeeded or not.
 */
package com.brinerex.face.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.inject.Inject;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.sellpoints.SellpointsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase encargada de realizar la tarea de actualización con la información
 * de los puntos de venta del API REST.
 * <p/>
 * Para cada objeto devuelto por el API se consultará la base de datos local; si ya existe
 * se actualizará y, en caso contrario, se insertará.
 */
public class SellPointsUpdateAsyncTask extends FroidAsyncTask<Boolean> {

    private Context appContext;

    @Inject
    private FaceOpenHelper helper;

    private SQLiteDatabase writableDatabase;
    private SQLiteDatabase readableDatabase;

    private final SellpointsWebServiceFacade sellpointsWebService;

    @Inject
    protected SellPointsUpdateAsyncTask(Context context) {
        super(context);
        this.appContext = context;
        this.sellpointsWebService = new SellpointsWebServiceFacade(new MandatoryWebServiceParameters("asdf", "asdf"));
    }

    @Override
    public Boolean call() throws Exception {

        TimestampUtils util = new TimestampUtils();

        try {

            // Read once before the first page, so every request of this run uses the same starting
            // point.
            String timestamp = util.getTimestampForTable(FaceDatabaseContract.SellPoint.TABLE_NAME, this.appContext);

            this.writableDatabase = helper.getWritableDatabase();
            this.readableDatabase = helper.getReadableDatabase();

            int offset = 0;
            int limit = 200;

            // time counts 300 ms waits: the check runs with time 0 to 5, so a lock that never
            // clears costs six sleeps, 1.8 seconds, and leaves time at 6, which the check below
            // turns into a failed run.
            int time = 0;

            // Espera a que la base de datos quede libre, hasta un máximo de intentos
            while ((readableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByCurrentThread())
                    && time <= 5) {
                Thread.sleep(300);
                time++;
                Log.v("BLOQUEO", "PUNTO DE VENTA: " + time);
            }
            if (time > 5) {
                Log.v("BLOQUEO", "BLOQUEO_BASE_DATOS");
                // Caught below. The timestamp is not updated, and the task returns false.
                throw new Exception();
            }

            JSONArray sellpoints;
            // The loop ends on the first empty page; that last request still opens and commits a
            // transaction with nothing in it.
            do {
                writableDatabase.beginTransaction();
                sellpoints = sellpointsWebService.getUpdatedSellpoints(offset, limit, timestamp);

                // Moving the offset before writing does not change the result, since only the next
                // request uses it.
                offset += limit;

                insertOrUpdateSellPoints(sellpoints);

                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
            } while (sellpoints.length() != 0);

            util.updateTimestamp(FaceDatabaseContract.SellPoint.TABLE_NAME, this.appContext);
        } catch (Exception e) {
            // A page that fails part way is rolled back because its transaction ends without
            // setTransactionSuccessful; pages committed earlier stay.
            if (writableDatabase.inTransaction()) {
                writableDatabase.endTransaction();
            }
            return false;
        } finally {
            // Both handles come from the same helper and are closed here on success and on
            // failure.
            if (writableDatabase.isOpen()) {
                writableDatabase.close();
            }
            if (readableDatabase.isOpen()) {
                readableDatabase.close();
            }
        }

        return true;
    }

    private void insertOrUpdateSellPoints(JSONArray sellpoints) throws Exception {
        // One ContentValues is reused for every row; the clear below keeps columns of the previous
        // sell point from reaching the next.
        ContentValues values = new ContentValues();

        for (int i = 0; i < sellpoints.length(); i++) {
            JSONObject jsonObject = sellpoints.getJSONObject(i);
            // Only the number of matching rows is used: exactly one takes the update path, and any
            // other count, including zero, takes the insert path.
            Cursor c = readableDatabase.rawQuery("select 1 from sellpoint where nid = ?", new String[] {jsonObject.getString("nid")});
            int count = c.getCount();
            c.close();

            values.clear();

            if (count == 1) {
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_NAME, jsonObject.getString("node_title"));
                // Only the exact string "true" marks the sell point as erased; "TRUE", "1" or any
                // other text stores false.
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_ERASED, "true".equals(jsonObject.getString("borrado_logico")));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_DIRECCION, jsonObject.getString("direccion_p"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIA, jsonObject.getString("provincia"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIAAGR, jsonObject.getString("provinciaagr"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_EMAIL, jsonObject.getString("email"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_OBSERVACIONES, jsonObject.getString("observaciones"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_TELEFONO, jsonObject.getString("telefono"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_TIPO, jsonObject.getString("tipo"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_WEB, jsonObject.getString("web"));

                // The update leaves nid out of the values and matches the row by it, so a stored
                // nid is never changed.
                writableDatabase.update(FaceDatabaseContract.SellPoint.TABLE_NAME, values, "nid = ?", new String[] {jsonObject.getString("nid")});
            }
            else {
                // New rows need nid in the values, since the insert has no where clause to supply
                // it as the update path does.
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_NID, jsonObject.getString("nid"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_NAME, jsonObject.getString("node_title"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_ERASED, "true".equals(jsonObject.getString("borrado_logico")));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_DIRECCION, jsonObject.getString("direccion_p"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIA, jsonObject.getString("provincia"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIAAGR, jsonObject.getString("provinciaagr"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_EMAIL, jsonObject.getString("email"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_OBSERVACIONES, jsonObject.getString("observaciones"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_TELEFONO, jsonObject.getString("telefono"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_TIPO, jsonObject.getString("tipo"));
                values.put(FaceDatabaseContract.SellPoint.COLUMN_NAME_WEB, jsonObject.getString("web"));

                writableDatabase.insert(FaceDatabaseContract.SellPoint.TABLE_NAME, null, values);
            }
        }
    }
}
