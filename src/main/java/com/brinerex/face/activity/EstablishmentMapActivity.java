/*
 * Shows one marker on a Google Map at the LatLng passed as "position", titled with the "name"
 * extra or a default label. The camera is centered there at zoom 15. Setup is attempted from both
 * onCreate and onResume, but only while the map field is still null.
 */
package com.brinerex.face.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brinerex.face.R;

public class EstablishmentMapActivity extends FragmentActivity {
	
    public final static String INTENT_ESTABLISHMENT_POSITION = "position";
    public final static String INTENT_ESTABLISHMENT_NAME = "name";
    private GoogleMap map;
    private LatLng establishmentPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapa_establecimiento);
		setUpMapIfNeeded();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}
	
	private void setUpMapIfNeeded() {
        if (map == null) {
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			establishmentPosition = getIntent().getParcelableExtra(INTENT_ESTABLISHMENT_POSITION);
			// The map field is assigned whether or not drawing happens. So a null map is retried
			// on the next resume, but a non-null map with no position is never drawn on.
			if (map != null && establishmentPosition != null) {
				setUpMap();
			}
		}
	}
	
	private void setUpMap() {
		String establishmentTitle = getIntent().getStringExtra(INTENT_ESTABLISHMENT_NAME);
		if(establishmentTitle == null) {
			establishmentTitle = "Establecimiento";
		}
		map.addMarker(new MarkerOptions().position(establishmentPosition).title(establishmentTitle));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(establishmentPosition, 15));
	}
}
