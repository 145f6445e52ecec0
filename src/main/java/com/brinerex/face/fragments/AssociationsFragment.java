package com.brinerex.face.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.brinerex.face.activity.AssociationActivity;
import com.brinerex.face.adapter.AssociationAdapter;
import com.brinerex.face.contentprovider.AssociationProvider;
import com.brinerex.face.database.FaceDatabaseContract.Asociation;
import com.brinerex.face.application.FaceApplicationConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists every association with a name, region and city, sorted by region and then city.
 */
public class AssociationsFragment extends FaceRoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	AssociationAdapter cursorAdapter;
	
	@Override
	public void onActivityCreated(
		Bundle savedInstanceState) {
		
		// The loader sits on the activity's LoaderManager under id 0. If that id already exists,
		// initLoader reuses the existing loader instead of running a new query.
		super.onActivityCreated(savedInstanceState);
		
		//  Retener la instancia
		this.setRetainInstance(true);
		
		// Iniciamos el loader cuando la actividad ha sido creada.
		this.getActivity().getSupportLoaderManager().initLoader(0, null, this);

	}
	
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(
		int id,
		Bundle args) {
		
		// Hacemos una query a la tabla de asociaciones, obteniendo todos los registros para mostrar nombre y ciudad
        Uri uri = AssociationProvider.ASOCIATIONS_CONTENT_URI;
        // Column order matters: onListItemClick reads index 1 as node_title.
        final String[] projection = new String[] {
        	"_id", 
        	Asociation.COLUMN_NAME_NAME,
        	Asociation.COLUMN_NAME_COMUNITY,
        	Asociation.COLUMN_NAME_CITY
        };
        // In the sort order below, ASC binds only to ciudad. comunidad sorts ascending by default,
        // so both run A to Z.
        String[] selectionArgs = null;
        
        // Ordenada por comunidad autonoma, ciudad
        String sortOrder = 
        	Asociation.COLUMN_NAME_COMUNITY + 
        	", " + 
        	Asociation.COLUMN_NAME_CITY +
        	" ASC";
        
        
        // Stored text values 'NULL' and 'null' are filtered out. A real SQL NULL also fails <>, so
        // those rows drop out as well.
        String whereProducts = 
        	"comunidad <> 'NULL' " +
        	" AND comunidad <> 'null' " +
        	" AND ciudad <> 'NULL' " +
        	" AND ciudad <> 'null' " +
        	" AND node_title <> 'NULL'" +
        	" AND node_title <> 'null'";
 
        // Mostramos los resultados
        CursorLoader cursorLoader = new CursorLoader(
            getActivity(), 
            uri, 
            projection, 
            whereProducts, 
            selectionArgs, 
            sortOrder);
         return cursorLoader;
	}

	@Override
	public void onLoadFinished(
		android.support.v4.content.Loader<Cursor> loader,
		Cursor data) {
		
		// Every finished load builds a new adapter that replaces the previous one.
		cursorAdapter = new AssociationAdapter(
		    this.getActivity().getApplicationContext(), 
		    data);
		this.setListAdapter(cursorAdapter);
		
	}

	@Override
	public void onLoaderReset(
		android.support.v4.content.Loader<Cursor> loader) {
		
		// Ahora mismo no tenemos que hacer ninguna accion, hay que implementarlo si lo necesitamos
		
	}
	
	public void onListItemClick(
		ListView pl, 
		View pv, 
		int pposition, 
		long pid) {
	
	// Creamos el Intent
	Intent intent = new Intent(
	this.getActivity().getApplicationContext(),
	AssociationActivity.class);

	// Pasamos el id de la asociacion sobre la que se ha hecho click
	intent.putExtra(
	    "idAsociacion", 
	    pid);

	//Mandamos info a flurry
    Map<String, String> articleParams = new HashMap<String, String>();
    // pid is the row's _id. getString(1) is node_title by the projection and is read at the
    // clicked row.
    cursorAdapter.getCursor().moveToPosition(pposition);
    articleParams.put("Asociacion", 
    		"" + cursorAdapter.getCursor().getString(1));
    FlurryAgent.logEvent(FaceApplicationConstants.FLURRY_EVENT_TOUCH_ASSOCIATION_DETAIL, articleParams);
	
	// Lanzamos el Intent
	startActivity(intent);	
	
	}

}
