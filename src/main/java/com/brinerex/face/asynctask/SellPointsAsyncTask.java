/*
 * Downloads every sell point from the sell points web service in pages of 200 and inserts each
 * page into the local sell point table, then records a new timestamp for that table. call drives
 * the paging and hands each page to bulkSellpointsInsertion, which writes through the database
 * handle opened with the instance. Rows are only inserted; nothing here deletes or looks up
 * existing rows first. An exception from the service or an insert leaves call before the database
 * is closed and before the timestamp is updated.
 */
package com.brinerex.face.asynctask;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.model.Sellpoint;
import com.brinerex.face.webservice.MandatoryWebServiceParameters;
import com.brinerex.face.webservice.sellpoints.SellpointsWebServiceFacade;
import com.brinerex.utils.TimestampUtils;

import es.brinerex.froid.async.FroidAsyncTask;

import java.util.List;

/**
 * Clase encargada de realizar la tarea de sincronización con el WebService de puntos de venta
 * del API REST.
 * Devolviendo lista de puntos de venta que se guardará en base de datos.
 */
public class SellPointsAsyncTask extends FroidAsyncTask<Boolean> {

    private Context appContext;

    @Inject
    private FaceOpenHelper helper;

    /**
     * Opened when the instance is created and shared by every page; call closes it once after the
     * last page.
     */
    private final SQLiteDatabase writableDatabase = helper.getWritableDatabase();

    private final SellpointsWebServiceFacade sellpointsWebService;

    @Inject
    protected SellPointsAsyncTask(Context context) {
        super(context);
        this.appContext = context;
        this.sellpointsWebService = new SellpointsWebServiceFacade(new MandatoryWebServiceParameters("asdf", "asdf"));
    }

    @Override
    public Boolean call() throws Exception {

        int offset = 0;
        int limit = 200;
        List<Sellpoint> sellpoints;

        // Paging stops on the first empty page, which still reaches bulkSellpointsInsertion and
        // inserts nothing: with 350 sell points the requests at offsets 0, 200 and 400 return 200,
        // 150 and 0.
        do {
            sellpoints = sellpointsWebService.getSellpoints(offset, limit);

            // Inserción masiva de los datos
            bulkSellpointsInsertion(sellpoints);

            offset += limit;
        } while (sellpoints.size() != 0);

        writableDatabase.close();

        TimestampUtils timestampUtil = new TimestampUtils();
        // Reached only after all pages are inserted, so a failed run leaves the table's timestamp
        // unchanged.
        timestampUtil.updateTimestamp(FaceDatabaseContract.SellPoint.TABLE_NAME, appContext);

        return true;
    }

    /**
     * Insertará de manera masiva toda la lista de puntos de venta en la base de datos.
     *
     * @param sellpoints lista de objetos Sellpoint
     */
    private void bulkSellpointsInsertion(List<Sellpoint> sellpoints) {
        DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(writableDatabase, FaceDatabaseContract.SellPoint.TABLE_NAME);

        try {
            // Column indexes are looked up once per page and reused for every row of that page.
            final int nidColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_NID);
            final int nameColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_NAME);
            final int erasedColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_ERASED);
            final int addressColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_DIRECCION);
            final int provinciaColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIA);
            final int provinciaAgrColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIAAGR);
            final int emailColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_EMAIL);
            final int observationsColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_OBSERVACIONES);
            final int phoneColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_TELEFONO);
            final int typeColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_TIPO);
            final int webColumn = ih.getColumnIndex(FaceDatabaseContract.SellPoint.COLUMN_NAME_WEB);

            for (Sellpoint sellpoint : sellpoints) {
                // prepareForInsert starts a fresh row, so no bound value carries over from the
                // previous sell point; each execute is its own insert, with no transaction opened
                // in this method.
                ih.prepareForInsert();

                ih.bind(nidColumn, sellpoint.getNid());
                ih.bind(erasedColumn, sellpoint.getErased());
                ih.bind(nameColumn, sellpoint.getNode_title());
                ih.bind(addressColumn, sellpoint.getDireccion());
                ih.bind(provinciaColumn, sellpoint.getProvincia());
                ih.bind(provinciaAgrColumn, sellpoint.getProvinciaagr());
                ih.bind(emailColumn, sellpoint.getEmail());
                ih.bind(observationsColumn, sellpoint.getObservaciones());
                ih.bind(phoneColumn, sellpoint.getTelefono());
                ih.bind(typeColumn, sellpoint.getTipo());
                ih.bind(webColumn, sellpoint.getWeb());

                ih.execute();
            }
        } finally {
            // Closing in finally releases the helper even when an insert throws, before the
            // exception leaves call.
            ih.close();
        }
    }
}
