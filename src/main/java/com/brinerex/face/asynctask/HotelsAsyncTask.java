/*
 * Downloads the full hotel list in pages of 200, inserts every hotel into the hotel table, then
 * stores a new timestamp for the table. The constructor opens the writable handle and builds the
 * facade. call() loops over pages until an empty one arrives, handing each page to
 * hotelsBulkPersistence, which binds each hotel's fields through an InsertHelper. No transaction
 * is opened here, so each insert stands alone. The handle is closed at the end of call(), so an
 * instance runs once.
 */
package com.brinerex.face.asynctask;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.model.Hotel;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.hotels.HotelsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import java.util.List;

public class HotelsAsyncTask extends FroidAsyncTask<Boolean> {

	@Inject
	private FaceOpenHelper helper;

	private final SQLiteDatabase writableDatabase;

	private final HotelsWebServiceFacade hotelsWebservice;

	private Context appContext;

	@Inject
	protected HotelsAsyncTask(Context context) {
		super(context);
		writableDatabase = helper.getWritableDatabase();
		appContext = context;
		hotelsWebservice = new HotelsWebServiceFacade(
				new MandatoryWebServiceParameters("asdf", "asdf"));
	}

	@Override
	public Boolean call() throws Exception {
		int offset = 0;
		List<Hotel> hotels;
		// A short page does not stop the loop; it ends only when a request returns no hotels. That
		// empty list is still passed to hotelsBulkPersistence, which then inserts nothing.
		do {
			hotels = hotelsWebservice.getHotels(offset, 200);
			hotelsBulkPersistence(hotels);
			offset += 200;
		} while (hotels.size() != 0);

		// If any page throws, call() exits before this close and before the timestamp update.
		// Earlier pages stay inserted, but the timestamp is unchanged.
		writableDatabase.close();

		TimestampUtils timestampUtil = new TimestampUtils();
		timestampUtil.updateTimestamp(FaceDatabaseContract.Hotel.TABLE_NAME, appContext);

		return true;
	}

	/**
	 * Builds a fresh InsertHelper for each page and resolves that page's column indexes once.
	 */
	private void hotelsBulkPersistence(List<Hotel> hotels) {
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(writableDatabase, FaceDatabaseContract.Hotel.TABLE_NAME);

		final int nid_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_NID);
		final int node_title_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_NAME);
		final int borrado_logico_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_ERASED);
		final int aclaraciones_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_ACLARACIONES);
		final int direccion_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_DIRECCION);
		final int email_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_EMAIL);
		final int menu_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_MENU);
		final int provincia_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIA);
		final int provinciaagr_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIAAGR);
		final int recomendacion_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_RECOMENDACION);
		final int telefono_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_TELEFONO);
		final int tipo_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_TIPO);
		final int cocina_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_COCINA);
		final int web_Column = ih.getColumnIndex(FaceDatabaseContract.Hotel.COLUMN_NAME_WEB);

		try {
			for (Hotel hotel : hotels) {

				ih.prepareForInsert();

				// Bind order is free; each value goes to the index resolved above for its column.
				ih.bind(borrado_logico_Column, hotel.getErased());
				ih.bind(nid_Column, hotel.getNid());
				ih.bind(email_Column, hotel.getEmail());
				ih.bind(node_title_Column, hotel.getNode_title());
				ih.bind(aclaraciones_Column, hotel.getAclaraciones());
				ih.bind(direccion_Column, hotel.getDireccion());
				ih.bind(menu_Column, hotel.getMenu());
				ih.bind(provincia_Column, hotel.getProvincia());
				ih.bind(provinciaagr_Column, hotel.getProvinciaagr());
				ih.bind(recomendacion_Column, hotel.getRecomendacion());
				ih.bind(telefono_Column, hotel.getTelefono());
				ih.bind(tipo_Column, hotel.getTipo());
				ih.bind(cocina_Column, hotel.getCocina());
				ih.bind(web_Column, hotel.getWeb());

				ih.execute();

			}
		} finally {
			// Closes the helper even if an insert throws. The exception still reaches call().
			ih.close();
		}
	}

}
