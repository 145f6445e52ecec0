/*
 * Shows one hotel or sale point read from the local SQLite database by id, and lets the user open
 * its website, write it an e-mail or see it on a map. onCreate reads "idEstablecimiento" and "tab"
 * from the extras, fills the text views and hides the button of each empty column. It keeps the
 * web address, e-mail and province in fields for the click handler. Before the map opens, the code
 * checks the network, Google Play services and the Maps app, in that order. The address is
 * geocoded with the platform Geocoder first and, failing that, with a background request to the
 * web geocoding service.
 */
package com.brinerex.face.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.FontTextView;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.application.FaceApplicationConstants;

import es.brinerex.froid.util.NetworkConnectionChecker;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView (R.layout.detalle_establecimiento)
public class EstablishmentDetailActivity extends FaceRoboSherlockActivity implements View.OnClickListener {

	// Only this exact tab value selects the hotel table; any other value, including null, reads
	// the sale point table.
	private static final String TAB_HOTELS = "hotels";
	private FaceOpenHelper helper;
	// Rebuilt on every map request from the displayed address plus the province.
	private String locationName = "";
	// Stored from column 5 without validation; it stays null when no row is found.
	private String province;
	// Assigned only when the e-mail column passes isValidParameter.
	private String mailString;
	// Assigned only when the web column passes isValidParameter.
	private String webString;
	@Inject
	private MenuAction menuAction;
	@InjectView (R.id.web_button)
	private Button web;
	@InjectView (R.id.email_button)
	private Button mail;
	@InjectView (R.id.mapa_button)
	private Button mapa;
	@InjectView (R.id.texto_nombre_establecimiento)
	private FontTextView textoNombreEstablecimiento;
	@InjectView (R.id.texto_telefono_fax_establecimiento)
	private FontTextView textoTfnoFaxEstablecimiento;
	@InjectView (R.id.texto_direccion_establecimiento)
	private FontTextView textoDireccionEstablecimiento;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configureActionBar();
		// The helper is created before the lookup because poblarDetalleEstablecimiento opens and
		// closes its own readable database through it.
		helper = new FaceOpenHelper(getApplicationContext());
		long idEstablecimiento = getIntent().getExtras().getLong("idEstablecimiento");
		poblarDetalleEstablecimiento(idEstablecimiento, getIntent().getExtras().getString("tab"));
		
		web.setOnClickListener(this);
		mapa.setOnClickListener(this);
		mail.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Every tap event is logged with the establishment name currently shown, under the key
		// "Nombre".
		Map<String,String> params = new HashMap<String,String>();
		params.put("Nombre", textoNombreEstablecimiento.getText().toString());
		
