/*
 * Merges associations changed since the table's stored timestamp into the local association table,
 * updating rows whose nid already exists and inserting the others. call() reads the timestamp and
 * opens readable and writable handles. It pauses if the current thread holds a database lock, then
 * fetches pages of 200 until one comes back empty, each inside its own transaction.
 * updateOrInsertAssociation reads through the readable handle and writes through the writable one.
 * Any exception makes call() return false and leaves the timestamp unchanged.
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
import com.brinerex.face.webservice.asociations.AssociationsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationsUpdateAsyncTask extends FroidAsyncTask<Boolean> {

	@Inject
	private FaceOpenHelper helper;
	/**
	 * Both handles are assigned in call(), not in the constructor, and are closed in its finally
	 * block.
	 */
	private SQLiteDatabase writableDatabase;
	private final AssociationsWebServiceFacade asociationsWebService;
	private Context appContext;
	private SQLiteDatabase readableDatabase;

	@Inject
	protected AssociationsUpdateAsyncTask(Context context) {
		super(context);
		appContext= context;
		asociationsWebService = new AssociationsWebServiceFacade(
				new MandatoryWebServiceParameters("asdf", "asdf"));
	}

	@Override
	public Boolean call() throws Exception {
		TimestampUtils util = new TimestampUtils();
		try {
			String timestamp = util.getTimestampForTable(FaceDatabaseContract.Asociation.TABLE_NAME, appContext);
			writableDatabase = helper.getWritableDatabase();
			readableDatabase = helper.getReadableDatabase();
			JSONArray asociations;
			int offset = 0;
			int i = 0;
			// Wait up to six tries of 300 ms while the database is locked
			while((readableDatabase.isDbLockedByCurrentThread() || writableDatabase.isDbLockedByCurrentThread())&&i<=5){
				Thread.sleep(300);
				i++;
				Log.v("BLOQUEO","ASOCIACION: "+i);
			}
			// i reaches 6 only after six sleeps, 1,800 ms in all, even if the lock was freed
			// during the last one. The thrown exception is caught below and becomes a false
			// result.
			if(i>5){
				Log.v("BLOQUEO","BLOQUEO_BASE_DATOS");
				throw new Exception();
			}
			// Offsets go 0, 200, 400 and so on, and each page commits on its own, so pages already
			// stored stay in the table if a later page fails. The loop ends after an empty page,
			// which still opens and commits one empty transaction.
			do {
				writableDatabase.beginTransaction();
				asociations = asociationsWebService.getUpdatedAssociations(offset, 200, timestamp);
				updateOrInsertAssociation(asociations);
				offset+=200;
				writableDatabase.setTransactionSuccessful();
				writableDatabase.endTransaction();
			} while (asociations.length() != 0);
			
			// Reached only after every page committed, so a failed run asks again for the same
			// changes on the next run.
			util.updateTimestamp(FaceDatabaseContract.Asociation.TABLE_NAME, appContext);
		} catch (Exception e) {
			// An exception thrown mid-page leaves its transaction open. Ending it without
			// setTransactionSuccessful rolls that page back.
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
	 * For each JSON object, counts the local rows with the same nid and picks update or insert
	 * from that count. Exactly 1 updates the row. A count of 0, or of 2 or more, goes to the
	 * insert branch. A missing key makes getString throw, which aborts the current page.
	 */
	private void updateOrInsertAssociation(JSONArray asociations) throws Exception {
		int o = 0;
		while (o < asociations.length()) {
			JSONObject asociation = asociations.getJSONObject(o);
			Cursor associationsInBD = readableDatabase.query(FaceDatabaseContract.Asociation.TABLE_NAME,
					new String[] { FaceDatabaseContract.Asociation.COLUMN_NAME_NAME }, "nid=?", new String[] { asociation.getString("nid") },
					null, null, null);
			// The row contents are never read; only getCount decides the branch. The cursor is
			// closed in both branches before any write.
			associationsInBD.moveToFirst();
			if (associationsInBD.getCount()==1) {
				associationsInBD.close();
				ContentValues contentValues = new ContentValues();
				contentValues
						.put(FaceDatabaseContract.Asociation.COLUMN_NAME_NAME, asociation.getString("node_title"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_ADDRESS, asociation.getString("direccion_p"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_CITY, asociation.getString("ciudad"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_COMUNITY, asociation.getString("comunidad"));
				// These JSON keys, with spaces and accented letters, must match the service
				// response exactly.
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_PHONE1, asociation.getString("teléfono 1"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_PHONE2, asociation.getString("teléfono 2"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_PUBLIC_ATENTION, asociation.getString("horario"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_EMAIL, asociation.getString("correo electrónico - consultas"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_NEW_EMAIL, asociation.getString("correo electrónico - altas"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_WEB, asociation.getString("web"));

				// The nid is used only in the WHERE argument and is not among the updated values.
				writableDatabase.update(FaceDatabaseContract.Asociation.TABLE_NAME, contentValues, "nid=?",
						new String[] { asociation.getString("nid") });
			} else {
				associationsInBD.close();
				ContentValues contentValues = new ContentValues();
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_NID, asociation.getString("nid"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_NAME, asociation.getString("node_title"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_ADDRESS, asociation.getString("direccion_p"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_CITY, asociation.getString("ciudad"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_COMUNITY, asociation.getString("comunidad"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_PHONE1, asociation.getString("teléfono 1"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_PHONE2, asociation.getString("teléfono 2"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_PUBLIC_ATENTION, asociation.getString("horario"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_EMAIL, asociation.getString("correo electrónico - consultas"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_NEW_EMAIL, asociation.getString("correo electrónico - altas"));
				contentValues.put(FaceDatabaseContract.Asociation.COLUMN_NAME_WEB, asociation.getString("web"));

				writableDatabase.insert(FaceDatabaseContract.Asociation.TABLE_NAME, null,
						contentValues);
			}
			
			o++;
		}
	}

}
