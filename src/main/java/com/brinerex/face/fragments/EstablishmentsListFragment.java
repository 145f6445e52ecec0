/*
 * Shows hotels or sell points from their content providers in a list. With no filters it shows one
 * grouped row per name and province with a row count; when built with a name and province, it
 * shows only the rows matching both exactly. The fragment is its own loader callback:
 * onCreateLoader picks the URI, projection and filter from tag and the two filter fields, and
 * onLoadFinished wraps the cursor in the matching adapter. onListItemClick reads the tapped row's
 * name, province and count to open a detail screen or another list. The previous field records
 * which kind was last loaded; it is set in onActivityCreated, before the first load finishes.
 */
package com.brinerex.face.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brinerex.face.R;
import com.brinerex.face.activity.EstablishmentDetailActivity;
import com.brinerex.face.activity.EstablishmentsEqualListActivity;
import com.brinerex.face.adapter.HotelsAdapter;
import com.brinerex.face.adapter.SellpointsAdapter;
import com.brinerex.face.contentprovider.HotelProvider;
import com.brinerex.face.contentprovider.SellpointProvider;
import com.brinerex.face.database.FaceDatabaseContract.Hotel;
import com.brinerex.face.database.FaceDatabaseContract.SellPoint;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboListFragment;

/**
 * Lint's fragment check is silenced because the class has constructors with arguments; an instance
 * that the system re-creates through the no-argument constructor has tag and both filters null.
 */