		switch (v.getId()) {
		case R.id.web_button:
			FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ESTABLISHMENT_SHOW_WEB, params);
			if(checkNetworkAvailable()){
				loadWebBrowser();
			}
			break;
		case R.id.email_button:
			FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ESTABLISHMENT_SEND_MAIL, params);
			loadSendEmail();
			break;
		case R.id.mapa_button:
			FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ESTABLISHMENT_SHOW_MAP, params);
			// The && operators short-circuit, so each check runs only if the previous one passed,
			// and at most one toast or dialog appears per tap.
			if(checkNetworkAvailable() && checkGooglePlayUpToDate() && checkGoogleMapsInstalled()){
				loadMapActivity();
			}
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}
	
	private void configureActionBar() {
		getSupportActionBar().setTitle(getString(R.string.detalleEstablecimiento));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	// Queries the chosen table for the row whose _id equals the id, passed as a bound argument.
	// Both branches fill the six columns in the same order: name, address, phone, web, email,
	// province. This lets cursor indices 0 to 5 be read the same way for either table.
	private void poblarDetalleEstablecimiento(long idEstablecimiento, String tag) {
		String params = String.valueOf(idEstablecimiento);
		String [] argumentos = {params};

		SQLiteDatabase db = helper.getReadableDatabase();
		
		Cursor establecimientosCursor = null;
		
		String query = "_id=?";
		String [] columns = new String [6]; 
		String tableSelect = null;
		
		if(TAB_HOTELS.equals(tag)) {
			tableSelect = FaceDatabaseContract.Hotel.TABLE_NAME;
			query = "_id=?";
			columns[0] = FaceDatabaseContract.Hotel.COLUMN_NAME_NAME;
			columns[1] = FaceDatabaseContract.Hotel.COLUMN_NAME_DIRECCION;
			columns[2] = FaceDatabaseContract.Hotel.COLUMN_NAME_TELEFONO;
			columns[3] = FaceDatabaseContract.Hotel.COLUMN_NAME_WEB;
			columns[4] = FaceDatabaseContract.Hotel.COLUMN_NAME_EMAIL;
			columns[5] = FaceDatabaseContract.Hotel.COLUMN_NAME_PROVINCIA;
		} else {
			tableSelect = FaceDatabaseContract.SellPoint.TABLE_NAME;
			query = "_id=?";
			columns[0] = FaceDatabaseContract.SellPoint.COLUMN_NAME_NAME;
			columns[1] = FaceDatabaseContract.SellPoint.COLUMN_NAME_DIRECCION;
			columns[2] = FaceDatabaseContract.SellPoint.COLUMN_NAME_TELEFONO;
			columns[3] = FaceDatabaseContract.SellPoint.COLUMN_NAME_WEB;
			columns[4] = FaceDatabaseContract.SellPoint.COLUMN_NAME_EMAIL;
			columns[5] = FaceDatabaseContract.SellPoint.COLUMN_NAME_PROVINCIA;
		}

		// No grouping, having or ordering is applied, and only the first matching row is read.
		establecimientosCursor = db.query(tableSelect, 
				columns, 
				query, 
				argumentos, 
				null, 
				null, 
				null);
		
		// If no row matches, moveToFirst returns false, the views keep their layout text and no
		// button is hidden.
		if (establecimientosCursor.moveToFirst()) {
			if(isValidParameter(establecimientosCursor.getString(0))) {
				textoNombreEstablecimiento.setText(establecimientosCursor.getString(0));
			}
			if(isValidParameter(establecimientosCursor.getString(1))) {
				textoDireccionEstablecimiento.setText(establecimientosCursor.getString(1));
			}else{
				// Without an address there is nothing to geocode, so the map button is removed.
				mapa.setVisibility(View.GONE);
			}
			if(isValidParameter(establecimientosCursor.getString(2))) {
				textoTfnoFaxEstablecimiento.setText(establecimientosCursor.getString(2));
			}
			if(isValidParameter(establecimientosCursor.getString(3))) {
				webString = establecimientosCursor.getString(3);
			}else{
				web.setVisibility(View.GONE);
			}
			if(isValidParameter(establecimientosCursor.getString(4))) {
				mailString = establecimientosCursor.getString(4);
			}else{
				mail.setVisibility(View.GONE);
			}
			province = establecimientosCursor.getString(5);
		}
		// The cursor is closed before the database, and both are closed before returning.
		establecimientosCursor.close();
		db.close();
	}
	
	// Null, the empty string and the literal strings "null" and "NULL" count as missing. Other
	// spellings such as "Null", or text made only of spaces, count as valid.
	private boolean isValidParameter(String param) {
		return param != null && !"null".equals(param) && !"".equals(param) && !"NULL".equals(param);
	}
	
	private void loadSendEmail() {
        // The rfc822 type narrows the chooser to e-mail apps. EXTRA_EMAIL takes an array, here
        // holding the single stored address.
        final Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailString});
        try {
            startActivity(Intent.createChooser(mailIntent, "Envia e-mail..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No hay clientes de e-mail instalados.", Toast.LENGTH_SHORT).show();
        }
    }
	
	private void loadWebBrowser() {
		String url = null;
		if (!webString.startsWith("http://") && !webString.startsWith("https://")) {
			url = "http://" + webString;
		} else {
			url = webString;
		}
		final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
	}
	
	private void loadMapActivity() {
		// Example: the address "Calle Mayor 1" with the province "Madrid" gives "Calle Mayor
		// 1,Madrid". With an invalid province, only the address is used.
		locationName = textoDireccionEstablecimiento.getText().toString();
		if (isValidParameter(province)) {
			locationName += "," + province;
		}
		Log.e("TAG", locationName);
		// The platform Geocoder is called here on the UI thread; only the fallback web request
		// runs in the background.
		Address address = getAddressFromString(locationName);
		if(address != null) {
			LatLng establishmentPosition = new LatLng(address.getLatitude(), address.getLongitude());
			Intent i = new Intent();
			i.setClass(this, EstablishmentMapActivity.class);
			// LatLng is Parcelable, so the map screen reads it back with getParcelableExtra under
			// the same "position" key.
			i.putExtra("position", establishmentPosition);
			i.putExtra("name", textoNombreEstablecimiento.getText().toString());
			startActivity(i);
		} else {
			// Fall back to the web geocoding service when the local Geocoder finds nothing
			new GetLocationTask(locationName).execute();
		}
    }
	
	// Returns false and shows a toast when NetworkConnectionChecker reports no network.
	private boolean checkNetworkAvailable(){
		boolean result = false;
		if(!NetworkConnectionChecker.isNetworkAvailable(this)){
			Toast.makeText(this, "No está conectado a Internet", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	private boolean checkGooglePlayUpToDate(){
		boolean result = false;
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(status != ConnectionResult.SUCCESS) {
			// The error dialog is built for the specific status code, with request code 0.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0);
			dialog.show();
		}else{
			result = true;
		}
		return result;
	}
	
	private boolean checkGoogleMapsInstalled(){
		boolean result = false;
		
		try{
			// Looks up the Maps app by package name. NameNotFoundException means it is not
			// installed, and the dialog then offers its store page.
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			result = true;
		}catch(PackageManager.NameNotFoundException e){
			showDialogInstallGoogleMaps();
		}
		
		return result;
	}
	
	private void showDialogInstallGoogleMaps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Aviso");
        builder.setMessage("Para visualizar el mapa es necesario tener instalado Google Maps.");
        builder.setPositiveButton("Ir a Google Play", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The market URI opens the store listing for the Maps package.
				Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(installIntent);
			}
        });
        builder.setNegativeButton("Cancelar", null);
        AlertDialog dialog = builder.create();
        dialog.show();
	}
	
	// Returns true only when the MapView class can be loaded by name; ClassNotFoundException
	// leaves the result false.
	protected boolean mapsAvailable() {
		boolean result = false;
		try {
			Class.forName("com.google.android.maps.MapView");
			result = true;
		} catch (ClassNotFoundException e) {
		}
		return result;
	}
	
	// Runs the web geocoding request off the UI thread. Back on the UI thread, it opens the map
	// screen or shows a toast.
	private class GetLocationTask extends AsyncTask<Void, Void, Address> {
		JSONObject jsonObject;
		String address;
		
		public GetLocationTask(String locationName) {
			this.address = locationName;
			
		}
		@Override
		protected Address doInBackground(Void... params) {
			return getLocationInfo(address);
		}
		
		private Address getLocationInfo(String address) {
			// Each pair of spaces becomes one, then the text is URL-encoded, e.g. "Calle  Mayor 1"
			// becomes "Calle%20Mayor%201".
			String url = "http://maps.google.com/maps/api/geocode/json?address=" +
			Uri.encode(address.replaceAll("  ", " ")) + "&sensor=false";
			// The result stays null on a non-200 status or any exception thrown while executing or
			// reading the request.
			Address result = null;
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response;
			StringBuilder stringBuilder = new StringBuilder();
			
			try {
				response = client.execute(httpGet);
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					// The body is decoded as UTF-8 and appended one character at a time.
					InputStreamReader stream = new InputStreamReader(entity.getContent(), "UTF-8");
					int value = 0;
		            while((value = stream.read()) != -1) {
		            	stringBuilder.append((char) value);
		            }
		            stream.close();
		            
		            try {
		            	jsonObject = new JSONObject(stringBuilder.toString());
		            	Log.e("TAG",jsonObject.get("status").toString());
		            	// Any status other than "OK", for example when there are no results,
		            	// returns null before an Address is created.
		            	if (!"OK".equals(jsonObject.get("status").toString())) {
		            		return result;
		            	}
		            	// The Address is created with the device's default locale.
		            	result = new Address(Locale.getDefault());
		            	
		               JSONArray array = (JSONArray) jsonObject.get("results");
		               JSONObject geometry = null;
		               // Only the first result is used; its geometry.location object supplies lat
		               // and lng.
		               geometry = array.getJSONObject(0).getJSONObject("geometry");
		               if (geometry == null)
		                  return null;
		               JSONObject location = geometry.getJSONObject("location");
		               if (location == null)
		                  return null;
		               Double lon = location.getDouble("lng");
		               Double lat = location.getDouble("lat");
		               if (lon == null || lat == null)
		                  return null;
		               result.setLatitude(lat);
		               result.setLongitude(lon);
		               
		               JSONArray addArr = (JSONArray) jsonObject.get("results");
		               addArr = addArr.getJSONObject(0).getJSONArray("address_components");
		               // For each component, the first listed type that matches decides what
		               // happens, and break skips the component's remaining types. locality,
		               // administrative_area_level_2, country and postal_code copy long_name into
		               // the Address. The other listed types are matched but ignored.
		               for (int i = 0; i < addArr.length(); i++) {
		            	   JSONObject addComp = addArr.getJSONObject(i);
		            	   JSONArray types = addComp.getJSONArray("types");
		            	   for (int j = 0; j < types.length(); j++) {
		            		   if ("street_number".equals(types.getString(j))) {
		            			   break;
		            		   } else if ("route".equals(types.getString(j))) {
		                		   break;
		                	   } else if ("locality".equals(types.getString(j))) {
		                		   result.setLocality(addComp.getString("long_name"));
		                		   break;
		                	   } else if ("administrative_area_level_2".equals(types.getString(j))) {
		                		   result.setAdminArea(addComp.getString("long_name"));
		                		   break;
		                	   } else if ("administrative_area_level_1".equals(types.getString(j))) {
		                		   break;
		                	   } else if ("country".equals(types.getString(j))) {
		                		   result.setCountryName(addComp.getString("long_name"));
		                		   break;
		                	   } else if ("postal_code".equals(types.getString(j))) {
		                		  result.setPostalCode(addComp.getString("long_name"));
		                		  break;
		                	   } else if ("neighborhood".equals(types.getString(j))) {
		                		  break;
		                	   }
		            	   }
		               }
		            } catch (JSONException e) {
		               e.printStackTrace();
		            }
		         }
		      } catch (Exception e) {
		         e.printStackTrace();
		      }
			return result;
		}
		
		@Override
		protected void onPostExecute(Address result) {
			// onPostExecute runs on the UI thread, so it can read the views and start the activity
			// directly; a null result means geocoding found nothing.
			if(result != null) {
   				LatLng establishmentPosition = new LatLng(result.getLatitude(), result.getLongitude());
   				Intent i = new Intent();
   				i.setClass(EstablishmentDetailActivity.this, EstablishmentMapActivity.class);
   				i.putExtra("position", establishmentPosition);
   				i.putExtra("name", textoNombreEstablecimiento.getText().toString());
   				startActivity(i);
   			} else {
	   			Toast.makeText(EstablishmentDetailActivity.this, "La direccion no se encuentra en el mapa", Toast.LENGTH_SHORT).show();
   			}
			}
	 }
	
	// Asks the platform Geocoder for at most one match. An IOException is logged and treated like
	// no match, so null is returned and the caller falls back to the web service.
	private Address getAddressFromString(String location) {
		Address result = null;
		List<Address> addresses = null;
		Log.e("EstablishmentDetailActivity", "Location:" + location);
		if(location != null) {
			try {
				addresses = new Geocoder(this).getFromLocationName(location, 1);
			} catch (IOException e) {
				Log.e("EstablishmentDetailActivity", "error getting location from: " + location + ".");
				e.printStackTrace();
			}
			if (addresses != null && addresses.size() > 0) {
				result = addresses.get(0);
			}
		}
		return result;
	}
}
