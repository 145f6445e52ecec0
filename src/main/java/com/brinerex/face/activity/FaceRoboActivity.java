package com.brinerex.face.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brinerex.face.R;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;

import roboguice.activity.RoboActivity;

/**
 * Activity base que gestiona la sesion de Flurry y el escaneo de codigos EAN.
 */
public class FaceRoboActivity extends RoboActivity {
  /**
   * Checked in onActivityResult. Results with any other request code are ignored here.
   */
  private static final Integer CODE_INTENT_ZXING = 192837465;
  private FaceOpenHelper helper;
  private SQLiteDatabase readableDatabase;
  private Cursor cursor;

  @Override
  protected void onStart() {
    super.onStart();

    try {
      // Class.forName initialises AsyncTask on the calling thread, which is the UI thread in
      // onStart, before any later use. A failure is only printed.
      Class.forName("android.os.AsyncTask");
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    // Every onStart opens a Flurry session that onStop ends. Keep the two calls paired.
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    FlurryAgent.setLogEvents(true);
    FlurryAgent.setLogEnabled(true);
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  /**
   * Metodo que VERIFICA COMPATIBILIDAD Y SI ES CORRECTO
   * LANZA zxing para ESCANEAR el CODIGO EAN del proucto.
   */
  protected void scannCode() {
    // Both camera and autofocus are required. Without either, the no-autofocus message is shown
    // and no scan starts.
    if (getPackageManager().hasSystemFeature("android.hardware.camera") && getPackageManager().hasSystemFeature("android.hardware.camera.autofocus")) {
      try {
        Intent intent = new Intent("com.brinerex.face.SCAN");
        // Any exception from starting the scan, including no activity for the action, shows the
        // scanner error dialog.
        startActivityForResult(intent, CODE_INTENT_ZXING);
      }
      catch (Exception e) {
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

    try {
      // EVENTO EJECUTADO LUEGO DE QUE EL PROCESO DE ESCANEO
      if (requestCode == CODE_INTENT_ZXING && resultCode == Activity.RESULT_OK) {
        // Only an OK result for this request reaches here. A cancelled scan shows nothing.
        helper = new FaceOpenHelper(getApplicationContext());
        readableDatabase = helper.getReadableDatabase();

        String contents = data.getStringExtra("SCAN_RESULT");
        Log.wtf("BARCODE_SCANNER", "Value scanned: " + contents);
        // CONSULTANDO SI EN LA BASE DE DATOS EXISTE ESE CODIGO
        String[] columns = new String[] { "id_ean" };
        String selection = "id_ean=? AND state=?";
        // The scanned text is bound as an argument and never spliced into SQL. A null SCAN_RESULT
        // cannot be bound; it throws and lands in the catch below.
        String[] selectionArgs = new String[] { contents, "1" };

        cursor = readableDatabase.query(FaceDatabaseContract.Ean.TABLE_NAME, columns, selection, selectionArgs, null, null, null);

        // Only zero versus non-zero matters: 0 rows gives the not-found dialog, 1 or more the
        // found dialog.
        int countedItems = cursor.getCount();
        cursor.close();
        helper.close();

        // MOSTRAR ALERTA DE ACUERDO AL RESULTADO DE LA QUERY SOBRE LA DB
        if (countedItems == 0) {
          onCreateDialog(
              this.getString(R.string.title_alert_product_not_found),
              this.getString(R.string.product_not_found)).show();
        }
        else {
          onCreateDialog(
              this.getString(R.string.title_alert_product_found),
              this.getString(R.string.product_found)).show();
        }
      }
    }
    catch (Exception e) {
      // MENSAJE DE ALERTA EN CASO DE ERROR DE PROGRAMACION
      onCreateDialog(
          this.getString(R.string.title_info),
          this.getString(R.string.message_error_zxing)).show();
    }
  }

  /**
   * Overload taking a title and message, not the framework onCreateDialog(int). Callers must call
   * show() on the result, and its single button only dismisses.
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
