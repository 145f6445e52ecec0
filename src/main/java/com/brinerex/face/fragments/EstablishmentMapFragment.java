/*
 * Shows one establishment on a hybrid Google map by geocoding the address text passed in the
 * hosting activity's intent. onActivityCreated finds the map fragment with id R.id.map through the
 * fragment manager, takes its GoogleMap, and asks the platform Geocoder for at most one match. A
 * match places a marker titled with the establishment name from the intent and moves the camera
 * there at zoom 14. No match finishes the activity, and an IOException is only printed, which
 * leaves the map without a marker.
 */
package com.brinerex.face.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinerex.face.R;

import java.io.IOException;
import java.util.List;

@Deprecated
public class EstablishmentMapFragment extends SupportMapFragment {

	private GoogleMap mapa;
	private double latitudEstablecimiento = 0.0;
	private double longitudEstablecimiento = 0.0;
	private double zoomInicial = 0.0;
	
	@Override
	public void onActivityCreated(
		Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		SupportMapFragment mMapFragment = 
		    (SupportMapFragment)getFragmentManager().findFragmentById(R.id.map);
		this.mapa = mMapFragment.getMap();
		this.mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		
		Geocoder geocoder = new Geocoder(this.getActivity());
		List<Address> listaDirecciones = null;
			// Getting a maximum of 1 Address that matches the input
			// text
			try {
				// Both extras come from the activity's intent, so the host must supply
				// "textoDireccionEstablecimiento" and "textoNombreEstablecimiento".
				listaDirecciones = geocoder.getFromLocationName(
				    this.getActivity().getIntent().getStringExtra("textoDireccionEstablecimiento"),
				    1);
				
				if (listaDirecciones.size() > 0) {
					
					LatLng posicionEstablecimiento = 
					    new LatLng(
					    listaDirecciones.get(0).getLatitude(), 
					    listaDirecciones.get(0).getLongitude());
					
			        this.mapa.addMarker(
					    new MarkerOptions()
			    		.position(posicionEstablecimiento)
			        	.title(this.getActivity().getIntent().getStringExtra("textoNombreEstablecimiento")));
			        
					
			        this.mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(posicionEstablecimiento, 14));
			        
				} else {
					this.getActivity().finish();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
	}
	
}
