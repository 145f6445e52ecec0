/*
 * Runs the sign-up screen: it loads a list of associations into a spinner, checks the form, then
 * drives a chain of background HTTP calls. onCreate starts AsociationsGetAsyncTask, whose result
 * fills the spinner through poblarListaAsociaciones. A button click passes the local checks in
 * onClick and starts CreacionUsuarioAsyncTask; on success, afterCreateOK starts
 * AutentificacionDeUsuario, which stores the session cookie and then starts both AfiliaAsyncTask
 * and AnnadeDeviceAsyncTask, the last of which opens AdviseActivity. The tasks share state through
 * the injected SharedPreferences ("uid", "cookie"), the email field, the device fields filled by
 * configureDataDevice and the local user table.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.application.FaceApplicationConstants;
import com.brinerex.face.components.ClientCreator;
import com.brinerex.face.components.KeyValueListSpinnerAdapter;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.utils.Utils;

import es.brinerex.froid.util.NetworkConnectionChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.registro)
public class RegisterActivity extends FaceRoboSherlockActivity implements View.OnClickListener {

	/**
	 * Tag for most log calls here; a few calls use literal tags instead.
	 */
	private static final String LOG_TAG = "RegistroActivity";

	/** Alertas */
	private AlertDialog.Builder builder;
	/**
	 * Dialog built by the most recent failed check in onClick; each "Ok" listener dismisses
	 * whatever this field holds at that moment, which is the dialog just shown.
	 */
	private AlertDialog dialogRegistro;
	private AlertDialog dialogPrivacy;

	/** BBDD */
	private FaceOpenHelper helper;
	/**
	 * Both handles come from the first helper built in onCreate; guardaDatosUsuarioAsociations and
	 * guardaDatosUsuarioContent read through the first and write through the second.
	 */
	public SQLiteDatabase readableDatabase;
	public SQLiteDatabase writableDatabase;

	/**
	 * Written by AsociationsGetAsyncTask on its background thread and read by
	 * poblarListaAsociaciones in onPostExecute; stays null when the GET returns a status other
	 * than 200 or its body does not parse as a JSON array.
	 */
	private JSONArray listaDevuelta;

	/**
	 * Backing list of the spinner: each pair holds the association gid as name and its label as
	 * value, with a "-1" placeholder first when data arrived.
	 */
	private final List<BasicNameValuePair> listaAsociaciones = new ArrayList<BasicNameValuePair>();

	/** Elementos del Layout */
	@InjectView(R.id.email_text) private EditText email;
	@InjectView(R.id.password_text) private EditText password;
	@InjectView(R.id.nombre_text) private EditText nombre;
	@InjectView(R.id.apellidos2_text) private EditText apellidoDos;
	@InjectView(R.id.apellidos_text) private EditText apellidoUno;
	/**
	 * Phone number field; it is optional, because verifyRegisterData does not check it, and it is
	 * sent as field_numero_telefono.
	 */
	@InjectView(R.id.codigosocio_text) private EditText tlf;
	@InjectView(R.id.cmdRegistrar) private Button boton;
	@InjectView(R.id.privacity) private CheckBox privacity;
	@InjectView(R.id.textPrivacity) private TextView privacityText;
	/**
	 * Looked up by id in poblarListaAsociaciones rather than injected, so it stays null until the
	 * association list has been handled.
	 */
	private Spinner spinner;
	private AlertDialog.Builder stylizedBuilder;

	/**
	 * Holds the keys this screen shares with the other tasks, among them "uid", "cookie",
	 * "cookieADMIN", "user", "registered", "lastUser" and keys built from the email.
	 */
	@Inject private SharedPreferences settings;
	@Inject private MenuAction menuAction;

	private KeyValueListSpinnerAdapter adapter;

	/**
	 * gid of the association selected at the last click; "-1" means the placeholder is selected,
	 * and null means nothing is selected.
	 */
	private String asociacion;
	/**
	 * Sent both in the user creation body and in the device registration body, so it must be set
	 * before either task runs.
	 */
	private String deviceID;
	private String deviceModel;
	private String androidVersion;
	private String appVersion;
	private TelephonyManager telephonyManager;

	/**
	 * Minimum password length enforced in onClick; a password of exactly six characters passes.
	 */
	private static final int PASSWORD_LENGTH_LIMIT=6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so deviceID, deviceModel, androidVersion and appVersion are ready before any
		// task can read them.
		configureDataDevice();

		helper = new FaceOpenHelper(getApplicationContext());
		readableDatabase = helper.getReadableDatabase();
		writableDatabase = helper.getWritableDatabase();
		boton.setOnClickListener(this);
		builder = new AlertDialog.Builder(this);
		stylizedBuilder=new AlertDialog.Builder(this);
		configureActionBar();
		// getText keeps the styling spans of the string resource, and the SPANNABLE buffer type
		// keeps them in the TextView.
		CharSequence styledText=getText(R.string.privacidadText);
		privacityText.setText(styledText,TextView.BufferType.SPANNABLE);
		privacityText.setClickable(true);
		privacityText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view){
				// A fresh view is inflated on every click, so each dialog gets its own copy of the
				// layout instead of reusing one view that already has a parent.
				stylizedBuilder.
				setView(getLayoutInflater().inflate(R.layout.pop_up_view,null)).
				setPositiveButton("Ok",	new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				dialogPrivacy = stylizedBuilder.create();
				dialogPrivacy.show();
			}
		});


		helper=new FaceOpenHelper(getApplicationContext());
		// The task does not return the array through this argument; it assigns listaDevuelta
		// itself, and its onPostExecute then fills the spinner.
		new AsociationsGetAsyncTask(this,listaDevuelta).execute();
	}

	/**
	 * Picks a device identifier in this order: the telephony device id if it is non-empty, then
	 * the lowercased MAC address on API 9 or later, then a fixed label. Any exception, including a
	 * refused telephony permission, ends in "Unknown".
	 */
	private void configureDataDevice(){
		telephonyManager = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );

		try {
			if((telephonyManager.getDeviceId()!=null)&&(!"".equals(telephonyManager.getDeviceId())))
				deviceID=telephonyManager.getDeviceId();
			else
			{
				// SDK_INT greater than 8 means API 9 or later, where
				// NetworkInterface.getHardwareAddress exists; this matches the TargetApi
				// annotation on getMACAddress.
				if(android.os.Build.VERSION.SDK_INT>8)
				{
					// getMACAddress returns an empty string when no interface reports an address,
					// which the next check turns into a label.
					deviceID=getMACAddress(null).toLowerCase();
					if("".equals(deviceID))
						deviceID="Unknown_PostFroyo";
				}
				else
					deviceID="FROYO";
			}
		} catch (Exception e) {
			deviceID="Unknown";
		}

		// Joins maker and model with one space, for example "Acme" and "X1" give "Acme X1"; it is
		// sent as field_modelo_de_tel_fono.
		deviceModel=android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL;
		androidVersion=android.os.Build.VERSION.RELEASE;
		try{
			// If the package info cannot be read, the version falls back to "unknown" so the
			// device body always has a value.
			appVersion=this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch(Exception e){
			appVersion="unknown";
		}
	}

	/**
	 * Formats hardware addresses as colon-separated uppercase hex pairs. With a null name every
	 * interface is considered, and the last one that reports an address wins because each match
	 * overwrites macaddress. Any exception leaves the value found so far, possibly the empty
	 * string.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public String getMACAddress(String interfaceName)
	{
		String macaddress="";

		try
		{
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces)
			{
				if (interfaceName != null) {
					// With a name given, only interfaces whose name matches it, ignoring case, are
					// formatted.
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}

				byte[] mac = intf.getHardwareAddress();
				if (mac==null) continue;

				StringBuilder buf = new StringBuilder();
				for (int idx=0; idx<mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				// An empty address array leaves the buffer empty, so that interface contributes
				// "".
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				macaddress= buf.toString();
			}
		}
		catch (Exception e){
			Log.e("TAG",e.getStackTrace().toString());
		}

		Log.e("TAG",macaddress);
		return macaddress;
	}

	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.registro));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All action bar items, including the home-as-up button enabled in configureActionBar, are
		// handled by the injected MenuAction.
		return menuAction.executeMenuClick(item);
	}

	/**
	 * Builds the spinner from listaDevuelta. For [{"gid":"7","label":"North"}] the list becomes
	 * ("-1","* Elija Asociacion") and ("7","North"). An entry lacking gid or label is logged and
	 * skipped. With listaDevuelta null, no entries are added and the spinner is empty.
	 */
	private void poblarListaAsociaciones(){

		spinner=(Spinner)findViewById(R.id.asociaciones_list);
		if(listaDevuelta!=null)
		{
			// The "-1" key marks the placeholder that verifyRegisterData rejects, so the user must
			// pick a real association.
			listaAsociaciones.add(new BasicNameValuePair("-1","* Elija Asociacion"));
			JSONObject object;
			for(int i=0;i<listaDevuelta.length();i++)
			{
				try {
					object = listaDevuelta.getJSONObject(i);
					listaAsociaciones.add(new BasicNameValuePair(object.getString("gid"),object.getString("label")));
				} catch (JSONException e) {
					Log.e(LOG_TAG, "Error parsing the associations JSON", e);
				}

			}
		}

		adapter = new KeyValueListSpinnerAdapter(this,android.R.layout.simple_spinner_item,listaAsociaciones);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: required fields, email
	 * format, password length, privacy checkbox, then forbidden characters. For example, with
	 * every required field filled and the password "abc", the user sees the six-character message.
	 * Only when all checks pass is the user creation task started.
	 */
	public void onClick(View v) {
		// The selection is read before verifyRegisterData, which relies on asociacion holding the
		// current choice.
		BasicNameValuePair valor = (BasicNameValuePair) spinner.getSelectedItem();
		asociacion=valor == null ? null : valor.getName();
		if(verifyRegisterData()){
			if (validEmail(email.getText().toString())){
				if (password.getText().length()>=PASSWORD_LENGTH_LIMIT){
					if(privacity.isChecked())
					{
						if(testWeirdChar(password.getText().toString()))
						{
							CreacionUsuarioAsyncTask c = new CreacionUsuarioAsyncTask(email.getText().toString(), password.getText().toString(),this);
							c.execute();
						}
						else
						{
							// The shared builder is reconfigured on each failure, so message,
							// title and button always come from the current branch before create
							// is called.
							builder.setMessage("La contraseña contiene carácteres extraños. Recuerde no usar ñ, ç, vocales acentuadas o los signos ¡¿.")
							.setTitle("Atención")
									.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialogRegistro.dismiss();
										}
									});
							dialogRegistro = builder.create();
							dialogRegistro.show();
						}
					}
					else
					{
						builder.setMessage("Debe haber leido los términos de la Política de Privacidad.")
						.setTitle("Atención")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialogRegistro.dismiss();
							}
						});
						dialogRegistro = builder.create();
						dialogRegistro.show();

					}
				}
				else{
					builder.setMessage("La contraseña debe tener al menos seis caracteres.")
					.setTitle("Atención")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialogRegistro.dismiss();
						}
					});
					dialogRegistro = builder.create();
					dialogRegistro.show();
				}
			}
			else{

				builder.setMessage("El texto introducido no es un email.")
				.setTitle("Atención")
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialogRegistro.dismiss();
					}
				});
				dialogRegistro = builder.create();
				dialogRegistro.show();
			}
		}
		else{
			builder.setMessage("Los campos marcados con * son obligatorios, por favor rellenelos antes de enviar.")
			.setTitle("Atención")
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialogRegistro.dismiss();
				}
			});
			dialogRegistro = builder.create();
			dialogRegistro.show();
		}
	}



	/**
	 * Returns true when the text has none of the listed accented letters, ñ, ç, ¡ or ¿, and stops
	 * at the first hit. For example "contraseña" gives false, and an empty string gives true.
	 */
	public boolean testWeirdChar(String text)
	{
		int length = text.length();
		String charsToDetect="áéíóúç¡¿ñÁÉÍÓÚÑÇ";
		boolean ret=true;
		for ( int i = 0; i < length; i++ ) {
			char ch = text.charAt( i );
			if(charsToDetect.indexOf(ch)!= -1)
			{
				ret=false;
				break;
			}
		}

		return ret;
	}


	/**
	 * Uses the platform's EMAIL_ADDRESS pattern; the whole text must match, so surrounding spaces
	 * make it fail.
	 */
	private boolean validEmail(String email) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}

	/**
	 * Email, password, first name and first surname must be non-empty, and an association other
	 * than the placeholder must be selected. Text made only of spaces counts as filled. The second
	 * surname and the phone are optional.
	 */
	private boolean verifyRegisterData() {
		return  ((email != null && !email.getText().toString().equals(""))
				&& (password != null && !password.getText().toString().equals(""))
				&& (nombre != null && !nombre.getText().toString().equals(""))
				&& (apellidoUno != null && !apellidoUno.getText().toString().equals(""))
				&& asociacion!=null && !asociacion.equals("-1"));
	}

	/**
	 * Called when a new user has been created in server
	 * Autologin user in session
	 */
	public void afterCreateOK() {
		// Automatic login only starts when a network is available; otherwise the account exists on
		// the server but the user only sees a toast.
		if (NetworkConnectionChecker.isNetworkAvailable(this)) {

			AutentificacionDeUsuario autentificacion = new AutentificacionDeUsuario(email.getText().toString(),
					password.getText().toString() , this);
			autentificacion.execute();
		} else {
			Toast.makeText(this, "Conexión no disponible", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Marks the associations as visible for the user and registers the current device
	 */
	public void comprobarDevice() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(email.getText().toString() + "-asociations" , true);
		editor.commit();
		new AnnadeDeviceAsyncTask(this).execute();
	}

	/**
	 * Called after AfiliaAsyncTask is finished
	 * Saves the user data
	 * @param res the result of the operation
	 */
	public void afterAfilia(boolean res) {
		// A failed affiliation changes no preferences.
		if(res){
			// Guarda el usuario y los datos de registro
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("user", email.getText().toString());
			editor.putBoolean("registered", true);
			// The account is marked as registered but not active.
			editor.putBoolean("active", false);
			editor.commit();
		}
	}

	/**
	 * Variable update in user table
	 * @param email the user email
	 * @param asociations value of the new variable
	 */
	private void guardaDatosUsuarioAsociations(String email, boolean asociations) {
		Cursor c = readableDatabase.rawQuery("select _ID from user " + "where userMail = ?", new String[] { email });
		// moveToFirst positions the cursor so that, when a row exists, getInt(0) reads its _ID;
		// with several matches only the first row is updated.
		c.moveToFirst();
		if ( c.getCount() == 0 ) {
			ContentValues values = new ContentValues();
			values.put(FaceDatabaseContract.User.COLUMN_NAME_USER, email);
			values.put(FaceDatabaseContract.User.COLUMN_NAME_ASOCIATIONS_VISIBILITY, asociations);
			values.put(FaceDatabaseContract.User.COLUMN_NAME_CONTENT_VISIBILITY, false);
			writableDatabase.insert(FaceDatabaseContract.User.TABLE_NAME, null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put(FaceDatabaseContract.User.COLUMN_NAME_USER, email);
			values.put(FaceDatabaseContract.User.COLUMN_NAME_ASOCIATIONS_VISIBILITY, asociations);
			writableDatabase.update(FaceDatabaseContract.User.TABLE_NAME, values, "_ID = " + c.getInt(0), null);
		}
		c.close();
	}

	/**
	 * Variable update in user table
	 * @param email the user email
	 * @param content value of the new variable
	 */
	private void guardaDatosUsuarioContent(String email, boolean content) {
		Cursor c = readableDatabase.rawQuery("select _ID from user " + "where userMail = ?", new String[] { email });
		c.moveToFirst();
		if ( c.getCount() == 0 ) {
			ContentValues values = new ContentValues();
			values.put(FaceDatabaseContract.User.COLUMN_NAME_USER, email);
			values.put(FaceDatabaseContract.User.COLUMN_NAME_CONTENT_VISIBILITY, content);
			values.put(FaceDatabaseContract.User.COLUMN_NAME_ASOCIATIONS_VISIBILITY, false);
			writableDatabase.insert(FaceDatabaseContract.User.TABLE_NAME, null, values);
		} else {
			ContentValues values = new ContentValues();
			values.put(FaceDatabaseContract.User.COLUMN_NAME_USER, email);
			values.put(FaceDatabaseContract.User.COLUMN_NAME_CONTENT_VISIBILITY, content);
			writableDatabase.update(FaceDatabaseContract.User.TABLE_NAME, values, "_ID = " + c.getInt(0), null);
		}
		c.close();
	}

	/**
	 * This class creates a user in server
	 * If creation has been OK performs an autologin (user, password)
	 */
	private class CreacionUsuarioAsyncTask extends AsyncTask <String,Void,Boolean>{

		/* Globales */
		private final ProgressDialog dialog;
		/**
		 * Only this task's own ClientCreator is used; crearCliente is called at the start of
		 * doInBackground before the HTTP client is fetched.
		 */
		private final ClientCreator client;
		String userCreate;
		String passwordCreate;
		/**
		 * Set only when the server answers 406, so onPostExecute can tell an email already in use
		 * apart from other failures.
		 */
		int errorCode;
		String JSonparams;
		Context context;

		/* Constantes */
		String URICREATE=FaceApplicationConstants.BASE_URL + FaceApplicationConstants.CREATE_USER_URL;

		/**
		 * The user value is used as both the account name and the mail in the request body.
		 */
		public CreacionUsuarioAsyncTask(String user, String password, Context context){
			super();
			userCreate=user;
			passwordCreate=password;
			this.client=new ClientCreator();
			this.context=context;
			dialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute(){
			// The body is assembled in onPreExecute, which runs on the UI thread before
			// doInBackground, so the form fields are read there. JSONObject.quote escapes each
			// value, so quotes or backslashes typed by the user keep the JSON valid. Each profile
			// field is wrapped as und, then one item holding value, format null and safe_value.
			JSonparams="{" +
					"\"name\":"+JSONObject.quote(userCreate)+"," +
					"\"pass\":"+JSONObject.quote(passwordCreate)+"," +
					"\"mail\":"+JSONObject.quote(userCreate)+", " +
					"\"field_nombre\":{\"und\":[{\"value\":"+JSONObject.quote(nombre.getText().toString())+",\"format\":null,\"safe_value\":"+JSONObject.quote(nombre.getText().toString())+"}]}," +
					"\"field_apellidos\":{\"und\":[{" +
					"\"value\":"+JSONObject.quote(apellidoUno.getText().toString())+",\"format\":null,\"safe_value\":"+JSONObject.quote(apellidoUno.getText().toString()) +
					"}]}," +
					"\"field_apellido_2\":{\"und\":[{" +
					"\"value\":"+JSONObject.quote(apellidoDos.getText().toString())+",\"format\":null,\"safe_value\":"+JSONObject.quote(apellidoDos.getText().toString()) +
					"}]}," +
					"\"field_numero_telefono\":{\"und\":[{" +
					"\"value\":"+JSONObject.quote(tlf.getText().toString())+",\"format\":null,\"safe_value\":"+JSONObject.quote(tlf.getText().toString()) +
					"}]}," +
					"\"field_identificador_telefono_pendientes\":{\"und\":[" +
					"{\"value\":"+JSONObject.quote(deviceID)+",\"format\":null,\"safe_value\":"+JSONObject.quote(deviceID) +
					"}]}" +
					"}";

			dialog.setMessage("Creando usuario...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			client.crearCliente();
			Boolean result = false;
			try {
				JSONObject jsonCreation = new JSONObject(JSonparams);

				HttpPost peticion = new HttpPost(URICREATE);
				// The body is encoded as UTF-8, so names with accents are sent intact.
				StringEntity se = new StringEntity(jsonCreation.toString(),"UTF-8");
				se.setContentType("application/json");
				peticion.setEntity(se);

				peticion.setHeader("Accept","application/json");
				peticion.setHeader("Content-Type","application/json");

				HttpResponse respuesta = client.getClienteHTTP().execute(peticion);

				if (respuesta.getStatusLine().getStatusCode() == 200) {
					JSONObject jsonResponse = parsearRespuesta(respuesta);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("uid",jsonResponse.getString("uid"));
					editor.commit();
					result = true;
				}
				else{
					if (respuesta.getStatusLine().getStatusCode() == 401) {
						Log.e(LOG_TAG + ": CreateUsr", "Creation Unauthorized");
						Log.e(LOG_TAG + ": CreateUsr", "Status Code: " + respuesta.getStatusLine().getStatusCode());
						Log.e(LOG_TAG+": CreateUsr", "Status Code: " + respuesta.getStatusLine());
					}else{
						if (respuesta.getStatusLine().getStatusCode() == 406) {
							errorCode = 406;
						}else{
							Log.e(LOG_TAG + ": CreateUsr", "Creation Error");
							Log.e(LOG_TAG + ": CreateUsr", "Status Code: " + respuesta.getStatusLine().getStatusCode());
							Log.e(LOG_TAG + ": CreateUsr", "Status Code: " + respuesta.getStatusLine());
						}
					}
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "CreateUsr", e);
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success){
			if (dialog.isShowing())
				dialog.dismiss();

			if(success){
				afterCreateOK();
			} else {
				if(errorCode==406){
					// A false result with any code other than 406 is only logged, so the user gets
					// no message in that case.
					Toast.makeText(context, "El email que intenta utilizar ya está en uso, pongase en contacto con su asociación.", Toast.LENGTH_LONG).show();
				}else{
					Log.e(LOG_TAG + ": CreateUsr", "Error al crear el usuario");
				}
			}
		}

		/**
		 * Converts the HttpResponse entity into a JSON object
		 * @param HttpResponse the HttpResponse including the string
		 * @return JSONObject
		 * @throws IllegalStateException
		 * @throws IOException
		 * @throws JSONException
		 */
		private JSONObject parsearRespuesta(HttpResponse res) throws IllegalStateException, IOException, JSONException{
			InputStream input = res.getEntity().getContent();

			String respuestaTexto = convertirStreamToString(input);
			// Removes any U+FEFF byte order mark, which would otherwise make the JSON parse fail.
			respuestaTexto = respuestaTexto.replace("\ufeff", "");
			JSONObject json = new JSONObject(respuestaTexto);

			input.close();

			return json;
		}

		/**
		 * Converts the InputStream into a JSON String
		 * @param InputStream the reader object to convert
		 * @return String
		 * @throws IOException
		 */
		private String convertirStreamToString(InputStream is) throws IOException{
			// The whole body is read. An empty body gives an empty text, whose parse in the caller
			// then throws, which doInBackground reports as failure.
			String linea = Utils.convertToString(is);
			// A null text stays null, and the replace call in parsearRespuesta then throws, which
			// doInBackground also reports as failure.
			if(linea == null)
				linea = null;
			return linea;
		}
	}

	/**
	 *  This class performs the user authentication with user name and password
	 * If authentication has been OK, links the user with the organization
	 * and registers the current device
	 */
	private class AutentificacionDeUsuario extends AsyncTask <Void,Void,String>{

		/* Constantes */
		private final String URI=FaceApplicationConstants.BASE_URL + FaceApplicationConstants.AUTENTICATION_URL;
		/**
		 * Tag used only for the log in doInBackground.
		 */
		private final String TAG="<------->";

		/* Variables globales */
		private final List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		private final String username;
		private final String password;
		private final ClientCreator cliente;
		private final ProgressDialog dialog;
		private final Context contexto;

		public AutentificacionDeUsuario(String usuario, String passwd, Context contexto){
			super();
			this.dialog = new ProgressDialog(contexto);
			this.username=usuario;
			this.password=passwd;
			this.contexto=contexto;
			this.cliente=new ClientCreator();
		}

		@Override
		protected void onPreExecute(){
			dialog.setMessage("Autenticando...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... sesionID) {
			String cookie = null;
			try{
				cookie = autenticacion(username, password);
			}catch(Exception e){
				Log.e(TAG,"Error autenticando al usuario "+username,e);
			}
			return cookie;
		}

		@Override
		protected void onPostExecute(String cookie){
			if (dialog.isShowing())
				dialog.dismiss();

			// null means an exception or a status other than 200 and 401, and "NO" means the
			// server answered 401; both show the same connection message.
			if(cookie == null || cookie.equals("NO")){
				Toast dialogo = Toast.makeText(contexto, "Error de conexión", Toast.LENGTH_LONG);
				dialogo.show();
			} else {
				// Guarda la cookie, before AfiliaAsyncTask sends it from its background thread
				guardarCookie(cookie);

				// Affiliation and device registration are both started from here, one after the
				// other, without waiting for each other.
				AfiliaAsyncTask c = new AfiliaAsyncTask(asociacion,RegisterActivity.this);
				c.execute();

				// Registra el dispositivo actual
				comprobarDevice();
			}
		}

		/**
		 * It prepares the POST petition to authenticate the user
		 * @param username
		 * @param password
		 * @return String
		 * @throws ClientProtocolException
		 * @throws JSONException
		 * @throws IOException
		 */
		private String autenticacion(String username, String password) throws ClientProtocolException, JSONException, IOException {
			// The list is a field, and an AsyncTask instance can only run once, so it holds
			// exactly these two pairs when envioPost reads it.
			parametros.add(new BasicNameValuePair("username", username));
			parametros.add(new BasicNameValuePair("password", password));

			JSONObject jsonPost = envioPost();
			return generarCookie(jsonPost);

		}

		/**
		 * This function obtains the ID of the user
		 * @param jsonPost the JSON Object returned by the server after POST petition
		 * @return String the sessionId of the user, "NO" if the password is wrong, null otherwise
		 * @throws JSONException
		 */
		private String generarCookie(JSONObject jsonPost) throws JSONException {
			// Called from doInBackground. It turns the login answer into a cookie string:
			// session_name "SESSa" and sessid "42" give "SESSa=42". The "user" value is parsed
			// again as a JSON object, and its field_nombre.und items decide the "registered" flag.
			// A group_audience other than "[]" marks the user as having associations, both in the
			// table and in preferences.
			StringBuffer cookie = new StringBuffer();

			if (jsonPost != null){
				if (!jsonPost.getString("session_name").equals("no")){
					cookie = cookie.append(jsonPost.getString("session_name"));
					cookie = cookie.append("=");
					cookie = cookie.append(jsonPost.getString("sessid"));
					JSONObject jsonUser=new JSONObject(jsonPost.getString("user"));
					JSONArray values=jsonUser.getJSONObject("field_nombre").getJSONArray("und");
					String nombre=null;
					// If several items carry a value, the last one wins.
					for(int i=0;i<values.length();i++){
						JSONObject obj=values.getJSONObject(i);
						if(obj.has("value"))
							nombre=obj.getString("value");
					}

					SharedPreferences.Editor editor = settings.edit();
					// A name equal to "NoActivado" leaves "registered" unchanged.
					if(nombre!=null && !nombre.equals("NoActivado")){
						editor.putBoolean("registered", true);
						editor.commit();
					}

					// getString throws if group_audience is missing, and the exception reaches
					// doInBackground, which returns null.
					String activar=jsonUser.getString("group_audience");
					if(activar!=null && !activar.equals("[]")){
						guardaDatosUsuarioAsociations(email.getText().toString(), true);
						editor.putBoolean(email.getText().toString()+"-lista", true);
						editor.commit();
					}

					return cookie.toString();
				}else{
					// "NO" only comes from the synthetic object that envioPost builds for a 401
					// answer.
					return "NO";
				}
			} else {
				return null;
			}
		}

		/**
		 * It does the POST petition
		 * @return JSONObject the petition result
		 * @throws JSONException
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		private JSONObject envioPost() throws JSONException, ClientProtocolException, IOException {
			cliente.crearCliente();

			JSONObject json = new JSONObject();
			for (NameValuePair valor:parametros){
				json.put(valor.getName(),valor.getValue());
			}

			HttpPost peticion = new HttpPost(URI);
			StringEntity se = new StringEntity( json.toString());
			se.setContentType("application/json");
			peticion.setEntity(se);
			peticion.setHeader("Accept","application/json");
			peticion.setHeader("Content-Type","application/json");
			HttpResponse respuesta = cliente.getClienteHTTP().execute(peticion);

			if (respuesta.getStatusLine().getStatusCode() == 200)
				return parsearRespuesta(respuesta);
			else{
				// El usuario y/o password no corresponden a ninguno registrado
				if (respuesta.getStatusLine().getStatusCode() == 401)
					return new JSONObject("{\"session_name\":\"no\"}");
				// Sucede un error
				else
					return null;
			}

		}

		/**
		 * Converts the HttpResponse entity into a JSON object
		 * @param HttpResponse the HttpResponse including the string
		 * @return JSONObject
		 * @throws IllegalStateException
		 * @throws IOException
		 * @throws JSONException
		 */
		private JSONObject parsearRespuesta(HttpResponse res) throws IllegalStateException, IOException, JSONException{
			InputStream input = res.getEntity().getContent();

			String respuestaTexto = convertirStreamToString(input);
			// Strips the byte order mark before parsing, as in the creation task.
			respuestaTexto = respuestaTexto.replace("\ufeff", "");
			JSONObject json = new JSONObject(respuestaTexto);

			input.close();

			return json;
		}

		/**
		 * Converts the InputStream into a JSON String
		 * @param InputStream the reader object to convert
		 * @return String
		 * @throws IOException
		 */
		private String convertirStreamToString(InputStream is) throws IOException{
			// Same conversion as in CreacionUsuarioAsyncTask; a null result makes the replace in
			// parsearRespuesta throw.
			String linea = Utils.convertToString(is);
			if(linea == null)
				linea = null;
			return linea;
		}


		/**
		 * Stores the cookie and the last user in local storage
		 * @param cookie
		 */
		private void guardarCookie(String cookie) {
			// Guarda la cookie
			SharedPreferences.Editor editor = settings.edit();
			// Stored on the UI thread before AfiliaAsyncTask and AnnadeDeviceAsyncTask are
			// created, and both read it for their Cookie header.
			editor.putString("cookie", cookie);
			editor.putString("lastUser", email.getText().toString());
			editor.commit();
		}
	}

	/**
	 * This class obtains the available list of organizations
	 */
	private class AsociationsGetAsyncTask extends	AsyncTask<String, Void,Boolean> {

		/* Variables globales */
		private final Context context;
		private final ProgressDialog dialog;
		private final ClientCreator cliente;
		/**
		 * Assigned in the constructor and cleared in doInBackground; the result itself goes to the
		 * outer listaDevuelta.
		 */
		private JSONArray lista;
		private String messageError;

		/* Constantes */
		private final String URIAsociaciones=FaceApplicationConstants.BASE_URL + FaceApplicationConstants.GET_ASOCIATIONS_SPINNER;

		public AsociationsGetAsyncTask(Context context, JSONArray arrayJSON) {
			super();
			this.context=context;
			dialog = new ProgressDialog(context);
			cliente = new ClientCreator();
			lista=arrayJSON;
		}

		@Override
		protected void onPreExecute(){
			dialog.setMessage("Consultando Asociaciones");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... args){
			lista=null;
			Boolean result;
			try {
				listaDevuelta = obtenerListaDeAsociaciones();
				result = true;
			} catch (ClientProtocolException e) {
				Log.e("ComprobarDispositivo", e.getMessage());
				messageError="No puede registrarse al no haber conexión";
				result = false;
			} catch (JSONException e) {
				Log.e("ComprobarDispositivo", e.getMessage());
				messageError="No puede registrarse al no haber conexión";
				e.printStackTrace();
				result = false;
			} catch (IOException e) {
				Log.e("ComprobarDispositivo", e.getMessage());
				messageError="No puede registrarse al no haber conexión";
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing())
				dialog.dismiss();

			// On failure the activity is told to finish, and the spinner is still filled
			// afterwards from whatever listaDevuelta holds.
			if(!success){
				Toast.makeText(context, messageError, Toast.LENGTH_LONG).show();
				RegisterActivity.this.finish();
			}
			poblarListaAsociaciones();
		}

		/**
		 * Create GET petition to obtain organizations available list
		 * @return JSONArray the GET result
		 * @throws ClientProtocolException
		 * @throws JSONException
		 * @throws IOException
		 */
		private JSONArray obtenerListaDeAsociaciones() throws ClientProtocolException, JSONException, IOException {
			// Uses the preference "cookieADMIN"; when it is absent, an empty string is sent as the
			// Cookie header.
			String cookie = settings.getString("cookieADMIN", "");
			return envioGET(cookie);
		}

		/**
		 * params[0] is the cookie. The request goes to the association list endpoint, and a 200
		 * answer is decoded into an array; any other status is logged and gives null.
		 */
		private JSONArray envioGET(String... params) throws JSONException, ClientProtocolException, IOException {
			cliente.crearCliente();

			// htmlEncode only rewrites < > & ' and ", and none of these occur in URIAsociaciones, so the
			// request goes to URIAsociaciones as written.
			HttpGet peticion = new HttpGet(TextUtils.htmlEncode(URIAsociaciones));
			peticion.addHeader("Accept", "application/json;charset=iso-8859-1");
			peticion.addHeader("Content-Type", "application/json;charset=iso-8859-1");
			peticion.addHeader("Cookie", params[0]);

			HttpResponse respuesta = cliente.getClienteHTTP().execute(peticion);

			JSONArray array = null;
			if (respuesta.getStatusLine().getStatusCode() == 200) {
				Log.v("RegistroActivity","El GET se ha realizado con exito");
				array = decodificacionRespuesta(respuesta);
			} else {
				Log.v("RegistroActivity","Fallo en el GET");
				Log.v("RegistroActivity","El estado HttpGET: " + respuesta.getStatusLine().getStatusCode());
			}
			return array;
		}

		/**
		 * Converts the HttpResponse entity into a JSON array
		 * @param HttpResponse the response including the string
		 * @return JSONArray
		 * @throws IOException
		 * @throws IllegalStateException
		 */
		private JSONArray decodificacionRespuesta(HttpResponse res) throws IllegalStateException, IOException {
			InputStream is = res.getEntity().getContent();
			JSONArray json = null;

			try {
				String respuestaParseada = convertirStreamToString(is);
				respuestaParseada = respuestaParseada.replace("\ufeff","");
				json = new JSONArray(respuestaParseada);
			} catch (Exception e) {
				Log.e("RegistroActivity", "Error al parsear la respuesta",e);
			}finally{
				is.close();
			}
			return json;
		}

		/**
		 * Converts the InputStream into a JSON String
		 * @param InputStream the reader object to convert
		 * @return String
		 * @throws IOException
		 */
		private String convertirStreamToString(InputStream is) throws IOException{
			// The reader is never read from. Utils reads the stream directly, and closing the
			// reader also closes that stream.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String linea = Utils.convertToString(is);
			if(linea!=null)
				br.close();
			else{
				br.close();
				linea=null;
			}
			return linea;
		}
	}

	/**
	 * Asociates user with selected organization
	 * If all is OK, call afterAfilia() function
	 */
	private class AfiliaAsyncTask extends AsyncTask <String,Void,Boolean>{

		/* Variables globales */
		private final ProgressDialog dialog;
		private final ClientCreator client;
		private final List<NameValuePair> parametros = new ArrayList<NameValuePair>();
		/**
		 * The gid chosen in the form, captured when the task was created from
		 * AutentificacionDeUsuario.
		 */
		private final String asociacion;

		/* Constantes */
		private final String URI=FaceApplicationConstants.BASE_URL + FaceApplicationConstants.AFILIATE_USER_URL;

		/**
		 * Constructor
		 * @param asociacion
		 * @param context
		 */
		public AfiliaAsyncTask(String asociacion,Context context){
			super();
			dialog = new ProgressDialog(context);
			client = new ClientCreator();
			this.asociacion=asociacion;
		}

		@Override
		protected void onPreExecute(){
			// Reads the uid stored by CreacionUsuarioAsyncTask; when it is missing, an empty uid
			// is sent.
			parametros.add(new BasicNameValuePair("uid",settings.getString("uid", "")));
			parametros.add(new BasicNameValuePair("gid",asociacion));
			dialog.setMessage("Afiliando usuario");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result;
			try {
				result = enviaPOST();
			} catch (Exception e) {
				Log.e(LOG_TAG,"Error while trying to link user with asociation",e);
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success){
			if (dialog.isShowing())
				dialog.dismiss();

			if(!success){
				Log.e("RegistroActivity","Error al crear el usuario");
			}
			// afterAfilia is called on failure too, and it ignores false.
			afterAfilia(success);
		}

		/**
		 * Performs the POST petition to associate user with an organization
		 * @return Boolean association result
		 * @throws JSONException
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		private Boolean enviaPOST() throws JSONException, ClientProtocolException, IOException {
			client.crearCliente();
			JSONObject json = new JSONObject();
			for (NameValuePair valor:parametros){
				json.put(valor.getName(),valor.getValue());
			}

			HttpPost peticion = new HttpPost(URI);
			StringEntity se = new StringEntity(json.toString());
			peticion.setEntity(se);
			peticion.setHeader("Accept","application/json");
			peticion.setHeader("Content-Type","application/json");
			// The default is the same lookup again with "" as its own default, so the header holds
			// the stored cookie or an empty string.
			peticion.addHeader("Cookie",settings.getString("cookie",settings.getString("cookie", "")));
			HttpResponse respuesta = client.getClienteHTTP().execute(peticion);

			if (respuesta.getStatusLine().getStatusCode() == 200)
				return true;
			else
				return false;
		}
	}

	/**
	 * This class adds the current device to the user devices
	 */
	private class AnnadeDeviceAsyncTask extends AsyncTask <String,Void,Boolean>{

		public Context context;
		private final ProgressDialog dialog;
		private final ClientCreator client;

		public AnnadeDeviceAsyncTask(Context context){
			super();
			this.context=context;
			dialog = new ProgressDialog(context);
			client=new ClientCreator();
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			dialog.setMessage("Añadiendo dispositivo...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result;
			try {
				result = enviaPOST();
			} catch (Exception e) {
				Log.e(LOG_TAG,"Error adding a new device",e);
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			if (dialog.isShowing())
				dialog.dismiss();

			// On success the user row gets content visibility true, and AdviseActivity opens with
			// the email as the "user" extra.
			if(success){
				guardaDatosUsuarioContent(email.getText().toString(), true);
				final Intent load = new Intent (context, AdviseActivity.class);
				load.putExtra("user", email.getText().toString());
				startActivity(load);
			}
			else
				Toast.makeText(context,"Error al Registrar Dispositivo", Toast.LENGTH_LONG).show();
		}

		/**
		 * Builds the device record by plain concatenation, so the email, device id, model and
		 * versions go in unescaped. A double quote in any of them makes the JSONObject parse
		 * throw, and doInBackground turns that into false.
		 */
		private Boolean enviaPOST() throws JSONException, ClientProtocolException, IOException {

			String param="{" +
					"\"title\":\""+email.getText().toString()+"\"," +
					" \"type\":\"dispositivos_permitidos\"," +
					" \"field_identificador_tel_fono\":{\"und\":[{\"value\":\""+deviceID+"\",\"format\":null,\"safe_value\":\""+deviceID+"\"}]}," +
					" \"field_dispositivo_permitido\":{\"und\":[{\"value\":\"Si\",\"format\":null,\"safe_value\":\"Si\"}]},"+
					"\"field_versi_n_android\":{\"und\":[{\"value\":\""+androidVersion+"\",\"format\":null,\"safe_value\":\""+androidVersion+"\"}]},"+
					"\"field_modelo_de_tel_fono\":{\"und\":[{\"value\":\""+deviceModel+"\",\"format\":null,\"safe_value\":\""+deviceModel+"\"}]},"+
					"\"field_versi_n_facemovil\":{\"und\":[{\"value\":\""+appVersion+"\",\"format\":null,\"safe_value\":\""+appVersion+"\"}]}}";

			client.crearCliente();

			JSONObject json= new JSONObject(param);

			// The endpoint is built on each call from the base and device paths.
			String URIComprobar=FaceApplicationConstants.BASE_URL + FaceApplicationConstants.ADD_DEVICES_URL;

			HttpPost peticion=new HttpPost(URIComprobar);
			StringEntity se = new StringEntity( json.toString());
			peticion.setEntity(se);

			peticion.setHeader("Accept","application/json");
			peticion.setHeader("Content-Type","application/json");
			peticion.addHeader("Cookie",settings.getString("cookie", ""));
			HttpResponse respuesta = client.getClienteHTTP().execute(peticion);

			Boolean ret;
			if (respuesta.getStatusLine().getStatusCode() == 200){
				ret=true;
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(email.getText().toString()+"-device", false);
				editor.commit();
			}
			else
				ret=false;

			return ret;
		}
	}
}
