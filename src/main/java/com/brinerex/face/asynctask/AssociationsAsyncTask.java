/*
 * Downloads one page of associations from the web service and writes every record into the
 * association table inside a single SQLite transaction, then stores a fresh timestamp for that
 * table. The constructor opens the writable handle and builds the web service facade. call()
 * fetches the records, resolves the column indexes once, binds each record's fields through an
 * InsertHelper and commits. The handle is closed at the end of call(), so an instance serves one
 * call.
 */
package com.brinerex.face.asynctask;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.model.Association;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.asociations.AssociationsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import java.util.List;

public class AssociationsAsyncTask extends FroidAsyncTask<Boolean> {

	@Inject
	private FaceOpenHelper helper;
	private final SQLiteDatabase writableDatabase;
	private final AssociationsWebServiceFacade asociationsWebservice;
	private Context appContext;

	@Inject
	protected AssociationsAsyncTask(Context context) {
		super(context);
		writableDatabase = helper.getWritableDatabase();
		appContext= context;
		asociationsWebservice = new AssociationsWebServiceFacade(
				new MandatoryWebServiceParameters("asdf", "asdf"));
	}

	@Override
	public Boolean call() throws Exception {
		// This is the only fetch, with arguments 0 and 40. The result is not paged further the way
		// the hotel download is.
		List<Association> associations = asociationsWebservice.getAsociations(0, 40);
		writableDatabase.beginTransaction();
		
		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(writableDatabase, FaceDatabaseContract.Asociation.TABLE_NAME);

		// Indexes are resolved once before the loop, so each row only binds values by position.
		final int nid_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_NID);
		final int node_title_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_NAME);
		final int direccion_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_ADDRESS);
		final int ciudad_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_CITY);
		final int comunidad_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_COMUNITY);
		final int telefono_1_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_PHONE1);
		final int telefono_2_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_PHONE2);
		final int horario_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_PUBLIC_ATENTION);
		final int correo_electronico_consultas_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_EMAIL);
		final int correo_electronico_altas_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_NEW_EMAIL);
		final int web_Column = ih.getColumnIndex(FaceDatabaseContract.Asociation.COLUMN_NAME_WEB);
		
		try {
			for (Association asociation : associations) {

				// prepareForInsert starts a new row. Every bind for that row must come after it
				// and before execute.
				ih.prepareForInsert();

				ih.bind(nid_Column, asociation.getNid());
				ih.bind(node_title_Column, asociation.getNode_title());
				ih.bind(direccion_Column, asociation.getDireccion());
				ih.bind(ciudad_Column, asociation.getCiudad());
				ih.bind(comunidad_Column, asociation.getComunidad());
				ih.bind(telefono_1_Column, asociation.getTelefono_1());
				ih.bind(telefono_2_Column, asociation.getTelefono_2());
				ih.bind(horario_Column, asociation.getHorario());
				ih.bind(correo_electronico_consultas_Column, asociation.getCorreo_electronico_consultas());
				ih.bind(correo_electronico_altas_Column, asociation.getCorreo_electronico_altas());
				ih.bind(web_Column, asociation.getWeb());

				ih.execute();

			}
			
			// Reached only if every insert ran. If any insert throws, endTransaction below runs
			// without this mark and rolls back every row of the page.
			writableDatabase.setTransactionSuccessful();
			
		} finally {
			// Runs on success and failure alike. The handle is closed here, so this instance
			// cannot run call() again.
			ih.close();
			writableDatabase.endTransaction();
			writableDatabase.close();
		}
		// Reached only when the transaction committed.
		TimestampUtils timestampUtil = new TimestampUtils();
		timestampUtil.updateTimestamp(FaceDatabaseContract.Asociation.TABLE_NAME, appContext);
		return true;
	}
	
}
