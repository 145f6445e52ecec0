/*
 * Runs a keyword search over hotels or sell points, reading the search text and the target kind
 * from injected shared preferences under "stringSearch" and "tab". onCreateLoader turns the words
 * from Utils.calculateSqlStringsForSearch into LIKE conditions with bound arguments.
 * onLoadFinished shows the result in the matching adapter and shows a toast when nothing matched,
 * and onListItemClick opens a detail screen or a same-name list. Each callback rereads "tab": 0
 * means hotels, and any other value, or a missing one, means sell points.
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
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.brinerex.face.R;
import com.brinerex.face.activity.EstablishmentDetailActivity;
import com.brinerex.face.activity.EstablishmentsEqualListActivity;
import com.brinerex.face.adapter.AssociationAdapter;
import com.brinerex.face.adapter.HotelsAdapter;
import com.brinerex.face.adapter.SellpointsAdapter;
import com.brinerex.face.contentprovider.HotelProvider;
import com.brinerex.face.contentprovider.SellpointProvider;
import com.brinerex.utils.Utils;
import com.brinerex.face.database.FaceDatabaseContract.Hotel;
import com.brinerex.face.database.FaceDatabaseContract.SellPoint;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.fragment.RoboListFragment;

public class EstablishmentsSearchFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	HotelsAdapter cursorHotelAdapter;
	SellpointsAdapter cursorSellpointAdapter;
	AssociationAdapter cursorAdapter;
	/**
	 * Aggregate expression in the grouped projection, so each row carries how many rows it groups.
	 */
	public static final String COLUMN_COUNT = "count(1)";
	String word;
	
	/**
	 * Filled by RoboGuice; the source of the search text and the tab index that the callbacks
	 * read.
	 */
	@Inject
	private SharedPreferences settings;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
		super.onActivityCreated(savedInstanceState);

		setRetainInstance(true);

		// initLoader reuses an existing loader 0 and its last result if there is one; only
		// otherwise is onCreateLoader called to build a query from the current preferences.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);

	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri;
		String[] projection;
		String selection;
		String[] selectionArgs = null;

		ArrayList<String> words = new ArrayList<String>();

		// Missing keys fall back to an empty search text and to tab -1, which takes the sell-point
		// branch.
		String stringSearch = settings.getString("stringSearch", "");
		
		int whereToSearch = settings.getInt("tab", -1);

		words = Utils.calculateSqlStringsForSearch(stringSearch);

		String sortOrder = "provinciaagr, node_title ASC";
		
		if (whereToSearch == 0){
			uri = HotelProvider.HOTELS_GROUPBY_CONTENT_URI;
			projection = new String[]	{
					"_id",
					Hotel.COLUMN_NAME_NAME, 
					Hotel.COLUMN_NAME_PROVINCIAAGR,
					COLUMN_COUNT,
			};
			selection = "provinciaagr <> 'null' "+" AND "+ 
					"provinciaagr <> 'NULL' "+" AND "+
					"borrado_logico <> 1"+" AND "+
					"provinciaagr <> '' "+" AND "+
					"node_title <> 'NULL'"+" AND "+
					"node_title <> 'null'";
		}
		else{ 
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
		
		
		// Stays false until the first word group is written, so OR goes only between groups, never
		// before the first.
		boolean segunda = false;
		
		ArrayList<String> likeArgs = new ArrayList<String>();
		
		// The word groups sit in parentheses so that the trailing borrado_logico test applies to
		// every alternative. Without them, AND would bind tighter than OR. With no words there
		// is no group, and every row passes.
		selection = selection + (words.isEmpty() ? "" : " AND (");
		
		for (String palabra: words){
			if (segunda){
				selection = selection + " OR ";
			}
			else{
				segunda = true;
			}
			// Each word tests five columns, so it brings five placeholders. For example, the words
			// "sol" and "mar" give two groups joined by OR and ten arguments, five "%sol%" then
			// five "%mar%", in placeholder order.
			selection = selection +
					"tipo LIKE ?" +" OR "+
					"node_title LIKE ?" +" OR "+
					"provincia LIKE ?" +" OR "+
					"direccion LIKE ?" +" OR "+
					"provinciaagr LIKE ?";
			// Wildcards on both sides match the word anywhere in the column; a % or _ inside the
			// word keeps its LIKE meaning.
			String pattern = "%" + palabra + "%";
			for (int i = 0; i < 5; i++){
				likeArgs.add(pattern);
			}
		}

		selection = selection + (words.isEmpty() ? "" : ")") + " AND "+"borrado_logico <> 1";

		// With no words, selectionArgs stays null, which fits a selection with no placeholders.
		if (!likeArgs.isEmpty()){
			selectionArgs = likeArgs.toArray(new String[likeArgs.size()]);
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

		// Read again here, not kept from onCreateLoader, so the adapter follows whatever value the
		// preference holds now.
		int whereToSearch = settings.getInt("tab", -1);

		if (whereToSearch == 0){
			//		Assign the adapter to the ListView in your Fragment class with setListAdapter(). 
			cursorHotelAdapter = new HotelsAdapter(getActivity().getApplicationContext(),data);
			setListAdapter(cursorHotelAdapter);
		}
		else{
			cursorSellpointAdapter = new SellpointsAdapter(getActivity().getApplicationContext(),data);
			setListAdapter(cursorSellpointAdapter);
		}

		// An empty result still gets an adapter before the toast, so the list no longer shows
		// earlier rows.
		if (data.getCount() == 0){
			Toast.makeText(getActivity(), "No hay establecimientos que coincidan con la busqueda", Toast.LENGTH_LONG).show();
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

		int whereToSearch = settings.getInt("tab", -1);
		
		
		// Only the exact count text "1" opens the detail screen with the row id; any other count
		// opens the same-name list.
		if ("1".equals(numeroEstablecimientos)){
			Intent intent = new Intent(getActivity().getApplicationContext(), EstablishmentDetailActivity.class);
			intent.putExtra("idEstablecimiento",id);	
			if (whereToSearch == 0){
				intent.putExtra("tab", "hotels");
			}
			else{
				intent.putExtra("tab", "sellpoints");
			}
			Map<String,String> detalle = new HashMap<String, String>();
			detalle.put("Establecimiento",nombreEstablecimiento+ " (" + provinciaMunicipio + ")");
			
			if (whereToSearch == 0){
				FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_HOTEL_DETAIL,detalle);
			}
			else{
				FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_SELLPOINT_DETAIL,detalle);	
			}
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity().getApplicationContext(), EstablishmentsEqualListActivity.class);
			// Besides the name and province, this intent also carries the row id.
			intent.putExtra("idEstablecimiento",id);	
			intent.putExtra("nombreEstablecimiento",nombreEstablecimiento);	
			intent.putExtra("provinciaMunicipio", provinciaMunicipio);
			if (whereToSearch == 0){
				intent.putExtra("tab", "hotels");
			}
			else{
				intent.putExtra("tab", "sellpoints");
			}
			startActivity(intent);
		}
	}	

}
