/*
 * Shows a help screen of questions and answers in one custom font and lets the user send an email
 * from it. onCreate sets the action bar title and up navigation, then applies a font loaded from
 * the assets folder to every injected text view. It also registers the activity itself as the
 * click listener for the two contact views. Either contact view opens a mail chooser through
 * sendMail, and menu items are handed to the injected MenuAction.
 */
package com.brinerex.face.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.components.MenuAction;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.register_help)
public class RegisterHelpActivity extends FaceRoboSherlockActivity implements View.OnClickListener {
    
	@Inject private MenuAction menuAction; 
	
	@InjectView(R.id.webviewInicioSesion) private TextView webviewInicioSesion;
	@InjectView(R.id.textopregunta1) private TextView textopregunta1;
	@InjectView(R.id.exclusive) private TextView exclusive;
	@InjectView(R.id.textopregunta2) private TextView textopregunta2;
	@InjectView(R.id.textopregunta3) private TextView textopregunta3;
	@InjectView(R.id.textopregunta4) private TextView textopregunta4;
	@InjectView(R.id.textopregunta5) private TextView textopregunta5;
	@InjectView(R.id.textorespuesta1) private TextView textorespuesta1;
	@InjectView(R.id.textorespuesta2) private TextView textorespuesta2;
	@InjectView(R.id.textorespuesta3) private TextView textorespuesta3;
	@InjectView(R.id.textorespuesta4) private TextView textorespuesta4;
	@InjectView(R.id.face1) private TextView face1;
	@InjectView(R.id.face2) private TextView face2;
		
	
	public void onCreate(Bundle savedInstanceState) {
        // The font and listener steps below use the views that RoboGuice fills through @InjectView
        // once the content view is set, so they follow this call.
        super.onCreate(savedInstanceState);      
        configureActionBar();
        configureCustomFont();
        
        
		face1.setClickable(true);
		face2.setClickable(true);
		face1.setOnClickListener(this);
		face2.setOnClickListener(this);
    }
	
    private void configureActionBar(){
    	getSupportActionBar().setTitle(getString(R.string.registerHelp));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
        
    private void configureCustomFont(){    	   	
    	// Loaded from the app's assets each time the screen is created, and one instance is shared
    	// by all thirteen text views below.
    	Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/museo_500.otf");    	

		webviewInicioSesion.setTypeface(customFont);
		textopregunta1.setTypeface(customFont);
		exclusive.setTypeface(customFont);
		textopregunta2.setTypeface(customFont);
		textopregunta3.setTypeface(customFont);
		textopregunta4.setTypeface(customFont);
		textopregunta5.setTypeface(customFont);
		textorespuesta1.setTypeface(customFont);
		textorespuesta2.setTypeface(customFont);
		textorespuesta3.setTypeface(customFont);
		textorespuesta4.setTypeface(customFont);	
		face1.setTypeface(customFont);
		face2.setTypeface(customFont);
    }

	/**
	 * Returns whatever MenuAction reports, which tells the framework whether the item was handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return menuAction.executeMenuClick(item);		
	}



	@Override
	public void onClick(View view) {
		// Both contact views lead to the same mail action; a click from any other view matches no
		// case and does nothing.
		switch (view.getId()) {
		case R.id.face1:
			sendMail();
			break;
		case R.id.face2:
			sendMail();
			break;
		}
	}


	public void sendMail(){

		final Intent intentMail = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the chooser to apps that handle email messages.
		intentMail.setType("message/rfc822");
		intentMail.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@support.example"});
		try {
			// createChooser makes the system always ask which app to use; if no app can take the
			// intent, the catch below shows a short toast instead of letting the exception end the
			// activity.
			startActivity(Intent.createChooser(intentMail, "Enviar e-mail a Face usando..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, "No hay clientes de e-mail instalados.", Toast.LENGTH_SHORT).show();
		}

	}

}
