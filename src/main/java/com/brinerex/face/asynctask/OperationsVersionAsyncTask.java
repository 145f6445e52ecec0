package com.brinerex.face.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.brinerex.face.R;
import com.brinerex.face.application.FaceApplicationConstants;
import com.brinerex.face.components.ClientCreator;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.utils.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Establece las operaciones necesarias para indicar de manera correcta al usuario
 * aquellos momentos en los que una versión sea obsoleta o no sea compatible.
 * <p/>
 * De cara al usuario, se le informa de mensajes permitiendo que pueda trabajar con la aplicación o 
 * se le niega el acceso a la aplicación.
 * <p/>
 * Una versión de un listado de productos o de la aplicación puede ser activa, obsoleta o inactiva.
 */
public abstract class OperationsVersionAsyncTask extends AsyncTask<Void, String, Void> {

    private Context context;
    private Integer countMessages;
    private boolean denyAccessApp;

    private FaceOpenHelper helper;
    private SQLiteDatabase writableDatabase;

    /**
     * The server's "estado" number is compared with ordinal(), so the order of these constants
     * must match what the server sends: SHOW_MESSAGE is 0, ACTIVE_VERSION_DATA 1, and so on up to
     * INACTIVE_VERSION_APP 6. Reordering or inserting a constant changes what each number means.
     */
    private enum OperationsVersion {
        // Mostrar un mensaje al usuario
        SHOW_MESSAGE,
        // Estas versiones son de productos
        ACTIVE_VERSION_DATA, OUTDATED_VERSION_DATA, INACTIVE_VERSION_DATA,
        // Estas versiones son de app
        ACTIVE_VERSION_APP, OUTDATED_VERSION_APP, INACTIVE_VERSION_APP
    }

    /**
     * El trabajo se realizará en un contexto
     *
     * @param context
     */
    public OperationsVersionAsyncTask(Context context) {
        this.context = context;
    }

    /**
     * Informa de que se deniega el acceso al usuario en la aplicación.
     */
    protected abstract void denyAccessApp();

    /**
     * Informa que todas las operaciones han finalizado de manera correcta, por lo que se permite
     * el acceso al usuario en la aplicación.
     */
    protected abstract void operationsFinishedOk();

    /**
     * Called once from onPostExecute and again after each dialog is accepted. Only the call that
     * finds no dialog open closes the database and reports the result. For example, with two
     * messages onPostExecute sees 2 and does nothing; the second accept brings the count to 0 and
     * finishes.
     */
    private void handleResult() {
        if (countMessages == 0) {
            writableDatabase.close();
            if (denyAccessApp) {
                denyAccessApp();
            } else {
                operationsFinishedOk();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        countMessages = 0;
        denyAccessApp = false;
        helper = new FaceOpenHelper(context);
        writableDatabase = helper.getWritableDatabase();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        handleResult();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // values[0] is the title and values[1] the message, as passed by the two-argument
        // publishProgress calls.
        showAlertDialog(values[0], values[1]);
        countMessages++;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ClientCreator cliente = new ClientCreator();
        cliente.crearCliente();
        HttpGet peticion = new HttpGet(FaceApplicationConstants.BASE_URL + FaceApplicationConstants.GET_VERSION_PRODUCTS);
        peticion.setHeader("Accept", "application/json");
        peticion.setHeader("Content-Type", "application/json");

        HttpResponse respuesta;
        try {
            respuesta = cliente.getClienteHTTP().execute(peticion);

            // Any status other than 200 handles no entries and leaves countMessages at 0, so
            // onPostExecute grants access.
            if (respuesta.getStatusLine().getStatusCode() == 200) {
                JSONArray array = Utils.parseArrayResponse(respuesta);
                JSONObject obj = null;

                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    // Entries are handled in array order. Once an inactive app version sets
                    // denyAccessApp, the remaining entries are ignored.
                    handleOperationVersion(obj.getInt("estado"), obj.getString("version"), obj.getString("mensaje"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void showAlertDialog(final String title, final String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(R.string.button_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        countMessages--;
                        handleResult();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void handleOperationVersion(int state, String version, String message) throws PackageManager.NameNotFoundException {
        // After access has been denied, no further message, warning or deletion is processed.
        if (!denyAccessApp) {
            // ACTIVE_VERSION_DATA, ACTIVE_VERSION_APP and any unknown state number fall through
            // with no action.
            if (state == OperationsVersion.SHOW_MESSAGE.ordinal()) {
                // An empty message opens no dialog, so it does not hold up completion.
                if (message.length() > 0) {
                    publishProgress(context.getResources().getString(R.string.title_info), message);
                }
            }
            else if (state == OperationsVersion.OUTDATED_VERSION_DATA.ordinal()) {
                // The warning is shown only if at least one stored product belongs to the outdated
                // listing version. With no matching rows, nothing is shown.
                Cursor cursor = writableDatabase.rawQuery("select count(1) from product where version_listado = ?", new String[]{version});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        if (cursor.getInt(0) > 0) {
                            publishProgress(context.getResources().getString(R.string.title_warning), message);
                        }
                    }
                    cursor.close();
                }
            } else if (state == OperationsVersion.INACTIVE_VERSION_DATA.ordinal()) {
                // Products of an inactive listing version are deleted without a message to the
                // user.
                writableDatabase.delete(FaceDatabaseContract.Product.TABLE_NAME, "version_listado = ?", new String[]{version});
            } else if (state == OperationsVersion.OUTDATED_VERSION_APP.ordinal()) {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // Exact string match against the installed versionName. A null versionName never
                // matches.
                if (versionName != null && versionName.equals(version)) {
                    publishProgress(context.getResources().getString(R.string.title_warning), message);
                }
            } else if (state == OperationsVersion.INACTIVE_VERSION_APP.ordinal()) {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (versionName != null && versionName.equals(version)) {
                    publishProgress(context.getResources().getString(R.string.title_warning), message);
                    denyAccessApp = true;
                    // The user table is cleared as well. The dialog is still shown, and the denial
                    // is reported once it is accepted.
                    writableDatabase.delete(FaceDatabaseContract.User.TABLE_NAME, null, null);
                }
            }
        }
    }
}
