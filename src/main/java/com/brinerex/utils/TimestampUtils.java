/*
 * Keeps one timestamp row per table name in the local timestamp table and tells whether stored
 * data has aged past a limit. updateTimestamp writes the server date, or the phone clock when that
 * date is unavailable. getTimestampForTable reads a table's value back, and
 * queryIfDatabaseOutdatedSinceTime compares the oldest value with a number of hours. Each method
 * opens new handles into the shared fields and closes them before returning.
 */
package com.brinerex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brinerex.face.application.FaceApplicationConstants;
import com.brinerex.face.database.FaceDatabaseContract.TimeStamp;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.exception.FCException;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.date.DateWebServiceFacade;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampUtils {
	/**
	 * Reassigned by every instance method, so these handles belong to the latest call.
	 */
	private FaceOpenHelper helper;
	private SQLiteDatabase writableDatabase;
	private SQLiteDatabase readableDatabase;

	public void updateTimestamp(String table,Context context) {
		DateWebServiceFacade dateWebFacade = new DateWebServiceFacade(new MandatoryWebServiceParameters("asdf", "asdf"));
		
		String dateService = "";
		// A failed server call is only logged, leaving the empty string that triggers the
		// phone-clock fallback below.
		try {
			dateService = dateWebFacade.getUpdatedDate();
		} catch (FCException e) {
			Log.v("Error al obtener fecha",e.toString());
		}
		//Si es una cadena vacía, coge la fecha actual del teléfono
		if ("".equals(dateService)){
			SimpleDateFormat dateFormat = new SimpleDateFormat(FaceApplicationConstants.TIMESTAMP_FORMAT);
			Date date = new Date();
			dateService=dateFormat.format(date);
		}
		
		helper = new FaceOpenHelper(context);
		writableDatabase = helper.getWritableDatabase();
		readableDatabase = helper.getReadableDatabase();
		String where = "tableName=?";
		String[] projection = { "_id" };
		Cursor existTimestamp = readableDatabase.query("timestamp", projection, where, new String[] { table }, null, null, null);
		existTimestamp.moveToFirst();

		// Exactly one matching row is updated by its _id; no row, or two or more rows for the same
		// table, lead to inserting another row.
		if (existTimestamp.getCount() == 1) {
			ContentValues args = new ContentValues();
			args.put("timestamp", dateService);
			writableDatabase.update("timestamp", args,
					(TimeStamp._ID + "=" + existTimestamp.getString(0)), null);
		} else {
			ContentValues initialValues = new ContentValues();
			initialValues.put("timestamp", dateService);
			initialValues.put("tableName", table);
			writableDatabase.insert("timestamp", null, initialValues);
		}

		existTimestamp.close();
		writableDatabase.close();
		readableDatabase.close();
	}

	public String getTimestampForTable(String table,Context context) throws InterruptedException {
		String res = "";
		
		helper = new FaceOpenHelper(context);
		readableDatabase = helper.getReadableDatabase();

		//Espera si la bbdd está en uso
		int time = 0;
		// Polls every 300 ms while this thread holds the lock; if it is still locked after six
		// waits (1.8 s), time reaches 6, the read is skipped and the result stays empty.
		while (readableDatabase.isDbLockedByCurrentThread()&&time<=5) {
			Thread.sleep(300);
			time++;
		}
		if (time<=5){
			String where = "tableName=?";
			String[] projection = { "_id", "timestamp" };
			Cursor existTimestamp = readableDatabase.query("timestamp", projection, where, new String[] { table }, null, null, null);
			existTimestamp.moveToFirst();
			
			if (existTimestamp.getCount() == 1) {
				// Spaces in the stored value become '+'; with zero or several matching rows the
				// result stays empty.
				res = existTimestamp.getString(1).replace(" ", "+");
			}
			existTimestamp.close();
		}		

		readableDatabase.close();

		return res;
	}
	/**
	 * Re-formats a date string from one pattern to another; unparseable input prints the stack
	 * trace and returns an empty string.
	 */
	public static final String convertFormatStringDate(String dateInput, String patternInput, String patternOutput){
		
		SimpleDateFormat dateFormatInput = new SimpleDateFormat(patternInput);
		SimpleDateFormat dateFormatOutput = new SimpleDateFormat(patternOutput);
		
		String outputDate = "";
		try {
			Date date = dateFormatInput .parse(dateInput);
			outputDate=dateFormatOutput.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return outputDate;
	}

	public String queryIfDatabaseOutdatedSinceTime(int hoursOutdated,Context context) throws InterruptedException, ParseException {
	
		helper = new FaceOpenHelper(context);
		readableDatabase = helper.getReadableDatabase();
		
		//Espera si la bbdd está en uso
		int time = 0;
		while (readableDatabase.isDbLockedByCurrentThread()&&time<=5) {
			Thread.sleep(300);
			time++;
		}
		String date = null;
		if (time<=5){
			// Takes the smallest timestamp value stored across all tables.
			Cursor c = readableDatabase.query("timestamp",
	                    new String[] {"min(timestamp)"},
	                    null,null,null,null, null);
	        c.moveToFirst();
	        date = c.getString(0);
	        c.close();
		}		
		readableDatabase.close();
		
		SimpleDateFormat dateFormatInput = new SimpleDateFormat(FaceApplicationConstants.TIMESTAMP_FORMAT);
		
		Date dateTimestamp = dateFormatInput .parse(date);
		long milisecondsTimestamp = dateTimestamp.getTime();
		
		long milisecondsTimeNow = new Date().getTime();
		
		// 60L keeps the product in long arithmetic, e.g. 24 hours gives 86,400,000 ms.
		long milisecondsTimeExceed = hoursOutdated*60L*60*1000;
		
		boolean result = false;
		// The oldest timestamp is returned only when now is strictly later than it plus the
		// allowed hours; otherwise null is returned.
		if (milisecondsTimeNow>(milisecondsTimestamp + milisecondsTimeExceed)){
			result=true;
		}
		
		if (!result){
			date=null;
		}	
		return date;
	}
}
