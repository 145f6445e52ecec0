/*
 * Base class for fragment screens that offers barcode scanning. scannCode checks for a camera with
 * autofocus, logs a Flurry event and starts the "com.brinerex.face.SCAN" intent for a result.
 * onActivityResult looks the scanned text up in the EAN table and shows a found or not-found
 * dialog made by onCreateDialog. The helper, database and cursor fields are set in
 * onActivityResult and closed at its end.
 */
package com.brinerex.face.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.brinerex.face.R;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.application.FaceApplicationConstants;

public class FaceRoboFragmentActivity extends RoboSherlockFragmentActivity {
    /**
     * onActivityResult runs the lookup only when the returning request carries this code and the
     * result is OK.
     */
    private static final Integer CODE_INTENT_ZXING = 1;
    private FaceOpenHelper helper;
    private SQLiteDatabase readableDatabase;
    private Cursor cursor;

    /**
     * Metodo que VERIFICA COMPATIBILIDAD Y SI ES CORRECTO
     * LANZA zxing para ESCANEAR el CODIGO EAN del proucto.
     */

    public void scannCode() {
        // Both features are required. A device with a camera but no autofocus gets the
        // mensaje_sin_autofocus dialog, and no Flurry event is logged.
        if (getPackageManager().hasSystemFeature("android.hardware.camera") && getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
            //ENVIAR EVENTO A FLURRY CUANDO SE PULSE EL BOTON//
            FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_BARCODE_SCANNER);
            try {
                Intent intent = new Intent("com.brinerex.face.SCAN");
                startActivityForResult(intent, CODE_INTENT_ZXING);

            }
            catch (ActivityNotFoundException e) {
                // Reached when no installed activity handles the scan action. Any other exception
                // is not caught here.
                onCreateDialog(
                    this.getString(R.string.title_info),
                    this.getString(R.string.message_error_zxing)).show();
            }
        }
        else {
            onCreateDialog(
                this.getString(R.string.title_info),
                this.getString(R.string.mensaje_sin_autofocus)).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The database is opened before the request check, so it is also opened for cancelled or
        // unrelated results, and the closing block below runs in every case.
        helper = new FaceOpenHelper(getApplicationContext());
        readableDatabase = helper.getReadableDatabase();

        if (requestCode == CODE_INTENT_ZXING && resultCode == Activity.RESULT_OK) {
            // The scanner puts the decoded text in the "SCAN_RESULT" extra.
            String contents = data.getStringExtra("SCAN_RESULT");
            Log.wtf("BARCODE_SCANNER","Value scanned: " + contents);

            String[] columns = new String[]{"id_ean"};
            String selection = "id_ean=? AND state=?";
            // Values are bound to the placeholders. Scanning "8412345678905" matches rows whose
            // id_ean is that text and whose state is "1", and a row with state "0" counts as not
            // found.
            String[] selectionArgs = new String[]{contents, "1"};

            cursor = readableDatabase.query(FaceDatabaseContract.Ean.TABLE_NAME, columns, selection, selectionArgs,null,null,null);

            // Only the row count matters: zero rows gives the not-found dialog, one or more gives
            // the found dialog.
            int countedItems = cursor.getCount();

            //MOSTRAR ALERTA DE ACUERDO AL RESULTADO DE LA QUERY SOBRE LA DB
            if (countedItems == 0) {
                onCreateDialog(
                    this.getString(R.string.title_alert_product_not_found),
                    this.getString(R.string.product_not_found)).show();
            }
            else{
                onCreateDialog(
                    this.getString(R.string.title_alert_product_found),
                    this.getString(R.string.product_found)).show();
            }
        }

        // The cursor field stays null until a matching scan result has been queried.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.readableDatabase.close();
        this.helper.close();
    }

    /**
     * Builds the dialog without showing it, so every caller calls show(). Its single accept button
     * only dismisses it.
     */
    public AlertDialog onCreateDialog(String titulo, String mensaje) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(mensaje).setTitle(titulo)
            .setPositiveButton(this.getString(R.string.aceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
