/*
 * Drives the login screen: it restores saved credentials from shared preferences, validates the
 * email, and then takes one of two paths. With a network, it chains background tasks:
 * authentication, then a device check, then either a device update or a device registration. Each
 * task is started from the previous task's onPostExecute, and the chain ends in LoadDataActivity
 * or AdviseActivity. Without a network, it decides from visibility flags cached in the local user
 * table. The fields user, password, deviceID, devicesList and nidDrupal are set by earlier steps
 * and read by later ones, and canClick blocks repeated logins until a path ends or the screen
 * resumes.
 */
package com.brinerex.face.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.application.FaceApplicationConstants;
import com.brinerex.face.components.ClientCreator;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.utils.TimestampUtils;
import com.brinerex.utils.Utils;

import es.brinerex.froid.util.NetworkConnectionChecker;
import es.brinerex.froid.util.dialog.FroidExceptionAlertDialog;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity to fill the authentication data, check the connection to Internet,
 * update the information and redirect to next activity
 */
@ContentView(R.layout.email)
public class EmailActivity extends FaceRoboActivity implements android.view.View.OnClickListener {

    /**
     * Login button; its clicks pass through the canClick guard in onClick, so a second tap while a
     * login is running does nothing.
     */
    @InjectView(R.id.cmdEntrar)
    private Button boton;

    @InjectView(R.id.register_link)
    private TextView registerLink;

    /**
     * Remember-password checkbox. onCreate sets it from "lastUserMemo", and guardarCookie writes
     * it back after a successful login.
     */
    @InjectView(R.id.memo)
    private CheckBox memo;

    @InjectView(R.id.email_text)
    private EditText email;

    @InjectView(R.id.password_text)
    private EditText password_text;

    @InjectView(R.id.ayuda)
    private ImageView ayuda;

    @InjectView(R.id.lost_password_link)
    private TextView recuperarContrasena;

    @InjectView(R.id.version_name)
    private TextView versionName;


    /**
     * One builder shared by every alert in this activity. dialogEmail holds the most recently
     * created dialog so that the button listeners can dismiss it.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialogEmail;

    /**
     * Opened in onCreate and closed together with both database handles in onDestroy. The handles
     * serve the offline lookup and the cached per-user visibility flags.
     */
    private FaceOpenHelper helper;
    public SQLiteDatabase readableDatabase;
    public SQLiteDatabase writableDatabase;

    /**
     * Keeps across launches the last user, the optional saved password, the remember flag, the
     * session cookie and the "registered" flag.
     */
    @Inject
    private SharedPreferences settings;

    /**
     * Assigned from the form in tryToAuthenticate and read later by the background tasks,
     * goToActivity and redirectionUser, so it must be set before any of them runs.
     */
    private String user;
    private String password;
    /**
     * Node id of this device's entry in the server list. processJsonObject sets it only when an
     * entry's phone id equals deviceID; otherwise it keeps its previous value. afterCheckDevicesOK
     * passes it to the update task.
     */
    private String nidDrupal;
    /**
     * Pairs of phone id and "activo" state from the last device check. parearDispositivos rebuilds
     * it, and afterCheckDevicesOK matches deviceID against it.
     */
    List<BasicNameValuePair> devicesList;

    private TelephonyManager telephonyManager;
    /**
     * configureDataDevice fills it with the telephony id, a lowercased MAC address, or a fixed
     * label when neither is available.
     */
    private String deviceID = "";
    private String androidVersion;
    private String deviceModel;
    private String appVersion;

    /**
     * False while a login attempt is in flight. Every failure or warning path sets it back to
     * true, and so does onResume.
     */
    private boolean canClick = true;

    /**
     * Underlines the lost password and register links
     */
    private void applyUnderlineTextViews(){
        // The span runs from 0 to the full length, so the whole label is underlined, not just part
        // of it.
        SpannableString spannableRecoveryPassword = new SpannableString(getText(R.string.lost_password_text));
        spannableRecoveryPassword.setSpan(new UnderlineSpan(), 0, spannableRecoveryPassword.length(), 0);
        recuperarContrasena.setText(spannableRecoveryPassword);

        SpannableString spannableRegister = new SpannableString(getText(R.string.register_text));
        spannableRegister.setSpan(new UnderlineSpan(), 0, spannableRegister.length(), 0);
        registerLink.setText(spannableRegister);
    }

