/*
 * Merges hotels changed since the table's stored timestamp into the local hotel table, updating
 * rows whose nid already exists and inserting the others. call() reads the timestamp and opens
 * readable and writable handles. It pauses while the current thread holds a lock, then fetches
 * pages of 200 until one comes back empty, each inside its own transaction. insertOrUpdateHotels
 * reads through the readable handle and writes through the writable one. The timestamp advances
 * only after the final empty page. Any exception returns false, and both handles are closed in
 * every case.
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
import com.brinerex.face.webservice.hotels.HotelsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotelsUpdateAsyncTask extends FroidAsyncTask<Boolean>{
	
	@Inject
	private FaceOpenHelper helper;
	/**
	 * Both handles are assigned in call() and closed in its finally block, so they are valid only
	 * during that call.
	 */
	private SQLiteDatabase writableDatabase;
	private SQLiteDatabase readableDatabase; 
	private final HotelsWebServiceFacade hotelsWebService;
	private Context appContext;
	
	@Inject
	protected HotelsUpdateAsyncTask(Context context) {
		super(context);
		appContext= context;
		hotelsWebService = new HotelsWebServiceFacade(new MandatoryWebServiceParameters("asdf", "asdf"));
	}
	
	@Override
	public Boolean call() throws Exception {
		TimestampUtils util = new TimestampUtils();
		try {
			String timestamp = util.getTimestampForTable(FaceDatabaseContract.Hotel.TABLE_NAME, appContext);
			writableDatabase = helper.getWritableDatabase();
			readableDatabase = helper.getReadableDatabase();
			JSONArray hotels;
			int offset = 0;
			int i=0;
			// Wait up to six tries of 300 ms while the database is locked
			while((readableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByCurrentThread())&&i<=5){
				Thread.sleep(300);
				i++;
				Log.v("BLOQUEO","BLOQUEO_HOTEL: "+i);
			}
			// i reaches 6 only after six sleeps, 1,800 ms in all. The thrown exception is caught
			// below, so call() returns false without fetching anything.
			if(i>5){
				Log.v("BLOQUEO","BLOQUEO_BASE_DATOS");
				throw new Exception();
			}
			// Offsets go 0, 200, 400 and so on, and each page commits separately, so a later
			// failure keeps earlier pages. The final empty page still opens and commits one empty
			// transaction.
			do {
				writableDatabase.beginTransaction();
				hotels = hotelsWebService.getUpdatedHotels(offset, 200, timestamp);
				insertOrUpdateHotels(hotels);
				Log.d("Product", "Longitud:"+hotels.length());
				offset+=200;
				writableDatabase.setTransactionSuccessful();
				writableDatabase.endTransaction();
			} while (hotels.length()!=0);
			// Reached only after every page committed, so a failed run requests the same changes
			// next time.
			util.updateTimestamp(FaceDatabaseContract.Hotel.TABLE_NAME, appContext);
		} catch (Exception e) {
			// An exception mid-page leaves its transaction open. Ending it without
			// setTransactionSuccessful rolls back that page alone.
			if (writableDatabase.inTransaction()) {
				writableDatabase.endTransaction();
			}
			return false;
		} finally {
			// Closes whichever handles are still open, on success or failure.
			if(writableDatabase.isOpen()){
				writableDatabase.close();
			}
			if(readableDatabase.isOpen()){
				readableDatabase.close();
			}
		}
		
		return true;
	}
	
	/**
	 * For each JSON object, counts local rows with the same nid and chooses the branch from that
	 * count. Exactly 1 updates the row. A count of 0, or a count of 2 or more, inserts a new row.
	 * A missing key makes getString throw and aborts the current page.
	 */
	private void insertOrUpdateHotels(JSONArray hotels) throws Exception {
		int o = 0;
		while (o < hotels.length()) {
			JSONObject hotel = hotels.getJSONObject(o);
			Cursor hotelsInBD = readableDatabase.query(FaceDatabaseContract.Hotel.TABLE_NAME,
					new String[] { FaceDatabaseContract.Hotel.COLUMN_NAME_NAME }, "nid=?", new String[] { hotel.getString("nid") },
					null, null, null);
			// Only getCount is used, never the row contents. The cursor is closed in both branches
			// before the write.
			hotelsInBD.moveToFirst();
			Log.d("HotelsUpdate", "NID:"+hotel.getString("nid")+" Existe:"+hotelsInBD.getCount());
			if (hotelsInBD.getCount()==1) {
				hotelsInBD.close();
				ContentValues contentValues = new ContentValues();
				contentValues
						.put(FaceDatabaseContract.Hotel.COLUMN_NAME_NAME, hotel.getString("node_title"));
				// borrado_logico becomes a boolean: only the exact text "true" stores true, while
				// "TRUE", "1" or anything else stores false.
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_ERASED, "true".equals(hotel.getString("borrado_logico")));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_ACLARACIONES, hotel.getString("aclaraciones"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_DIRECCION, hotel.getString("direccion_r"));
				// The key includes an accented letter and must match the service response exactly.
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_MENU, hotel.getString("menú"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_EMAIL, hotel.getString("email"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIA, hotel.getString("provincia"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIAAGR, hotel.getString("provinciaagr"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_RECOMENDACION, hotel.getString("recomendacion"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_TELEFONO, hotel.getString("telefono"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_TIPO, hotel.getString("tipo"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_COCINA, hotel.getString("cocina"));
				// The address and web columns read direccion_r and web_r, keys that differ from
				// those the association update reads.
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_WEB, hotel.getString("web_r"));

				// The nid is used only in the WHERE argument and is not rewritten.
				writableDatabase.update(FaceDatabaseContract.Hotel.TABLE_NAME, contentValues, "nid=?",
						new String[] { hotel.getString("nid") });
			} else {
				hotelsInBD.close();
				ContentValues contentValues = new ContentValues();
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_NID, hotel.getString("nid"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_NAME, hotel.getString("node_title"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_ERASED, "true".equals(hotel.getString("borrado_logico")));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_ACLARACIONES, hotel.getString("aclaraciones"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_DIRECCION, hotel.getString("direccion_r"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_MENU, hotel.getString("menú"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_EMAIL, hotel.getString("email"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIA, hotel.getString("provincia"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIAAGR, hotel.getString("provinciaagr"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_RECOMENDACION, hotel.getString("recomendacion"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_TELEFONO, hotel.getString("telefono"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_TIPO, hotel.getString("tipo"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_COCINA, hotel.getString("cocina"));
				contentValues.put(FaceDatabaseContract.Hotel.COLUMN_NAME_WEB, hotel.getString("web_r"));
				writableDatabase.insert(FaceDatabaseContract.Hotel.TABLE_NAME, null,
						contentValues);
			}

			o++;
		}
	}
}
