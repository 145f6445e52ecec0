/*
 * Stand-in for Google Play services maps: the map keeps what it is given (markers, camera, type)
 * so that a run can read it; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_HYBRID = 4;

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;
	private int mapType = 1;

	public final MarkerOptions addMarker(MarkerOptions options) {
		markers.add(options);
		return options;
	}

	public final void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public final void setMapType(int type) {
		mapType = type;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public CameraUpdate getCamera() {
		return camera;
	}

	public int getMapType() {
		return mapType;
	}
}