    /**
     * On create the widgets and database
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One listener serves four widgets; onClick tells them apart by view id.
        boton.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        recuperarContrasena.setOnClickListener(this);
        ayuda.setOnClickListener(this);
        // Device data is gathered here, before any click can start the device-check tasks that
        // read it.
        configureDataDevice();
        applyUnderlineTextViews();

        //Add to set the version name
        try {
            // If the package lookup throws, the exception is only logged and the label keeps its
            // layout text.
            String app_ver = "versión " + this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionName.setText(app_ver);
        } catch (Exception e) {
            Log.v("EmailActivity", e.getMessage());
        }

        //Declares the AlertDialog
        builder = new AlertDialog.Builder(EmailActivity.this);
        //Opens and get the base access
        helper = new FaceOpenHelper(getApplicationContext());
        // The database must exist before the readable and writable handles are requested. Both
        // handles stay open for the activity's lifetime and are shared by all queries below.
        helper.createDataBaseIfNecessary();
        readableDatabase = helper.getReadableDatabase();
        writableDatabase = helper.getWritableDatabase();
        //Load preferences
        String user;
        // The checkbox mirrors the stored flag and defaults to unchecked when the key has never
        // been written.
        boolean memoValue =  settings.getBoolean("lastUserMemo", false);
        if (memoValue) {
            memo.setChecked(true);
        } else {
            memo.setChecked(false);
        }
        // A null or empty stored value leaves the field as the layout defines it. The stored
        // password is non-empty only if the remember box was checked at the last successful login.
        user = settings.getString("lastUser", null);
        if (user != null && !user.equals("")) {
            email.setText(user);
        }
        String pass =  settings.getString("lastUserPassword", null);
        if (pass != null && !pass.equals("")) {
            password_text.setText(pass);
        }
    }

    /**
     * Sets the data of  device
     */
    private void configureDataDevice() {
        // getDeviceId is called inside the try, so any exception it throws, for example from a
        // missing permission, ends with deviceID set to "Unknown".
        telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        try {
            if (telephonyManager.getDeviceId() == null || "".equals(telephonyManager.getDeviceId())) {
                // SDK levels above 8 read a hardware address through NetworkInterface; level 8 and
                // below get the fixed "FROYO" label instead.
                if (android.os.Build.VERSION.SDK_INT > 8) {
                    // The MAC is lowercased, so "0A:1B:2C:3D:4E:5F" becomes "0a:1b:2c:3d:4e:5f".
                    // An empty result, meaning no interface reported an address, maps to
                    // "Unknown_PostFroyo".
                    deviceID = getMACAddress(null).toLowerCase();
                    if ("".equals(deviceID)) {
                        deviceID = "Unknown_PostFroyo";
                    }
                } else {
                    deviceID = "FROYO";
                }
            } else {
                deviceID = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            deviceID = "Unknown";
        }
        // These three values and deviceID make up the JSON bodies of the device registration and
        // update requests.
        androidVersion = android.os.Build.VERSION.RELEASE;
        deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // The fallback keeps appVersion non-null for the request bodies built later.
            appVersion = "unknown";
        }
    }

    /**
     * Only post FROYO
     * @param interfaceName name of the interface to read, or null for any
     * @return a MAC (Media Access Control) address
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getMACAddress(String interfaceName) {
        String macaddress = "";

        try {
            // With a null name, every interface is visited and the last one that has a hardware
            // address wins. With a name, only the interface matching it case-insensitively is
            // read.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac != null) {
                    StringBuilder buf = new StringBuilder();
                    for (int idx = 0; idx < mac.length; idx++) {
                        // Each byte becomes two uppercase hex digits plus a colon. A six-byte
                        // address gives 18 characters; removing the trailing colon below leaves
                        // the usual 17.
                        buf.append(String.format("%02X:", mac[idx]));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macaddress = buf.toString();
                }
            }
        } catch(Exception e) {
            // On any failure, macaddress keeps whatever was built so far, possibly the empty
            // string, and the caller handles the empty case.
            Log.e("TAG", e.getStackTrace().toString());
        }
        Log.e("TAG", macaddress);
        return macaddress;
    }

    /**
     * On destroy the application, close the database
     */
    @Override
    protected void onDestroy() {
        // helper is null only if onCreate never reached its assignment. The two handles are closed
        // before the helper that produced them.
        if (helper != null) {
            writableDatabase.close();
            readableDatabase.close();
            helper.close();
        }
        super.onDestroy();
    }

    /**
     *
     * @param menu the menu
     * @return always true
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the options menu has nothing to show.
        return true;
    }

    /**
     *
     * @param v the view
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmdEntrar: {
                // The flag is cleared before starting, so a double tap cannot launch two
                // authentication chains. The end of each path, or onResume, restores it.
                if (canClick) {
                    canClick = false;
                    tryToAuthenticate();
                }
                break;
            }
            case R.id.ayuda: {
                // Help and password-recovery taps are only logged to analytics before navigating;
                // they do not touch canClick.
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_HELP);
                showHelp();
                break;
            }
            case R.id.lost_password_link: {
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PASSWORD_RECOVERY);
                goToBrowserLostPassword();
                break;
            }
            case R.id.register_link: {
                // Registration needs a connection, so availability is checked here before the
                // register screen opens.
                if (NetworkConnectionChecker.isNetworkAvailable(this)) {
                    goToRegisterActivity();
                } else {
                    Toast.makeText(this, "No puede registrarse al no haber conexión", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Opens the lost password page in the browser
     */
    private void goToBrowserLostPassword() {
       // Hands the recovery page to whatever app handles ACTION_VIEW for that address.
       Intent browserIntent = new Intent(Intent.ACTION_VIEW,
               Uri.parse("https://service-portal.example/user/password"));
       startActivity(browserIntent);
    }

