/*
 * Lists every non-erased hotel or sell point that has a given name in a given province or
 * municipality, sorted by address, and opens the detail of a tapped entry. onAttach copies the
 * name, place and tab from the hosting activity's intent. onActivityCreated then starts loader 0,
 * and onCreateLoader, onLoadFinished and onListItemClick all branch on that tab. "hotels" selects
 * the hotel provider, columns and adapter, while any other value, including a missing tab, selects
 * the sell-point ones. Clicks pass the tab and row id to the detail screen and log an analytics
 * event.
 */
package com.brinerex.face.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.activity.EstablishmentDetailActivity;
import com.brinerex.face.adapter.HotelsDirectionAdapter;
import com.brinerex.face.adapter.SellpointsDirectionAdapter;
import com.brinerex.face.contentprovider.HotelProvider;
import com.brinerex.face.contentprovider.SellpointProvider;
import com.brinerex.face.database.FaceDatabaseContract.Hotel;
import com.brinerex.face.database.FaceDatabaseContract.SellPoint;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboListFragment;

public class EstablishmentsEqualListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Only TAB_HOTELS is compared in this class; every other tab value is handled as sell points.
	 */
	public static final String TAB_HOTELS = "hotels";
	public static final String TAB_SELLPOINTS = "sellpoints";
	
	HotelsDirectionAdapter cursorHotelDirectionAdapter;
	SellpointsDirectionAdapter cursorSellpointDirectionAdapter;
	
	@Inject private SharedPreferences settings;
	/**
	 * These start empty but are overwritten in onAttach by the intent extras, which are null when
	 * absent.
	 */
	private String nombreEstablecimiento = "";
	private String provinciaMunicipio = "";
	private String currentTab = "";
	
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach so the values are in place before onActivityCreated starts the loader
        // that uses them.
        this.nombreEstablecimiento = this.getActivity().getIntent().getStringExtra("nombreEstablecimiento");
        this.provinciaMunicipio = this.getActivity().getIntent().getStringExtra("provinciaMunicipio");
        this.currentTab = this.getActivity().getIntent().getStringExtra("tab");
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// retainInstance is true so the loader can get re-attached to this
		// fragment
		this.setRetainInstance(true);

		// Init the loader when the activity gets created
		this.getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	/** Doubles single quotes so the value stays inside an SQL literal */
	private static String escapeSql(String value) {
		// A null value passes through, and string concatenation then writes it as 'null', so a
		// missing name makes the query compare the name column against the text 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Uri uri = null;
		String[] projection = null;
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		
		if (TAB_HOTELS.equals(this.currentTab)) {
			uri = HotelProvider.HOTELS_CONTENT_URI;
			projection = new String[] {
				"_id",
				Hotel.COLUMN_NAME_NAME,
				Hotel.COLUMN_NAME_PROVINCIAAGR, 
				Hotel.COLUMN_NAME_DIRECCION
			};
			
			sortOrder = 
			    Hotel.COLUMN_NAME_DIRECCION + 
			    " ASC";
			
			// Exact match on place and name, excluding rows whose erased flag is 1; for example,
			// name Hotel Sol and place Madrid lists each Hotel Sol row in Madrid, ordered by
			// address.
			selection = Hotel.COLUMN_NAME_PROVINCIAAGR +
				" = " +
				"'"  +	
				escapeSql(this.provinciaMunicipio) +
				"'" +
				 " AND " + 
				 Hotel.COLUMN_NAME_ERASED + 
				" <> 1 " +
				" AND " + 
				Hotel.COLUMN_NAME_NAME + 
	        	" = " +
	        	"'"  +	
	        	escapeSql(this.nombreEstablecimiento) +
	        	"'";
			
		} else {
			uri = SellpointProvider.SELLPOINTS_CONTENT_URI;
			projection = new String[] {
				"_id",
				SellPoint.COLUMN_NAME_NAME,
				SellPoint.COLUMN_NAME_PROVINCIAAGR, 
				SellPoint.COLUMN_NAME_DIRECCION
			};
			
			sortOrder = 
				SellPoint.COLUMN_NAME_DIRECCION + 
			    " ASC";
			
			selection = SellPoint.COLUMN_NAME_PROVINCIAAGR +
				" = " +
				"'"  +		
				escapeSql(this.provinciaMunicipio) +
				"'" +
				" AND " +
				SellPoint.COLUMN_NAME_ERASED +
				" <> 1 " +
				" AND " +
				SellPoint.COLUMN_NAME_NAME + 
	        	" = " +
	        	"'"  +	
	        	escapeSql(this.nombreEstablecimiento) +
	        	"'";
				
		}
		
		CursorLoader cursorLoader = new CursorLoader(
			getActivity(), 
			uri, 
			projection, 
			selection, 
			selectionArgs, 
			sortOrder);
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


		// Must branch on the same tab as onCreateLoader so the adapter matches the columns of the
		// loaded cursor.
		if (TAB_HOTELS.equals(this.currentTab)) {
			this.cursorHotelDirectionAdapter = new HotelsDirectionAdapter(this.getActivity().getApplicationContext(),data);
	    	this.setListAdapter(this.cursorHotelDirectionAdapter);
		} else {
			this.cursorSellpointDirectionAdapter = new SellpointsDirectionAdapter(this.getActivity().getApplicationContext(),data);
	    	this.setListAdapter(this.cursorSellpointDirectionAdapter);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Intent intent = new Intent(this.getActivity().getApplicationContext(), EstablishmentDetailActivity.class);
		// The tab is forwarded with the id because the id is a row of whichever table the tab
		// selected.
		intent.putExtra("tab", this.currentTab);
		intent.putExtra("idEstablecimiento", id);
		
		//Enviamos a flurry
		Map<String, String> articleParams = new HashMap<String, String>();
	    // Logged as "name (place)", for example "Hotel Sol (Madrid)"; a null extra shows as
	    // "null".
	    articleParams.put("Establecimiento", this.nombreEstablecimiento + " (" + this.provinciaMunicipio + ")");
	    
	    if (TAB_HOTELS.equals(this.currentTab)) {
		    FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_HOTEL_DETAIL, articleParams);
	    } else {
	    	FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_SELLPOINT_DETAIL, articleParams);
	    }
 
		 
		startActivity(intent);
		
    }
}
