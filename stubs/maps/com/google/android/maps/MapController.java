// Stand-in for the Google Maps v1 add-on (a map renderer no registry serves): only the members the app calls; no tiles are drawn.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.requestLayout();
	}

	public void setZoom(int zoomLevel) {
		// The add-on clamps the level to the map's range and returns the level set; here any value
		// is stored as given.
		mapView.zoom = zoomLevel;
		mapView.requestLayout();
	}
}
