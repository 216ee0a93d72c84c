// Stand-in for the Google Maps v1 add-on (a map renderer no registry serves): only the members the app calls; no tiles are drawn.
package com.google.android.maps;

/**
 * Something the map holds in getOverlays(). A tap on the map is offered to each overlay.
 */
public abstract class Overlay {

	/**
	 * Returns true when this overlay handled the tap at the given point.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
