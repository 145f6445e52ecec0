/*
 * Shows the associations that match a search term saved in SharedPreferences under "stringSearch",
 * and opens an association's detail when a row is tapped. onActivityCreated starts loader 0. Its
 * onCreateLoader builds an SQL filter from the term and returns a CursorLoader on the associations
 * provider. onLoadFinished wraps the cursor in a new AssociationAdapter and shows a toast when
 * nothing matched. The click handler reads the clicked row through that adapter's cursor, so it
 * relies on a load having finished.
 */
package com.brinerex.face.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinerex.face.activity.AssociationActivity;
import com.brinerex.face.adapter.AssociationAdapter;
import com.brinerex.face.contentprovider.AssociationProvider;
import com.brinerex.face.database.FaceDatabaseContract.Asociation;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import roboguice.fragment.RoboListFragment;

public class AssociationsSearchFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Injected by RoboGuice and read in onCreateLoader for the search term.
	 */
	@Inject private SharedPreferences settings;
	private AssociationAdapter cursorAdapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// retainInstance is true so the loader can get re-attached to this
		// fragment
		this.setRetainInstance(true);

		// Init the loader when the activity gets created
		this.getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Single quotes are doubled so the text stays inside the SQL literals
		String wildcard = this.settings.getString("stringSearch", "").replace("'", "''");

		String[] projection = new String[] {
			"_id", 
			Asociation.COLUMN_NAME_NAME,
			Asociation.COLUMN_NAME_COMUNITY,
			Asociation.COLUMN_NAME_CITY
		};

		// ASC applies to the city key; the community key uses the default ascending order.
		String sortOrder = 
			Asociation.COLUMN_NAME_COMUNITY + 
			", " + 
			Asociation.COLUMN_NAME_CITY +
			" ASC";
		
		// Rows are excluded when comunidad, ciudad or node_title holds the text 'NULL' or 'null';
		// these are string comparisons, not SQL NULL checks.
		String whereCommunities = 
			"comunidad <> 'NULL' " +
	        " AND comunidad <> 'null' " +
	        " AND ciudad <> 'NULL' " +
	        " AND ciudad <> 'null' " +
	        " AND node_title <> 'NULL'" +
	        " AND node_title <> 'null'";
 
		// The term is matched as a substring of node_title, comunidad, ciudad or direccion, and
		// comunidad is also tried with the term upper- and lowercased, so "Madrid" also tests
		// "MADRID" and "madrid". An empty term gives LIKE '%%', which keeps every row that passes
		// the filter above.
		String whereProducts = 
			whereCommunities +
			" AND " +
		    "(node_title" +
	        " LIKE '%" + wildcard + "%'" +
	        " OR comunidad" +
	        " LIKE '%" + wildcard + "%'" +
	        " OR comunidad" +
	        " LIKE '%" + wildcard.toUpperCase() + "%'" +
	        " OR comunidad" +
	        " LIKE '%" + wildcard.toLowerCase() + "%'" +
	        " OR ciudad" +
	        " LIKE '%" + wildcard + "%'" +
	        " OR direccion" +
	        " LIKE '%" + wildcard + "%')";
		
		CursorLoader cursorLoader = new CursorLoader(
			getActivity(), 
			AssociationProvider.ASOCIATIONS_CONTENT_URI, 
			projection, 
			whereProducts, 
			null, 
			sortOrder);
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		// A new adapter is built on every load and replaces the list's adapter.
		cursorAdapter = new AssociationAdapter(getActivity(), data);
		this.setListAdapter(cursorAdapter);
		cursorAdapter.notifyDataSetChanged();
		
		if (data.getCount() == 0) {
			Toast.makeText(getActivity(), "No hay asociaciones que coincidan con la busqueda" , Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}
	
	public void onListItemClick(ListView l, View v, int position, long id) {

		Intent intent = new Intent(
			getActivity().getApplicationContext(),
			AssociationActivity.class);

		intent.putExtra(
		    "idAsociacion", 
		    id);
		 
		//Mandamos info a flurry
		Map<String, String> articleParams = new HashMap<String, String>();
	    // Index 1 is node_title by the projection above, read at the clicked row.
	    cursorAdapter.getCursor().moveToPosition(position);
	    // Concatenating with "" turns a null column value into the text "null" instead of putting
	    // null in the map.
	    articleParams.put("Asociacion", "" + cursorAdapter.getCursor().getString(1));
	    FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ASSOCIATION_DETAIL, articleParams);
	    
		startActivity(intent);		
		
	}
}
