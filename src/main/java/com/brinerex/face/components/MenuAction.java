/*
 * Handles ActionBarSherlock menu taps for one activity. The Home item closes it, and the search
 * item toggles an on-screen search bar and wires up its button. On a button press the typed text
 * is normalized and logged to Flurry under an event chosen by the host activity's class. If the
 * text is not empty, it is passed to the given search activity through the stringSearch extra.
 */
package com.brinerex.face.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * MenuAction provides action methods for menu items (ActionBar Sherlock library)
 */
public class MenuAction {
    private final Activity activity;

    @Inject
    public MenuAction(Context context, Activity activity) {
        this.activity = activity;
    }


    public boolean executeMenuClick (MenuItem item, final Class<? extends Activity> searchActivity ){
        switch (item.getItemId()) {
            case android.R.id.home:
                // Esto se llama cuando se pulsa sobre el botón de
                // la izquierda del action bar (cuando está visible, por supuesto).
                // La actividad se cierra, igual que al pulsar el botón back.
                activity.finish();
                break;
            case R.id.search_actionbar_button:
                View v = activity.findViewById(R.id.search_bar);
                // isShown is true only when the view and all its ancestors are visible, so each
                // tap flips the bar between shown and gone.
                v.setVisibility(v.isShown() ? View.GONE : View.VISIBLE);

                ImageButton search_button = (ImageButton) activity.findViewById(R.id.search_button);
                // Each tap on the search item sets the listener again, and setOnClickListener
                // replaces the previous one, so the button keeps one handler.
                search_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText searchText = (EditText) activity.findViewById(R.id.search_text);
                        String word = searchText.getText().toString().trim();
                        // Example: "  leche  " becomes "LECHE"; the upper-casing follows the
                        // device's default locale.
                        word = word.toUpperCase();
                        String searchWord = "";

                        try{
                            // Re-decodes the default-charset bytes as UTF-8; if this throws,
                            // searchWord stays empty and no search is started below.
                            searchWord = new String(word.getBytes(),"UTF-8");
                        }
                        catch (Exception e){
                            Log.e( "SEARCH", "Encoding erroneo");
                        }
                        /*FlurryAgent pulsación búsqueda*/
                        Map<String, String> busqueda = new HashMap<String, String>();
                        // Class names are compared in full, so a subclass or any other activity
                        // logs no event but can still start the search.
                        if (activity.getClass().getName().equals("com.brinerex.face.activity.ProductsActivity"))
                        {
                            busqueda.put("Busqueda-Producto",searchWord);
                            FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_PRODUCT_SEARCH, busqueda);
                        }

                        if (activity.getClass().getName().equals("com.brinerex.face.activity.EstablishmentsActivity"))
                        {
                           busqueda.put("Busqueda-Establecimiento",searchWord);
                           FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ESTABLISHMENT_SEARCH, busqueda);
                        }

                        if (activity.getClass().getName().equals("com.brinerex.face.activity.AssociationsActivity"))
                        {
                            busqueda.put("Busqueda-Asociacion",searchWord);
                            FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ASSOCIATION_SEARCH, busqueda);
                        }

                        // A query made only of spaces is trimmed to empty, so it starts nothing.
                        if (!searchWord.equals("") && searchWord != null) {
                            Intent productsIntent = new Intent(activity, searchActivity);
                            productsIntent.putExtra("stringSearch", searchWord);
                            activity.startActivity(productsIntent);
                        }
                    }
                });
                break;
        }
        // Returning true marks the tap as handled even for ids this switch does not match.
        return true;
    }

    /**
     * Overload for screens without search: only the Home item acts, closing the activity, and true
     * is still returned for every item.
     */
    public boolean executeMenuClick(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
        }
        return true;
    }
}