@SuppressLint("ValidFragment")
public class EstablishmentsListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	HotelsAdapter cursorHotelAdapter;

	/**
	 * Chooses the query and the adapter. Only an exact match with TAB_HOTELS takes the hotel path,
	 * so any other value, null included, takes the sell-point path.
	 */
	private String tag;

	/**
	 * Exact node_title to match; when this and provinciaMunicipio are both null, the grouped list
	 * is loaded instead.
	 */
	private String nombreEstablecimiento; 

	/**
	 * Exact provinciaagr to match; see nombreEstablecimiento for the null case.
	 */
	private String provinciaMunicipio;

	/**
	 * Kind of list last loaded; onLoadFinished compares it with tag to decide on a single restart.
	 */
	private String previous;

	SellpointsAdapter cursorSellpointAdapter;

	/**
	 * Aggregate expression put in the projection of the group-by URIs, so each grouped row carries
	 * how many rows it stands for.
	 */
	public static final String COLUMN_COUNT = "count(1)";

	public static final String TAB_HOTELS = "hotels";
	public static final String TAB_SELLPOINTS = "sellpoints";

	public EstablishmentsListFragment(){

	}

	public EstablishmentsListFragment(String tag){
		this.tag = tag;
		this.nombreEstablecimiento  = null;
		this.provinciaMunicipio = null;
	}

	public EstablishmentsListFragment(String tag, String nombreEstablecimiento, String provinciaMunicipio){
		this.tag = tag;
		this.nombreEstablecimiento = nombreEstablecimiento;
		this.provinciaMunicipio = provinciaMunicipio;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// When filters were given, restartLoader drops any loader 0 the activity's manager already
		// holds, so the filtered query is built instead of an earlier result being reused.
		if ((nombreEstablecimiento!= null) || (provinciaMunicipio != null)){
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);

		// Keeps this instance, with the fields its constructor set, across configuration changes.
		setRetainInstance(true);

		previous = TAB_HOTELS;

		// initLoader reuses an existing loader 0 and its data if there is one; otherwise it calls
		// onCreateLoader.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs = null;
		String sortOrder = "provinciaagr, node_title ASC";

		if (TAB_HOTELS.equals(tag)){
			if ((nombreEstablecimiento == null) && (provinciaMunicipio == null)){
				uri = HotelProvider.HOTELS_GROUPBY_CONTENT_URI;
				projection = new String[]	{
						"_id",
						Hotel.COLUMN_NAME_NAME, 
						Hotel.COLUMN_NAME_PROVINCIAAGR,
						COLUMN_COUNT,
				};
				// Drops rows whose province or title is the text 'null' or 'NULL', rows with an
				// empty province and logically deleted rows. SQL NULL values drop out too, since a
				// comparison with NULL is never true.
				selection = "provinciaagr <> 'null' "+" AND "+ 
						"provinciaagr <> 'NULL' "+" AND "+
						"borrado_logico <> 1"+" AND "+
						"provinciaagr <> '' "+" AND "+
						"node_title <> 'NULL'"+" AND "+
						"node_title <> 'null'";
			}
			else{
				// Plain URI with an exact match on province and name. For example, the name O'Neil
				// is written into the literal as 'O''Neil'.
				uri = HotelProvider.HOTELS_CONTENT_URI;
				projection = new String[]	{
						"_id",
						Hotel.COLUMN_NAME_NAME, 
						Hotel.COLUMN_NAME_PROVINCIAAGR,
						null,
				};
				// quotes inside the values are doubled so they stay within the SQL literals
				selection = "provinciaagr = '"+String.valueOf(provinciaMunicipio).replace("'", "''")+"' "+" AND "+ 
						"borrado_logico <> 1"+" AND "+
						"node_title = '"+String.valueOf(nombreEstablecimiento).replace("'", "''") + "'";
			}
		}
		else{
			if ((nombreEstablecimiento == null) && (provinciaMunicipio == null)){  //se pide lista de establecientos agrupados
				uri = SellpointProvider.SELLPOINTS_GROUPBY_CONTENT_URI;
				projection = new String[]	{
						"_id", 
						SellPoint.COLUMN_NAME_NAME,
						SellPoint.COLUMN_NAME_PROVINCIAAGR,
						COLUMN_COUNT,
				};
				selection = 
						"node_title <> 'NULL' "+" AND "+
								"node_title <> 'null' "+" AND "+
								"borrado_logico <> 1"+" AND "+
								"provinciaagr <> 'NULL'"+" AND "+ 
								"provinciaagr <> 'null'"+" AND "+ 
								"provinciaagr <> ''";
			}
			else{ //se pide lista d establecimientos con nombre y provincia iguales
				// Same exact-match filter as the hotel case, run against the sell-point URI.
				uri = SellpointProvider.SELLPOINTS_CONTENT_URI;
				projection = new String[]	{
						"_id", 
						SellPoint.COLUMN_NAME_NAME,
						SellPoint.COLUMN_NAME_PROVINCIAAGR,
						null,
				};

				selection = "provinciaagr = '"+String.valueOf(provinciaMunicipio).replace("'", "''")+"' "+" AND "+ 
						"borrado_logico <> 1"+" AND "+
						"node_title = '"+String.valueOf(nombreEstablecimiento).replace("'", "''")+"'";
			}
		}

		//Return a CursorLoader which queries the given content URI.
		CursorLoader loader = new CursorLoader(
				getActivity(), 
				uri, 
				projection, 
				selection, 
				selectionArgs, 
				sortOrder);

		return loader;
	} 

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		if (TAB_HOTELS.equals(tag)){

			// A hotels fragment starts with previous already set to TAB_HOTELS and never changes
			// it, so this branch only sets the adapter.
			if (previous.equals(TAB_SELLPOINTS)){
				previous = TAB_HOTELS;
				getLoaderManager().restartLoader(0, null, this);
			}
			//		Assign the adapter to the ListView in your Fragment class with setListAdapter(). 
			cursorHotelAdapter = new HotelsAdapter(getActivity().getApplicationContext(),data);
			setListAdapter(cursorHotelAdapter);
		}
		else{
			// For a sell-point fragment, previous starts as TAB_HOTELS. The first finished load
			// sets it to TAB_SELLPOINTS and restarts loader 0 once; when the reload finishes, the
			// two match and only the adapter is set.
			if (previous.equals(TAB_HOTELS)){
				previous = TAB_SELLPOINTS;
				getLoaderManager().restartLoader(0, null, this);
			}
			// A new adapter is built around each delivered cursor and replaces the list's current
			// one.
			cursorSellpointAdapter = new SellpointsAdapter(getActivity().getApplicationContext(),data);
			setListAdapter(cursorSellpointAdapter);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) { 

		String nombreEstablecimiento;
		String provinciaMunicipio;
		String numeroEstablecimientos;
		TextView filaNombreEstablecimiento = (TextView) v.findViewById(R.id.row);
		TextView filaProvinciaMunicipio = (TextView) v.findViewById(R.id.header);
		TextView filaNumeroEstablecimientos = (TextView) v.findViewById(R.id.count);

		nombreEstablecimiento = filaNombreEstablecimiento.getText().toString();
		provinciaMunicipio = filaProvinciaMunicipio.getText().toString();
		numeroEstablecimientos = filaNumeroEstablecimientos.getText().toString();


		// Only the exact count text "1" opens the detail screen with the row id. Any other text,
		// empty included, opens EstablishmentsEqualListActivity with the row's name and province.
		if ("1".equals(numeroEstablecimientos)){
			Intent intent = new Intent(getActivity().getApplicationContext(), EstablishmentDetailActivity.class);
			intent.putExtra("tab", tag);
			intent.putExtra("idEstablecimiento",id);	
			Map<String,String> detalle = new HashMap<String, String>();
			// The event detail reads like "Hotel Sol (Madrid)", the row's name and province text.
			detalle.put("Establecimiento",nombreEstablecimiento+ " (" + provinciaMunicipio + ")");
			if (TAB_HOTELS.equals(tag)){
				FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_HOTEL_DETAIL,detalle);
			}
			else{
				FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_SELLPOINT_DETAIL,detalle);	
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity().getApplicationContext(), EstablishmentsEqualListActivity.class);
			intent.putExtra("tab", tag);
			intent.putExtra("nombreEstablecimiento",nombreEstablecimiento);	
			intent.putExtra("provinciaMunicipio", provinciaMunicipio);
			startActivity(intent);
		}
	}

}
