/*
 * Fetches EAN codes changed since the table's stored timestamp, in pages of 300, and writes each
 * id and state into the EAN table. A row that conflicts on a unique key is replaced. Each page
 * gets its own transaction, and the loop stops after an empty page; only then is the timestamp
 * advanced. Any exception ends an open transaction without committing it and makes call() return
 * false. The writable handle is closed in every case.
 */
package com.brinerex.face.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.ean.EanWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import org.json.JSONArray;

public class EanUpdateAsyncTask extends FroidAsyncTask<Boolean>{

	@Inject
	private FaceOpenHelper helper;
	private SQLiteDatabase writableDatabase;
	private final EanWebServiceFacade eanWebServiceFacade;
	private Context appContext;
	
	@Inject
	protected EanUpdateAsyncTask(Context context) {
		super(context);
		appContext = context;
		eanWebServiceFacade = new EanWebServiceFacade(new MandatoryWebServiceParameters("asdf", "asdf"));
	}
	
	@Override
	public Boolean call() throws Exception {
		try {
			TimestampUtils util = new TimestampUtils();
			String timestamp = util.getTimestampForTable(FaceDatabaseContract.Ean.TABLE_NAME, appContext);
			writableDatabase = helper.getWritableDatabase();
			
			JSONArray eans;
			
			int offset = 0;
			
			do {
				writableDatabase.beginTransaction();
				// Offsets step 0, 300, 600 and so on. Pages already committed stay stored if a
				// later request fails.
				eans = eanWebServiceFacade.getUpdatedEans(offset, 300, timestamp);
				updateOrInsertEan(eans);
				offset+=300;
				writableDatabase.setTransactionSuccessful();
				writableDatabase.endTransaction();
			} while (eans.length()!=0);
			
			util.updateTimestamp(FaceDatabaseContract.Ean.TABLE_NAME, appContext);
					
		} catch (Exception e) {
			if (writableDatabase.inTransaction()) {
				writableDatabase.endTransaction();
			}
			return false;
		} finally{
			if(writableDatabase.isOpen()){
				writableDatabase.close();
			}
		}
		
		return true;
	}
	
	private void updateOrInsertEan(JSONArray eans) throws Exception{
		// One ContentValues with room for two entries is reused for every row and cleared after
		// each write.
		ContentValues contentValues = new ContentValues(2);
		int i=0;
		while(i<eans.length()){
			contentValues.put(FaceDatabaseContract.Ean.COLUMN_NAME_ID_EAN, eans.getJSONObject(i).getString("id_ean"));
			contentValues.put(FaceDatabaseContract.Ean.COLUMN_NAME_STATE, eans.getJSONObject(i).getString("state"));
			// CONFLICT_REPLACE deletes a row that clashes on a unique or primary key and inserts
			// the new one, so a repeated id overwrites its state instead of failing.
			writableDatabase.insertWithOnConflict(FaceDatabaseContract.Ean.TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			contentValues.clear();
			i++;
		}
	}

}
