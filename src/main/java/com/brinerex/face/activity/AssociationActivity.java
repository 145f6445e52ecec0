/*
 * Shows the detail of one association, chosen by the idAsociacion intent extra and read once from
 * the association table in onCreate. Address, phone and schedule fill text views. The consultation
 * email, sign-up email and web address are kept in fields for the click handler, and each button
 * whose value is missing is hidden. Clicking web opens a browser, and each mail button opens an
 * email chooser addressed to its stored recipient.
 */
package com.brinerex.face.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.FontTextView;
import com.brinerex.face.components.MenuAction;
import com.brinerex.face.database.FaceDatabaseContract;
import com.brinerex.face.database.FaceOpenHelper;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.detalle_asociacion)
public class AssociationActivity extends FaceRoboSherlockActivity implements View.OnClickListener
{
	@InjectView(R.id.texto_direccion_asociacion) private FontTextView textoDireccionAsociacion;
	@InjectView(R.id.texto_telefono_asociacion) private FontTextView textoTelefonoAsociacion;
	@InjectView(R.id.texto_horario_asociacion) private FontTextView textoHorarioAsociacion;
	@InjectView(R.id.email_button) private Button mail;
	@InjectView(R.id.atlas_button) private Button altasMail;
	@InjectView(R.id.web_button) private Button web;
	@Inject private MenuAction menuAction;
	/**
	 * These three fields are set from the row only when their column holds a usable value;
	 * otherwise the matching button is hidden.
	 */
	private String mailString;
	private String altasMailString;

	private String webString;
	/**
	 * Created in onCreate and closed in onDestroy.
	 */
	private FaceOpenHelper helper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		configureActionBar();

		helper  = new FaceOpenHelper(getApplicationContext());
		// Requires extras on the launching intent; the id selects the row by _id.
		poblarDetalleAsociacion(getIntent().getExtras().getLong("idAsociacion"));

		web.setOnClickListener(this);
		mail.setOnClickListener(this);
		altasMail.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if( helper != null ){
			helper.close();
		}
	}

	private void configureActionBar()
	{
		getSupportActionBar().setTitle(getString(R.string.detalleAsociacion));
	    getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);
	}

	private void poblarDetalleAsociacion(long idAsociacion)
	{
		String[] argumentos = {String.valueOf(idAsociacion)};
		String where = "_id=?";
		
		SQLiteDatabase readableDatabase = helper.getReadableDatabase();

		// Column order matters: the indexes 0 to 6 used below follow this array.
		String[] projection = {"direccion", "telefono_1", "telefono_2", "horario", "correo_electronico_consultas", "correo_electronico_altas", "web"};
		Cursor asociacionCursor = readableDatabase.query(FaceDatabaseContract.Asociation.TABLE_NAME, projection, where, argumentos, null, null, null);
		
		if(asociacionCursor.moveToFirst())
		{
			// Treats SQL null and the literal texts "null" and "NULL" as absent; an empty string
			// still passes here and is displayed.
			if(asociacionCursor.getString(0)!=null && !"null".equals(asociacionCursor.getString(0)) && !"NULL".equals(asociacionCursor.getString(0))){
				textoDireccionAsociacion.setText(asociacionCursor.getString(0));
			}
			String telefono = "";
			if(asociacionCursor.getString(1)!=null && !"null".equals(asociacionCursor.getString(1)) && !"NULL".equals(asociacionCursor.getString(1))){
				telefono = asociacionCursor.getString(1);
			}
			// Example: telefono_1 "111" and telefono_2 "222" give "111 - 222". With no usable
			// first number this check is skipped, and the next one makes "222" alone.
			if(asociacionCursor.getString(2)!=null && !"null".equals(asociacionCursor.getString(2)) && !"NULL".equals(asociacionCursor.getString(2)) && !"".equals(telefono)){
				telefono += (" - " + asociacionCursor.getString(2));
			}
			if(asociacionCursor.getString(2)!=null && !"null".equals(asociacionCursor.getString(2)) && !"NULL".equals(asociacionCursor.getString(2)) && "".equals(telefono)){
				telefono = asociacionCursor.getString(2);
			}
			textoTelefonoAsociacion.setText(telefono);
			if(asociacionCursor.getString(3)!=null && !"null".equals(asociacionCursor.getString(3)) && !"NULL".equals(asociacionCursor.getString(3))){
				textoHorarioAsociacion.setText(asociacionCursor.getString(3));
			}
			// Unlike the text fields, the three button values also treat an empty string as
			// absent.
			if(asociacionCursor.getString(4)!=null && !"null".equals(asociacionCursor.getString(4)) && !"".equals(asociacionCursor.getString(4)) && !"NULL".equals(asociacionCursor.getString(4))){
				mailString = asociacionCursor.getString(4);
			}else{
				mail.setVisibility(View.GONE);
			}
			if(asociacionCursor.getString(5)!=null && !"null".equals(asociacionCursor.getString(5)) && !"".equals(asociacionCursor.getString(5)) && !"NULL".equals(asociacionCursor.getString(5))){
				altasMailString = asociacionCursor.getString(5);
			}else{
				altasMail.setVisibility(View.GONE);
			}
			if(asociacionCursor.getString(6)!=null && !"null".equals(asociacionCursor.getString(6)) && !"".equals(asociacionCursor.getString(6)) && !"NULL".equals(asociacionCursor.getString(6))){
				webString = asociacionCursor.getString(6);
			}else{
				web.setVisibility(View.GONE);
			}
		}
		// The cursor and database are closed as soon as the single row has been read.
		asociacionCursor.close();
		readableDatabase.close();
	}
	
	@Override
	public void onClick(View v) {
		
		String url;
		
		switch (v.getId()) {
		case R.id.web_button:
			
			if(!webString.startsWith("http://") && !webString.startsWith("https://")){
				url = "http://" + webString;
			}else{
				url = webString;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
			break;

		case R.id.email_button:

			final Intent intentMail = new Intent(Intent.ACTION_SEND);
			// The rfc822 MIME type limits the chooser to email-capable apps.
			intentMail.setType("message/rfc822");
			intentMail.putExtra(Intent.EXTRA_EMAIL, new String[]{ mailString});
			try{
				// If no app can handle the intent, startActivity throws ActivityNotFoundException,
				// which is reported in a short toast.
				startActivity(Intent.createChooser(intentMail, "Envia e-mail..."));
			}catch (ActivityNotFoundException ex){
				Toast.makeText(this, "No hay clientes de e-mail instalados.", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.atlas_button:

			// Same flow as the consultation mail, addressed to the sign-up email instead.
			final Intent intentAltasMail = new Intent(Intent.ACTION_SEND);
			intentAltasMail.setType("message/rfc822");
			intentAltasMail.putExtra(Intent.EXTRA_EMAIL, new String[]{ altasMailString});
			try{
				startActivity(Intent.createChooser(intentAltasMail, "Envia e-mail..."));
			}catch (ActivityNotFoundException ex){
				Toast.makeText(this, "No hay clientes de e-mail instalados.", Toast.LENGTH_SHORT).show();
			}
			break;
			
		default:
			break;
		}
	}
}
