/*
 * Home screen of the app. It reads the "user" extra, stores it in preferences and loads that
 * user's content and association flags from the user table. The flags decide which category
 * buttons stay enabled. onClick handles every button: it logs a Flurry event and opens the
 * products, establishments, associations or help screen, or it starts the barcode scan inherited
 * from FaceRoboActivity. Each resume rebuilds the home banner.
 */
package com.brinerex.face.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.database.FaceOpenHelper;
import com.brinerex.face.flurry.FlurryBanner;
import com.brinerex.face.application.FaceApplicationConstants;

import roboguice.inject.InjectView;

/**
 * Activity principal, contiene las diferentes categorias (establecimiento,
 * productos, asociaciones)
 */
public class HomeActivity extends FaceRoboActivity implements View.OnClickListener {
    @Inject
    private SharedPreferences settings;
    @InjectView(R.id.cmdProductos)
    private Button productos;
    @InjectView(R.id.cmdEstablecimientos)
    private Button establecimientos;
    @InjectView(R.id.cmdAsociaciones)
    private Button asociaciones;
    @InjectView(R.id.cmdAyuda)
    private Button ayuda;
    @InjectView(R.id.cmdBarcodeScanner)
    private Button buttonBarcodeScanner;

    private boolean content;
    private boolean asociations;
    private String user;

    @InjectView(R.id.frameBannerHome)
    private FrameLayout frameBanner;
    @InjectView(R.id.imageBannerHome)
    private ImageButton imageBanner;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set. Calling this after
        // setContentView throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.home);
        // String.valueOf turns a missing extra into the text "null". With no extras at all,
        // getExtras() is null and this line throws.
        user = String.valueOf(getIntent().getExtras().getString("user"));
        // The user is stored before the lookup so that other screens can read it from preferences.
        settings.edit().putString("user", user).commit();
        // The flags must be loaded before setListeners, which enables or disables buttons from
        // them.
        getInfoVisibilityForUser();
        setListeners();

        Log.v("TIENE AUTOFOCUS",""+getPackageManager().hasSystemFeature("android.hardware.camera.autofocus"));
        Log.v("TIENE CAMARA",""+getPackageManager().hasSystemFeature("android.hardware.camera"));
        
        //PUSH DE AVISO DE QUE SE HA LOGEADO UN TERMINAL

        FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_LOGIN_SUCCEED);

   }

    /**
     * If no user row matches, content and asociations keep their default false, and setListeners
     * disables every category except help.
     */
    private void getInfoVisibilityForUser() {
        FaceOpenHelper faceOpenHelper = new FaceOpenHelper(getApplicationContext());
        SQLiteDatabase db = faceOpenHelper.getReadableDatabase();
        Cursor c = null;

        try {
            // The user value is bound to the placeholder. Column 1 is content_visibility and
            // column 2 is asociations_visibility.
            c = db.rawQuery("select _ID, content_visibility, asociations_visibility from user where userMail  = ?", new String[] { user });

            if (c.moveToFirst()) {// comprobación, se posiciona al primer
                // registro y verifica que no esté vacio
                c.moveToFirst();
                // Only the value 1 counts as true, so 0 or any other number leaves the flag false.
                content = (1 == c.getInt(1));
                asociations = (1 == c.getInt(2));
            }
        }
        finally {
            // Closing both in finally releases the cursor and the database even if reading a
            // column fails.
            c.close();
            db.close();
        }
    }

    private void setListeners() {
        //CONTENIDO PARA LOS LISTENERS DE BOTON PRODUCTOS.
        productos.setOnClickListener(this);
        establecimientos.setOnClickListener(this);
        asociaciones.setOnClickListener(this);

        imageBanner.setOnClickListener(this);

        // Products and the scanner button are usable only when both flags are true.
        if (content && asociations) {
            productos.setOnClickListener(this);
            buttonBarcodeScanner.setOnClickListener(this);
        }
        else {
            // A disabled button delivers no clicks, even though its listener was set above.
            productos.setEnabled(false);
            buttonBarcodeScanner.setEnabled(false);
        }

        if (content && asociations) {
            establecimientos.setOnClickListener(this);
        }
        else {
            establecimientos.setEnabled(false);
        }

        //CONTENIDO PARA LOS LISTENERS DE BUTÓN ASOCIACIONES.
        if (!content && !asociations) {
            asociaciones.setEnabled(false);
        }
        else{
            asociaciones.setOnClickListener(this);
        }

        ayuda.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. Each case matches one of the buttons given
        // this listener in setListeners.
        switch (v.getId()) {
            case R.id.cmdProductos: {
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PRODUCT);
                Intent intent = new Intent(HomeActivity.this, ProductsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.cmdEstablecimientos: {
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ESTABLISHMENT_HOTELS);
                Intent intent = new Intent(HomeActivity.this, EstablishmentsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.cmdAsociaciones: {
                FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ASSOCIATION);
                Intent intent = new Intent(HomeActivity.this, AssociationsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.cmdBarcodeScanner: {
            	// Reachable only when both flags are true, because the scanner button is disabled
            	// otherwise.
            	scannCode();
            	break;
            }
            case R.id.cmdAyuda: {
            	FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_HELP);
            	Intent intent = new Intent(HomeActivity.this, AyudaActivity.class);
                startActivity(intent);
            	break;
            }
            // The banner is clickable whatever the flags are, so this case checks them itself.
            // When either flag is false it shows mensaje_terminal_validado instead of scanning.
            case R.id.imageBannerHome:{
            	FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_BARCODE_SCANNER);
            	Log.wtf("BOTON_PULSADO","BOTON_PULSADO");

            	if(asociations&&content){
            		scannCode();
            	}
            	else{
            		onCreateDialog(
            	            this.getString(R.string.title_info),
            	            this.getString(R.string.mensaje_terminal_validado)).show();
            	}
            	break;
            }
        }// fin switch
    }// fin metodo

    @Override
    protected void onResume() {
        super.onResume();
        // Built on every resume with the HOME constant. The reference is dropped, so the banner's
        // effect comes from its constructor and the views it is given.
        @SuppressWarnings("unused")
		FlurryBanner fb = new FlurryBanner(this,FlurryBanner.HOME,frameBanner,imageBanner);
    }
}