    /**
     * Verifies the data on the login window before trying to validate
     */
    private void tryToAuthenticate() {
        boolean connection;
        // Invalid or empty input skips both the network and the offline path and shows an alert
        // instead.
        if (validEmail(email.getText().toString())) {
            user = email.getText().toString();
            password = password_text.getText().toString();
            // The network state and the remember-password choice are both sent to analytics before
            // branching.
            connection = NetworkConnectionChecker.isNetworkAvailable(this);
            //Log the result to flurry
            Map<String, String> conexion = new HashMap<String, String>();
            conexion.put("Conexion", connection ? "Activo" : "Inactivo");
            conexion.put("Recordar pass", memo.isChecked() ? "Si" : "No");
            FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_LOGIN, conexion);
            //If there is connection getting the cookie
            if (connection) {
                // The credentials are copied into the task, so editing the form afterwards does
                // not change the request being sent.
                AutentificacionDeUsuarioAsyncTask autentificacion = new AutentificacionDeUsuarioAsyncTask(user, password, this);
                autentificacion.execute();
            } else {
                //Not connection, only after the first login
                Cursor noConectivityCursor;
                String columns[] = {"_id", "userMail", "asociations_visibility", "content_visibility"};
                String selection = "userMail = ?";
                String[] selectionArgs = {user};
                // Offline, only a user who logged in online before has a row here. In this
                // projection, column 2 is the associations flag and column 3 is the content flag.
                noConectivityCursor = readableDatabase.query(FaceDatabaseContract.User.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
                noConectivityCursor.moveToFirst();
                // moveToFirst on an empty result does not throw, so the count is checked before
                // any getInt reads the row.
                if (noConectivityCursor.getCount() == 0) {
                    //This is not an user
                    showWarningNoConnection();

                } else {
                    //Checks if we can login
                    if (noConectivityCursor.getInt(2) == 1  && noConectivityCursor.getInt(3) == 1 ) {
                        // Both flags are 1, so the cached data may be used, subject to the
                        // staleness check in handleNoConnection.
                        noConectivityCursor.close();
                        handleNoConnection();
                    } else {
                        // Reached when the flags are not both 1. If neither is set, the user gets
                        // the same warning as an unknown user. If exactly one is set, for example
                        // associations 1 and content 0, the user goes to AdviseActivity.
                        if ( noConectivityCursor.getInt(2) != 1  && noConectivityCursor.getInt(3) != 1 ) {
                            showWarningNoConnection();
                        } else {
                            noConectivityCursor.close();
                            goToActivity(AdviseActivity.class);
                        }
                    }
                }
                // Closes the cursor on the branches that left it open: the empty result and the
                // neither-flag warning.
                if ( noConectivityCursor != null && ! noConectivityCursor.isClosed() ) {
                    noConectivityCursor.close();
                }
            }
        } else {
            // The message and button are set on the shared builder and a new dialog is created
            // from it. canClick is restored because no request was made.
            builder.setMessage("No es un email o está vacio.").setTitle("Atención").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialogEmail.dismiss();
                }
            });
            dialogEmail = builder.create();
            dialogEmail.show();
            canClick = true;
        }
    }

    /**
     * No connection: warns if the local data is outdated, otherwise loads it
     */
    private void handleNoConnection() {
        // Either exception is logged to analytics and leaves date null, so a failed check falls
        // through to loading the cached data.
        TimestampUtils utils = null;
        String date = null;
        try {
            utils = new TimestampUtils();
            // A non-null result is shown to the user as the last update time, and the user chooses
            // whether to continue. Null goes straight to LoadDataActivity.
            date = utils.queryIfDatabaseOutdatedSinceTime(FaceApplicationConstants.TIME_HOURS_WARNING_OUTDATED, this);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Map<String, String> conexion = new HashMap<String, String>();
            conexion.put("InterruptedException", e.getMessage());
            FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_ERROR_EXCEPTION, conexion);
        } catch (ParseException e) {
            e.printStackTrace();
            Map<String, String> conexion = new HashMap<String, String>();
            conexion.put("ParseException", e.getMessage());
            FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_ERROR_EXCEPTION, conexion);
        }
        if (date != null) {
            showWarningOutdated(date);
        } else {
            goToActivity(LoadDataActivity.class);
        }
    }

    /**
     * Sends the username the next activity via intent
     *
     * @param activity the activity to open
     */
    private void goToActivity(Class<?> activity) {
        // Every target screen receives the current email under the "user" extra.
        Intent load = new Intent(EmailActivity.this, activity);
        load.putExtra("user", user);
        startActivity(load);
    }

    /**
     * Go to register activity
     */
    private void goToRegisterActivity(){
        // Opened without extras, unlike the screens reached through goToActivity.
        Intent pantallaPrincipal = new Intent(EmailActivity.this,RegisterActivity.class);
        this.startActivity(pantallaPrincipal);
    }

    /**
     * Help screen with information about the inputs
     */
    private void showHelp(){
        Intent pantallaPrincipal = new Intent(EmailActivity.this, RegisterHelpActivity.class);
        this.startActivity(pantallaPrincipal);
    }

    /**
     * Alerts the user the need for a connection
     */
    private void showWarningNoConnection() {
        // Used both for an email with no local row and for a row whose two flags are both unset.
        builder.setMessage("La primera vez que inicia sesión con un usuario necesita conexión a internet.").setTitle("Atención").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialogEmail.dismiss();
            }
        });
        dialogEmail = builder.create();
        dialogEmail.show();
        // canClick is restored so the user can retry once a connection is available.
        canClick = true;
    }

    /**
     * Start a dialog to informing the user of the date of the last check for data
     * @param lastDateUpdate Last update
     */
    private void showWarningOutdated(String lastDateUpdate) {
        String message = "No dispone de conexión. Tenga en cuenta que puede consultar información desactualizada. Ultima actualización: " + lastDateUpdate;
        // The negative button only dismisses. "Continuar" opens LoadDataActivity with the cached
        // data despite the warning.
        builder.setMessage(message).setTitle("Aviso").setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogEmail.dismiss();
            }
        }).setPositiveButton("Continuar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                goToActivity(LoadDataActivity.class);
            }
        });
        // canClick is restored before the dialog shows, so the user can also retry the login
        // instead of continuing.
        canClick = true;
        dialogEmail = builder.create();
        dialogEmail.show();
        // Each time the staleness warning is shown, an analytics event records it.
        FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_INFO_DB_OUTDATED);
    }

    /**
     * Checks that the text has the form of a mail.
     *
     * @param mail the email
     * @return true if the email has the correct format
     */
    private boolean validEmail(String mail) {
        Pattern patron = Patterns.EMAIL_ADDRESS;
        // matches() requires the whole string to fit the platform email pattern. An empty string
        // fails, so the empty case needs no separate check.
        return patron.matcher(mail).matches();
    }

    /**
     * Fires a error message after a unsuccessful login attempt
     */
    public void afterUserAutenticationFail() {
        // Shown only for the "NO" result, which comes from a rejected login or a 401 status.
        FroidExceptionAlertDialog authenticationFailureDialog = new FroidExceptionAlertDialog(this, getString(R.string.authentication_error));
        authenticationFailureDialog.show();
    }

    /**
     * Checks that the device is allowed to access
     */
    private void afterUserAutenticationOK() {
        // Connectivity is checked again because it may have dropped during authentication. If it
        // has, the login button is re-enabled.
        if (NetworkConnectionChecker.isNetworkAvailable(this)) {
            new ComprobarDispositivoAsyncTask(this).execute();
        } else {
            Toast.makeText(this, "Conexión no disponible", Toast.LENGTH_LONG).show();
            canClick = true;
        }
    }

    /**
     * Register the asociation
     * @param user Username
     * @param asociations Associations can be visualized
     */
    private void guardaDatosUsuarioAsociations(String user, boolean asociations) {
        // Looks the user up by email. A missing row is inserted with content visibility false, so
        // both flags exist for later reads; for example, a new user with associations true becomes
        // (user, 1, 0). An existing row only has its associations flag changed.
        Cursor userCursor = readableDatabase.rawQuery("select _ID from user where userMail = ?", new String[]{user});
        userCursor.moveToFirst();
        if (userCursor.getCount() == 0) {
            ContentValues valores = new ContentValues();
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_USER, user);
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_ASOCIATIONS_VISIBILITY, asociations);
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_CONTENT_VISIBILITY, false);
            writableDatabase.insert(FaceDatabaseContract.User.TABLE_NAME, null, valores);
        } else {
            ContentValues valores = new ContentValues();
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_USER, user);
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_ASOCIATIONS_VISIBILITY, asociations);
            // The row is addressed by the _ID just read from the cursor.
            this.writableDatabase.update(FaceDatabaseContract.User.TABLE_NAME, valores, "_ID = " + userCursor.getInt(0), null);
        }
        userCursor.close();
    }

    /**
     * Register the content visibility
     * @param user Username
     * @param content Content can be visualized
     */
    private void guardaDatosUsuarioContent(String user, boolean content) {
        // Works like guardaDatosUsuarioAsociations but for the content flag. New rows get
        // associations false, and existing rows keep their associations value.
        Cursor userCursor = readableDatabase.rawQuery("select _ID from user where userMail = ?", new String[]{user});
        userCursor.moveToFirst();
        if (userCursor.getCount() == 0) {
            ContentValues valores = new ContentValues();
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_USER, user);
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_CONTENT_VISIBILITY, content);
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_ASOCIATIONS_VISIBILITY, false);
            writableDatabase.insert(FaceDatabaseContract.User.TABLE_NAME, null, valores);
        } else {
            ContentValues valores = new ContentValues();
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_USER, user);
            valores.put(FaceDatabaseContract.User.COLUMN_NAME_CONTENT_VISIBILITY, content);
            this.writableDatabase.update(FaceDatabaseContract.User.TABLE_NAME, valores, "_ID = " + userCursor.getInt(0), null);
        }
        userCursor.close();
    }

    /**
     * After checks the device
     */
    private void afterCheckDevicesOK() {
        // An empty id would be compared under the label "Blank" against the server list.
        if ("".equals(deviceID)) {
            deviceID = "Blank";
        }
        // BasicNameValuePair equality compares both name and value, so an entry matches only with
        // the exact values "Si"/"si" or "No"/"no". A device that is absent from the list, or
        // listed with any other state value, takes the registration branch.
        if (devicesList.contains(new BasicNameValuePair(deviceID, "Si")) || devicesList.contains(new BasicNameValuePair(deviceID, "si"))) {
            // An allowed device stores content visibility true; the update task then refreshes its
            // record and redirects.
            guardaDatosUsuarioContent(user, true);
            new UpdateDataDeviceAsyncTask().execute(nidDrupal);
        } else {
            if (devicesList.contains(new BasicNameValuePair(deviceID, "No")) || devicesList.contains(new BasicNameValuePair(deviceID, "no"))) {
                //If the device exists and it's not valid we can not access
                guardaDatosUsuarioContent(user, false);
                // A known but disallowed device keeps content false, so redirectionUser will send
                // the user to AdviseActivity.
                new UpdateDataDeviceAsyncTask().execute(nidDrupal);
            } else {
                //Save the current device
                guardaDatosUsuarioContent(user, false);
                // An unknown device is registered with its permitted field set to "No". On success
                // the add task opens AdviseActivity.
                new AnnadeDeviceAsyncTask(this).execute();
            }
        }
    }

    /**
     * Reads the two flags cached for the current user by the login and device steps. Both 1 opens
     * LoadDataActivity; any other combination opens AdviseActivity. A row exists at this point
     * because generarCookie called guardaDatosUsuarioAsociations before the device check.
     */
    private void redirectionUser() {
        boolean content;
        boolean asociations;

        // Here column 1 is content and column 2 is associations, the reverse of the offline query
        // in tryToAuthenticate.
        Cursor userCursor = readableDatabase.rawQuery("select _ID, content_visibility, asociations_visibility from user where userMail  = ?", new String[]{user});

        userCursor.moveToFirst();

        if (1 == userCursor.getInt(1)) {
            content = true;
        } else {
            content = false;
        }

        if (1 == userCursor.getInt(2)) {
            asociations = true;
        } else {
            asociations = false;
        }

        // The cursor is closed before navigating because only the two booleans are needed
        // afterwards.
        userCursor.close();

        if (asociations && content) {
            Intent load = new Intent(EmailActivity.this, LoadDataActivity.class);
            load.putExtra("user", user);
            startActivity(load);
        } else {
            Intent load = new Intent(EmailActivity.this, AdviseActivity.class);
            load.putExtra("user", user);
            startActivity(load);
        }

    }

    private void changePasswordPopup() {
        // Shown for the "CHANGE" result; in that case no cookie or user data was stored during
        // authentication.
        builder.setMessage("La contraseña ha caducado. Visite www.service-portal.example para reestablecerla.").setTitle("Información").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialogEmail.dismiss();
            }
        });
        dialogEmail = builder.create();
        dialogEmail.show();
        canClick = true;
    }

    /**
     * Background task to add the device in drupal
     */
    private class AnnadeDeviceAsyncTask extends AsyncTask<String, Void, Boolean> {

        private static final String LOG_TAG = "AnnadeDeviceAsyncTask";

        /**
         * Non-cancelable progress dialog, shown for the whole duration of the registration
         * request.
         */
        private final ProgressDialog dialog;
        private final ClientCreator client;
        public Context context ;

        /**
         * The activity passed in supplies both the toast context and the context for the
         * AdviseActivity intent.
         */
        public AnnadeDeviceAsyncTask(RoboActivity idContext) {
            context=idContext;
            dialog = new ProgressDialog(idContext);
            client = new ClientCreator();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Añadiendo dispositivo...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Any exception, whether JSON, protocol or I/O, leaves the result false. That shows
            // the error toast and re-enables login.
            Boolean result = false;
            try {
                result = enviaPOST();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error añadiendo dispositivo", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed only if still showing, so a dialog already closed with the
            // window is not dismissed twice.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result) {
                // Even a successful registration leads to AdviseActivity, since the new entry is
                // created with permitted "No".
                Intent load = new Intent(context, AdviseActivity.class);
                load.putExtra("user", user);
                startActivity(load);
            } else {
                Toast.makeText(context, "Error al Registrar Dispositivo", Toast.LENGTH_LONG).show();
                canClick = true;
            }
        }

        /**
         * Sends one registered device. Asked to validate
         * @return true if the device has been registered
         * @throws JSONException
         * @throws ClientProtocolException
         * @throws IOException
         */
        private Boolean enviaPOST() throws JSONException, ClientProtocolException, IOException {
            // The body is built by concatenation, so each value is inserted as written. If a value
            // breaks the JSON syntax, for example a quote in the model name, new JSONObject below
            // throws JSONException, and doInBackground turns that into false.
            String texto = "{"
                    + "\"title\":\"" + user + "\", "
                    + "\"type\":\"dispositivos_permitidos\", "
                    + "\"field_identificador_tel_fono\":{\"und\":[{\"value\":\"" + deviceID + "\",\"format\":null,\"safe_value\":\"" + deviceID + "\"}]}, "
                    + "\"field_dispositivo_permitido\":{\"und\":[{\"value\":\"No\",\"format\":null,\"safe_value\":\"No\"}]},"
                    + "\"field_versi_n_android\":{\"und\":[{\"value\":\"" + androidVersion + "\",\"format\":null,\"safe_value\":\"" + androidVersion + "\"}]},"
                    + "\"field_modelo_de_tel_fono\":{\"und\":[{\"value\":\"" + deviceModel + "\",\"format\":null,\"safe_value\":\"" + deviceModel + "\"}]},"
                    + "\"field_versi_n_facemovil\":{\"und\":[{\"value\":\"" + appVersion + "\",\"format\":null,\"safe_value\":\"" + appVersion + "\"}]}"
                    + "}";

            // crearCliente is called before getClienteHTTP, the same order every request in this
            // activity follows.
            client.crearCliente();
            JSONObject json = new JSONObject(texto);
            HttpPost peticion = new HttpPost(FaceApplicationConstants.BASE_URL + FaceApplicationConstants.ADD_DEVICES_URL);

            StringEntity se = new StringEntity(json.toString());
            peticion.setEntity(se);
            peticion.setHeader("Accept", "application/json");
            peticion.setHeader("Content-Type", "application/json");
            // Sends the session cookie saved by guardarCookie, or an empty string if none was ever
            // stored.
            peticion.addHeader("Cookie",settings.getString("cookie", ""));
            HttpResponse respuesta = client.getClienteHTTP().execute(peticion);

            // Only status 200 counts as success; 401 and every other status return false.
            if (respuesta.getStatusLine().getStatusCode() == 200) {
                return true;
            } else if (respuesta.getStatusLine().getStatusCode() == 401) {
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Background task for user authentication.
     */
    private class AutentificacionDeUsuarioAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Endpoint fixed for the lifetime of the task, built from the shared base URL.
         */
        private final String URI = FaceApplicationConstants.BASE_URL + FaceApplicationConstants.AUTENTICATION_URL;
        private final String TAG = "<------->";

        private final String username;
        private final String password;
        private final Context contexto;
        /**
         * autenticacion fills it and envioPost turns it into the JSON body. An AsyncTask instance
         * runs once, so the list holds just the two credentials.
         */
        private final List<NameValuePair> parametros = new ArrayList<NameValuePair>();
        private final ProgressDialog dialog;
        private final ClientCreator cliente;

        /**
         * Creates a new background task for user authentication.
         *
         * @param usuario  Username for authentication
         * @param password Password for authentication
         */
        public AutentificacionDeUsuarioAsyncTask(String usuario, String password, Context contexto) {
            // The progress dialog is created on the calling thread with the given context, before
            // execute is called.
            this.dialog = new ProgressDialog(contexto);
            this.username = usuario;
            this.password = password;
            this.contexto = contexto;
            this.cliente = new ClientCreator();
        }

        protected void onPreExecute() {
            dialog.setMessage("Autenticando...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... sesionID) {
            // Stays null whenever anything throws, and onPostExecute treats null as a generic
            // access error.
            String cookie = null;
            try {
                cookie = autenticacion(username, password);
            } catch (Exception e) {
                Log.e(TAG, "Error accediendo a la aplicación. Inténtelo un poco más tarde " + username, e);
                //Flurry code
                Map<String, String> causa = new HashMap<String, String>();
                // Concatenating with "" turns a missing cause into the text "null" instead of
                // throwing.
                causa.put("Causa", e.getCause() + "");
                causa.put("Traza:", e.toString());
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_OTHER_ERROR, causa);
            }
            return cookie;
        }

        @Override
        protected void onPostExecute(String cookie) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            //check the cookie
            if (cookie != null) {
                // The result is null, "NO", "CHANGE" or a cookie, and the three checks exclude
                // each other. On the cookie path canClick stays false, because the device check
                // continues the chain.
                if (!cookie.equals("NO") && !cookie.equals("CHANGE")) {
                    guardarCookie(cookie);
                    afterUserAutenticationOK();
                }
                if (cookie.equals("NO")) {
                    afterUserAutenticationFail();
                    FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_LOGIN_FAIL);
                    canClick = true;
                }
                if (cookie.equals("CHANGE")) {
                    changePasswordPopup();
                    FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_CHANGE_PASSWORD);
                    canClick = true;
                }
            } else {
                Toast dialogo = Toast.makeText(contexto, "Se ha producido un problema al intentar acceder a la aplicacion\nIntentelo de nuevo", Toast.LENGTH_LONG);
                dialogo.show();
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_OTHER_ERROR);
                canClick = true;
            }
        }

        /**
         * Authentication service.
         *
         * @param usuario the username
         * @param password the password
         * @return the cookie
         * @throws ClientProtocolException
         * @throws JSONException
         * @throws IOException
         */
        private String autenticacion(String usuario, String password) throws ClientProtocolException, JSONException, IOException {
            parametros.add(new BasicNameValuePair("username", usuario));
            parametros.add(new BasicNameValuePair("password", password));

            JSONObject jsonPost = envioPost();

            // Any exception from the request or from parsing propagates to doInBackground, which
            // then returns null.
            return generarCookie(jsonPost);
        }

        /**
         * Create the new cookie and save the user info and asociations
         * @param jsonPost the login response
         * @return the cookie
         * @throws JSONException
         */
        private String generarCookie(JSONObject jsonPost) throws JSONException {
            StringBuffer cookie = new StringBuffer();
            if (jsonPost != null) {
                // Checked first because the synthetic 401 body from envioPost holds only
                // session_name, and reading "user" from it would throw.
                if (jsonPost.getString("session_name").equals("no")) {
                    return "NO";
                } else if (!jsonPost.getJSONObject("user").getString("force_password_change").equals("1")) {
                    // The cookie takes the form "session_name=sessid"; for example, name "SESSab"
                    // and id "x1" give "SESSab=x1", which is the value later sent in Cookie
                    // headers.
                    cookie.append(jsonPost.getString("session_name"));
                    cookie.append("=");
                    cookie.append(jsonPost.getString("sessid"));
                    JSONObject jsonUser = new JSONObject(jsonPost.getString("user"));
                    //Get the field_nombre to check if is activated
                    JSONArray values = jsonUser.getJSONObject("field_nombre").getJSONArray("und");
                    String nombre = null;
                    // When several entries carry a value, the last one overwrites the earlier
                    // ones.
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject obj = values.getJSONObject(i);
                        if (obj.has("value")) {
                            nombre = obj.getString("value");
                        }

                    }
                    //If name field exists mark the account as activated
                    SharedPreferences.Editor preferenceEditor = settings.edit();
                    // A missing name or "NoActivado" leaves the stored flag as it was; nothing
                    // here ever clears it.
                    if (nombre != null && !nombre.equals("NoActivado")) {
                        preferenceEditor.putBoolean("registered",true);
                        preferenceEditor.commit();
                    }
                    String asociaciones = jsonUser.getString("group_audience");
                    // "[]" means no subscriptions. Otherwise only the first entry under "und"
                    // decides, and a state of 1 marks associations visible.
                    if (asociaciones != null && !asociaciones.equals("[]")) //The object has 'und' and inside all the data about the subscriptions
                    {
                        JSONObject interior = new JSONObject(jsonUser.getString("group_audience"));
                        JSONArray asocInterior = new JSONArray(interior.getString("und"));
                        JSONObject interiorInterior = new JSONObject(asocInterior.getJSONObject(0).toString());
                        if (interiorInterior.getInt("state") == 1) {
                            guardaDatosUsuarioAsociations(user, true);
                        } else {
                            guardaDatosUsuarioAsociations(user, false);
                        }
                    } else {
                        guardaDatosUsuarioAsociations(user, false);
                    }
                    return cookie.toString();
                } else {
                    return "CHANGE";
                }
            }
            // A null response, meaning a status other than 200 or 401 in envioPost, produces null,
            // which is reported as a generic error.
            return null;
        }

        /**
         * Sends a POST request to the corresponding web service URI.
         *
         * @return a JSONObject with the answer of the request
         * @throws JSONException
         * @throws ClientProtocolException
         * @throws IOException
         */
        private JSONObject envioPost() throws JSONException, ClientProtocolException, IOException {
            cliente.crearCliente();
            JSONObject json = new JSONObject();
            // Builds a flat object with the keys "username" and "password" taken from parametros.
            for (NameValuePair value : parametros) {
                json.put(value.getName(), value.getValue());
            }
            HttpPost peticion = new HttpPost(URI);
            StringEntity se = new StringEntity(json.toString());
            peticion.setEntity(se);
            peticion.setHeader("Accept", "application/json");
            peticion.setHeader("Content-Type", "application/json");
            HttpResponse respuesta = cliente.getClienteHTTP().execute(peticion);

            if (respuesta.getStatusLine().getStatusCode() == 200) {
                return Utils.parseObjectResponse(respuesta);
            } else if (respuesta.getStatusLine().getStatusCode() == 401) {
                // A 401 is mapped to a synthetic body, so generarCookie returns "NO" instead of
                // the task failing.
                return new JSONObject("{\"session_name\":\"no\"}");
            }
            return null;
        }

        /**
         * Wrote the cookie to preferences
         *
         * @param cookie the cookie
         */
        private void guardarCookie(String cookie) {
            SharedPreferences.Editor preferenceEditor = settings.edit();
            preferenceEditor.putString("cookie", cookie);
            // Stores the email field's current text, which onCreate puts back into the form on the
            // next launch.
            preferenceEditor.putString("lastUser", email.getText().toString());
            if (memo.isChecked()) {
                // The password is written only when the remember box is checked. Otherwise an
                // empty string replaces any earlier one, and onCreate then leaves the field blank.
                preferenceEditor.putString("lastUserPassword", password);
                preferenceEditor.putBoolean("lastUserMemo", true);
            } else {
                preferenceEditor.putString("lastUserPassword", "");
                preferenceEditor.putBoolean("lastUserMemo", false);
            }
            preferenceEditor.commit();
        }
    }

    /**
     * Background task to check if the device is allowed.
     */
    private class ComprobarDispositivoAsyncTask extends AsyncTask<String, Void, Boolean> {

        RoboActivity context ;
        /**
         * Set only when an exception is caught. A non-200 response returns false without setting
         * it.
         */
        private String messageError;

        private final ProgressDialog dialog;
        public ComprobarDispositivoAsyncTask(RoboActivity contexto) {
            context=contexto;
            dialog = new ProgressDialog(contexto);
        }

        protected void onPreExecute() {
            dialog.setMessage("Comprobando dispositivo...");
            dialog.setCancelable(false);
            dialog.show();
        }

        protected Boolean doInBackground(String... params) {
            Boolean res = false;
            try {
                // Each of the three caught exception types gives the same user message and leaves
                // res false.
                res = envioGet();
            } catch (ClientProtocolException e) {
                Log.e("ComprobarDispositivo", e.getMessage());
                messageError="Error de conexión al comprobar si el dispositivo es válido";
            } catch (JSONException e) {
                Log.e("ComprobarDispositivo", e.getMessage());
                messageError="Error de conexión al comprobar si el dispositivo es válido";
            } catch (IOException e) {
                Log.e("ComprobarDispositivo", e.getMessage());
                messageError="Error de conexión al comprobar si el dispositivo es válido";
            }
            return res;
        }

        protected void onPostExecute(Boolean success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (success) {
                // Success means the server list was read and parsed, not that the device is
                // allowed; afterCheckDevicesOK makes that decision.
                afterCheckDevicesOK();
            } else {
                Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
                canClick = true;
            }
        }

        /**
         * GET request to check if the device is allowed
         * @return true if the device list was read
         * @throws JSONException
         * @throws ClientProtocolException
         * @throws IOException
         */
        private Boolean envioGet() throws JSONException, ClientProtocolException, IOException {
            ClientCreator cliente = new ClientCreator();
            cliente.crearCliente();
            String URL = FaceApplicationConstants.BASE_URL + FaceApplicationConstants.CHECK_DEVICES_URL + URLEncoder.encode(user, "UTF-8");
            HttpGet peticion = new HttpGet(URL);
            peticion.setHeader("Accept", "application/json");
            peticion.setHeader("Content-Type", "application/json");
            HttpResponse respuesta = cliente.getClienteHTTP().execute(peticion);

            // Unlike the add and update requests, this GET carries no Cookie header.
            if (respuesta.getStatusLine().getStatusCode() == 200) {
                return parsearDispositivos(respuesta);
            } else if (respuesta.getStatusLine().getStatusCode() == 401) {
                return false;
            }
            return false;
        }

        /**
         * Parse the JSON and fill the list of the user's devices
         * @param res the resposne from the server
         * @return true once the list has been filled
         * @throws IllegalStateException
         * @throws IOException
         * @throws JSONException
         */
        private Boolean parsearDispositivos(HttpResponse res) throws IllegalStateException, IOException, JSONException {
            JSONArray json = Utils.parseArrayResponse(res);
            // The list is replaced on each parse, so entries from an earlier attempt are dropped,
            // while nidDrupal is not reset.
            devicesList = new ArrayList<BasicNameValuePair>();
            for (int i = 0; i < json.length(); i++) {
                processJsonObject(json.getJSONObject(i));
            }
            return true;
        }

        /**
         * Object of devices exists
         * @param jsonObject object to process
         * @throws JSONException
         */
        private void processJsonObject(JSONObject jsonObject) throws JSONException {
            // getString throws JSONException when a key is missing. That aborts the whole parse
            // and surfaces as the connection error toast.
            String deviceIDToCheck = jsonObject.getString("id_telefono");
            String state = jsonObject.getString("activo");
            String nid = jsonObject.getString("nid");
            // The match is exact and case-sensitive against the deviceID computed in
            // configureDataDevice.
            if (deviceIDToCheck != null && (deviceIDToCheck.equals(deviceID))) {
                nidDrupal = nid;
            }
            // Every entry is added, including ones for other devices, so afterCheckDevicesOK
            // searches the full list.
            BasicNameValuePair pair = new BasicNameValuePair(deviceIDToCheck, state);
            devicesList.add(pair);
        }
    }

    /**
     * Background task to update the device data in drupal and then redirect the user.
     */
    private class UpdateDataDeviceAsyncTask extends AsyncTask<String, Void, Boolean> {

        private static final String LOG_TAG = "RegisterDataDeviceAsyncTask";
        private final ClientCreator client;

        public UpdateDataDeviceAsyncTask() {
            this.client = new ClientCreator();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            try {
                // params[0] is nidDrupal as passed by afterCheckDevicesOK and may be null.
                result = sendHttpPut(params[0]);

            } catch (ClientProtocolException cpe) {
                Log.e(LOG_TAG, "Error protocol : " + cpe.getMessage());
            } catch (JSONException je) {
                Log.e(LOG_TAG, "Error json: " + je.getMessage());
            } catch (IOException ioe) {
                Log.e(LOG_TAG, "Error connection: " + ioe.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Redirects whatever the PUT returned, so a failed update does not stop the login from
            // completing.
            redirectionUser();
        }

        private Boolean sendHttpPut(String nid) throws JSONException, ClientProtocolException, IOException {
            Boolean result;

            // Without a node id no request is sent and the result is false.
            if (nid != null) {

                // Unlike the registration body, this one carries the nid and omits the phone id
                // and the permitted field.
                String parametros = "{\"title\":\"" + user + "\", "
                        + "\"nid\":\"" + nid + "\", "
                        + "\"type\":\"dispositivos_permitidos\", "
                        + "\"field_versi_n_android\":{\"und\":[{\"value\":\"" + androidVersion + "\",\"format\":null,\"safe_value\":\"" + androidVersion + "\"}]},"
                        + "\"field_modelo_de_tel_fono\":{\"und\":[{\"value\":\"" + deviceModel + "\",\"format\":null,\"safe_value\":\"" + deviceModel + "\"}]},"
                        + "\"field_versi_n_facemovil\":{\"und\":[{\"value\":\"" + appVersion + "\",\"format\":null,\"safe_value\":\"" + appVersion + "\"}]}"
                        + "}";

                client.crearCliente();
                JSONObject json = new JSONObject(parametros);

                // The record is addressed by appending "/" and the nid to the add-devices path;
                // for example, nid "42" appends "/42".
                String URI = FaceApplicationConstants.BASE_URL + FaceApplicationConstants.ADD_DEVICES_URL + "/" + nid;

                HttpPut httpPut = new HttpPut(URI);
                httpPut.setHeader("Accept", "application/json");
                httpPut.setHeader("Content-Type", "application/json");
                httpPut.addHeader("Cookie",settings.getString("cookie", ""));

                httpPut.setEntity(new StringEntity(json.toString()));

                HttpResponse httpResponse = client.getClienteHTTP().execute(httpPut);

                // Any status other than 200 is treated as a failed update, but onPostExecute still
                // redirects.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        }

    }

    @Override
    protected void onResume() {
        // Coming back to this screen, for example with back navigation from a started activity,
        // re-enables the login button, including after paths that never reset it themselves.
        canClick = true;
        super.onResume();
    }
}
